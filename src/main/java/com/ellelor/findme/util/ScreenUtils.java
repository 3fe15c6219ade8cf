/*
 * Caches screen size, density and system bar heights in public static fields. They are filled when
 * the class loads and again on each updateMetrics call, so they reflect the orientation at the
 * last update. The real sizes include system decorations on API 17 and up; shortSide and longSide
 * do not depend on orientation. dpToPx refreshes lazily while density is still 0.
 */
package com.ellelor.findme.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ellelor.findme.repo.AppSession;

import java.lang.reflect.Field;

/**
 * @see #dpToPx
 */
public class ScreenUtils {

    static {
        // If AppSession has no context yet, init returns at once and every field stays 0 until a
        // later update.
        init(AppSession.getAppContext());
    }

    public static int screenWidth;
    public static int screenHeight;
    public static int shortSide;
    public static int longSide;
    public static int realWidth;
    public static int realHeight;
    public static int realShortSide;
    public static int realLongSide;

    public static float density;
    public static float scaledDensity;
    public static float xdpi;
    public static float ydpi;
    public static int densityDpi;

    public static int statusBarHeight;
    public static int navigationBarHeight;

    private static double scaleRatio = 0.85D;

    public static int dpToPx(float dp) {
        if (density == 0.0f) {
            updateMetrics(AppSession.getAppContext());
        }
        // Rounds by adding 0.5 before truncating: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        // The cast truncates toward zero, so −10 dp gives −27.
        return (int) (dp * density + 0.5f);
    }

    public static void init(Context context) {
        if (context == null) return;
        updateMetrics(context);
    }

    public static void updateMetrics(Context context) {
        if (context == null) return;
        DisplayMetrics metric = context.getApplicationContext().getResources().getDisplayMetrics();

        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        }

        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        // Below API 17 the real sizes fall back to the window size.
        if (realHeight == 0) realHeight = screenHeight;
        if (realWidth == 0) realWidth = screenWidth;

        shortSide = screenWidth > screenHeight ? screenHeight : screenWidth;
        longSide = screenWidth < screenHeight ? screenHeight : screenWidth;

        realShortSide = realWidth > realHeight ? realHeight : realWidth;
        realLongSide = realWidth < realHeight ? realHeight : realWidth;

        density = metric.density;
        scaledDensity = metric.scaledDensity;
        xdpi = metric.xdpi;
        ydpi = metric.ydpi;
        densityDpi = metric.densityDpi;

        statusBarHeight = getStatusBarHeight(context);
        navigationBarHeight = getNavigationBarHeight(context);
        Log.d("Demo.ScreenUtil", "screenWidth=" + screenWidth + " screenHeight=" + screenHeight + " density=" + density);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the dimension ID from the platform's internal R class by reflection. Any
            // failure leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int navigationBarHeight = 0;
        // Looks the dimension up by name in the android package, and gives 0 if it is absent. The
        // value comes from the resource alone, not from whether a bar is shown.
        int navigationBarHeightId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (navigationBarHeightId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(navigationBarHeightId);
        }
        return navigationBarHeight;
    }
}
