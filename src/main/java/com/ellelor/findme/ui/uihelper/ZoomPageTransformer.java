package com.ellelor.findme.ui.uihelper;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Scales ViewPager pages by their offset from centre: 1.0 at position 0, falling linearly to 0.9
 * at ±1 and beyond. For example, position -0.5 gives 0.5 × 0.1 + 0.9 = 0.95, and so does 0.5.
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float minScale = 0.9f;
        float maxScale = 1.0f;
        // Pages one or more widths away from the centre stay at the minimum scale.
        if (position <= -1 || position >= 1) {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else {
            if (position < 0) {
                float scaleFactor = (1 + position) * (maxScale - minScale) + minScale;
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                float scaleFactor = (1 - position) * (maxScale - minScale) + minScale;
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            }
        }
    }
}
