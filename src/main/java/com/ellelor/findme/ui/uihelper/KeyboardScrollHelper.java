/*
 * Scrolls a ScrollView up by 50 dp when the window's visible frame stops short of the screen
 * bottom, as when the keyboard opens. start switches the window to adjust-resize and, on API 19
 * and up, listens for global layouts on the decor view. stop switches back to adjust-pan and
 * removes the listener. The scroll happens only after setScrollOnKeyboard(true), and at most once
 * until the gap returns to zero, which the keyboardScrolled flag tracks.
 */
package com.ellelor.findme.ui.uihelper;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.ellelor.findme.util.ScreenUtils;

public class KeyboardScrollHelper {

    private Activity activity;
    private View rootView;
    private boolean scrollOnKeyboard;
    private ScrollView scrollView;
    private boolean keyboardScrolled;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getContext().getResources().getDisplayMetrics().heightPixels;
            // For example, screen height 1920 and frame bottom 1200 give 720. Any non-zero gap
            // counts, not only one made by a keyboard.
            int heightDiff = screenHeight - r.bottom;
            if (heightDiff != 0) {
                // While scrolling is disabled the flag stays clear, so enabling it while the gap
                // persists scrolls on the next layout pass.
                if (!scrollOnKeyboard || keyboardScrolled) {
                    return;
                }
                keyboardScrolled = true;
                // Fires on every layout pass, so the 50 dp scroll is done only once while the gap
                // stays non-zero.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0, ScreenUtils.dpToPx(50));
                    }
                }, 100);

            } else {
                // Clearing the flag lets the next non-zero gap scroll again.
                keyboardScrolled = false;
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0, 0);
                    }
                }, 100);
            }
        }
    };

    /**
     * The decor view is captured once. Nothing is registered until start, and scrollOnKeyboard
     * starts false.
     */
    public KeyboardScrollHelper(Activity activity, ScrollView scrollView) {
        this.activity = activity;
        rootView = activity.getWindow().getDecorView();
        this.scrollView = scrollView;
    }

    /**
     * Resets the flag so each start begins without a recorded scroll. Adjust-resize makes the
     * window resize for the keyboard, which is the change the listener measures.
     */
    public void start() {
        keyboardScrolled = false;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Below API 19 no listener is added, so only the soft-input mode changes.
        if (Build.VERSION.SDK_INT >= 19) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    public void setScrollOnKeyboard(boolean scrollOnKeyboard) {
        this.scrollOnKeyboard = scrollOnKeyboard;
    }

    /**
     * Leaves keyboardScrolled as it is; start clears it.
     */
    public void stop() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (Build.VERSION.SDK_INT >= 19) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

}
