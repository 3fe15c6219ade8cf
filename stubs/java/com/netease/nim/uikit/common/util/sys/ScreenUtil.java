// Stand-in for the NetEase NIM UIKit (not served here): screen size in pixels and dp to px, from the display metrics.
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {
    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static int screenWidth = metrics.widthPixels;
    public static int screenMin = Math.min(metrics.widthPixels, metrics.heightPixels);

    public static int dip2px(float dp) {
        return (int) (dp * metrics.density + 0.5f);
    }
}
