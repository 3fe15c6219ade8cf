// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

/** Entry point: init once, then the services; the work is done by NimStore. */
public class NIMClient {
    private static SDKOptions options;
    private static boolean notificationEnabled = true;

    /** Keeps the options and, given a LoginInfo, logs in with it (a wrong token ends in StatusCode.PWD_ERROR). */
    public static void init(Context context, LoginInfo info, SDKOptions sdkOptions) {
        options = sdkOptions != null ? sdkOptions : new SDKOptions();
        if (info != null) {
            NimStore.autoLogin(info);
        }
    }

    public static SDKOptions getSDKOptions() {
        return options;
    }

    /** The one implementation of the service interface, or null for a service the stand-in lacks. */
    public static <T> T getService(Class<T> service) {
        return NimStore.service(service);
    }

    public static StatusCode getStatus() {
        return NimStore.status();
    }

    /** Status-bar notices of new messages; kept only: this stand-in shows none itself. */
    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }
}
