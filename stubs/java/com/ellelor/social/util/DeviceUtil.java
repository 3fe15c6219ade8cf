// Stand-in for the com.ellelor.social library's DeviceUtil: the device id and description sent
// with WeChat Pay orders, computed from the phone's build properties.
package com.ellelor.social.util;

import android.os.Build;

import java.util.UUID;

public class DeviceUtil {

    /** A stable id of this device model and build, 32 hex digits. */
    public static String getDeviceId() {
        String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }

    /** Maker, model and Android version, e.g. "Google Pixel 4 Android 15". */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
