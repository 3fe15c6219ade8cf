/*
 * Reports whether a call comes less than 500 ms of uptime after the previous call. Every call
 * updates the shared timestamp, even one reported as fast.
 */
package com.ellelor.findme.util;

import android.os.SystemClock;

public class FastClickChecker {

    private static long lastClickTime;

    //两次点击间隔不能少于500ms
    public static boolean isFastClick(){
        long currentTime = SystemClock.uptimeMillis();
        long timeD = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (timeD < 500) {
            return true;
        }
        return false;
    }
}
