/*
 * Derives a device identifier as an MD5 hex string from the first usable source, tried in order.
 * The order is: the telephony device id when READ_PHONE_STATE is granted, the wlan0 MAC read from
 * sysfs, the eth0 MAC, the Android ID, and finally a random UUID kept in shared preferences.
 * Because only the first usable source is hashed, the result changes if a source becomes usable or
 * unusable between calls.
 */
package com.ellelor.findme.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Reads the sysfs address file in a single read and trims it; returns null when the file is
     * missing, unreadable or empty.
     */
    private static String readWlan0Mac() {
        String macSerial = null;

        try {
            FileInputStream fis = new FileInputStream("/sys/class/net/wlan0/address");

            byte[] buffer = new byte[8192];
            int ch = fis.read(buffer);

            if (ch > 0) {
                macSerial = new String(buffer, 0, ch, "utf-8").trim();
            }

            fis.close();
        } catch (Exception e) {
            // 读取失败时返回null
        }

        return macSerial;
    }

    @SuppressLint({"MissingPermission"})
    public static String getDeviceId(Context context) {
        String imeiStr;
        // Without the permission, or with an empty id, the code falls through to the MAC sources.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            imeiStr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!TextUtils.isEmpty(imeiStr)) {
                return Md5Utils.md5String(imeiStr);
            }
        }

        imeiStr = readWlan0Mac();
        // An empty wlan0 value or this listed address moves on to eth0; any other wlan0 value is
        // hashed directly in the else branch.
        if (TextUtils.isEmpty(imeiStr) || imeiStr.equals("02:00:00:00:00:00")) {
            String eth0MacStr = readEth0Mac();
            if (!TextUtils.isEmpty(eth0MacStr)) {
                return Md5Utils.md5String(eth0MacStr);
            } else {
                String andoirdId = Settings.System.getString(context.getContentResolver(), "android_id");
                // An empty Android ID or one of the two listed values falls back to the UUID
                // stored by getOrCreateUuid.
                if (TextUtils.isEmpty(andoirdId) || andoirdId.equals("9774d56d682e549c") || andoirdId.equals("0000000000000")) {
                    String uuid = getOrCreateUuid(context);
                    return Md5Utils.md5String(uuid);
                }

                return Md5Utils.md5String(andoirdId);
            }
        } else {
            return Md5Utils.md5String(imeiStr);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned. On API 23+ apps
     * targeting 23 or higher use Context.checkSelfPermission, and others use the support
     * PermissionChecker, which also reflects app-op state. If the package lookup fails,
     * targetSdkVersion stays 0 and the support path is used.
     */
    public static boolean hasPermission(Context context, String permission) {
        int targetSdkVersion = 0;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return Build.VERSION.SDK_INT < 23 ? true : (targetSdkVersion >= 23 ? context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED : PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
    }

    /**
     * Same read as readWlan0Mac but for eth0, and it returns the raw text without trimming.
     */
    private static String readEth0Mac() {
        String macSerial = null;

        try {
            FileInputStream fis = new FileInputStream("/sys/class/net/eth0/address");

            byte[] buffer = new byte[8192];
            int ch = fis.read(buffer);

            if (ch > 0) {
                macSerial = new String(buffer, 0, ch, "utf-8");
            }

            fis.close();
        } catch (Exception e) {
            // 读取失败时返回null
        }

        return macSerial;
    }

    /**
     * Returns the value stored under "uuid" in the preferences file named after the package. When
     * that value is empty, a random UUID is generated and saved with apply, so later calls return
     * the same value.
     */
    public static String getOrCreateUuid(Context context) {
        String sharedUdid = null;
        String packageName = context.getPackageName();
        SharedPreferences pref = context.getSharedPreferences(packageName, 0);
        if (pref != null) {
            sharedUdid = pref.getString("uuid", "");
        }

        if (TextUtils.isEmpty(sharedUdid)) {
            sharedUdid = UUID.randomUUID().toString();
            pref.edit().putString("uuid", sharedUdid).apply();
        }

        return sharedUdid;
    }
}
