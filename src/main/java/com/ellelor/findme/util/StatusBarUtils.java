/*
 * Helpers for drawing content under the status bar. On API 19 and above the window gets a
 * transparent or translucent status bar. A placeholder view from the layout is then shown and
 * sized to the status bar height from ScreenUtils, so content below it is not covered.
 * readAssetText is also here and reads an asset file as UTF-8 text.
 */
package com.ellelor.findme.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class StatusBarUtils {

    /**
     * Sizes the buffer with available() and reads once; returns an empty string when opening or
     * reading fails.
     */
    public static String readAssetText(Context context, String path) {
        String content = "";
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            content = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 沉浸状态栏
     */
    private static void setStatusBarTransparent(Activity activity) {
        // On API 21+ the bar becomes fully transparent and LAYOUT_FULLSCREEN lets the decor extend
        // under it. LIGHT_STATUS_BAR requests dark icons but only takes effect from API 23. On API
        // 19 and 20 the translucent window flag is used instead.
        if (Build.VERSION.SDK_INT >= 21) {
            //透明状态栏，内容延伸到状态栏下，状态栏使用深色图标
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * On API 19 (KITKAT) and above it applies the immersive style, sizes the placeholder if one is
     * given, and returns true. Below that it returns false and leaves the window untouched.
     */
    public static boolean setupImmersive(Activity activity, View statusBarView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTransparent(activity);
            if (statusBarView != null) {
                applyStatusBarPadding(activity, statusBarView);
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the placeholder and sets its height to the status bar height, keeping its other layout
     * params; the view must already have layout params.
     */
    public static void applyStatusBarPadding(Activity activity, View statusBarView) {
        statusBarView.setVisibility(View.VISIBLE);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;

        statusBarView.setLayoutParams(layoutParams);
    }

    /**
     * 显示状态栏
     *
     * @param activity        所在activity
     * @param statusBarLayout 状态栏容器
     */
    public static void applyStatusBarHeight(Activity activity, View statusBarLayout) {
        // Unlike setupImmersive, this only adds the translucent flag, on every API 19+ level. Both
        // branches set only the height, so the LinearLayout check leaves the result the same.
        if (Build.VERSION.SDK_INT >= 19) {//19为Android 4.4系统的版本号，表示android 4.4以上的系统版本号才使用这个特性
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarLayout.setVisibility(View.VISIBLE);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
            ViewGroup.MarginLayoutParams layoutParams;
            if (statusBarLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                layoutParams = (LinearLayout.LayoutParams) statusBarLayout.getLayoutParams();
                layoutParams.height = statusBarHeight;
            } else {
                layoutParams = (ViewGroup.MarginLayoutParams) statusBarLayout.getLayoutParams();
                layoutParams.height = statusBarHeight;
            }
            statusBarLayout.setLayoutParams(layoutParams);
        }
    }
}
