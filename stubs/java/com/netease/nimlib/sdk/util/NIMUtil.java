// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.util;

import android.content.Context;

public class NIMUtil {
    /** The stand-in runs in one process, the app's main one. */
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
