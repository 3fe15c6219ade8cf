/*
 * Cross-fades between two neighbouring layers of a drawable list as a ViewPager scrolls.
 * bindToViewPager forwards each scroll position and offset to setPageProgress, which stores them
 * and asks for a redraw. draw then paints the layer at that position fading out and the next layer
 * fading in, with the last layer paired with the first. The constructor sizes every layer to its
 * own minimum size, and a later bounds change replaces that with this drawable's bounds.
 */
package com.ellelor.findme.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import java.util.List;
import java.util.Objects;

public class CrossFadeDrawable extends Drawable {

    private List<Drawable> layers;

    private int currentIndex;
    private float progress;

    public CrossFadeDrawable(List<Drawable> layers) {
        if(layers == null) {
            throw new NullPointerException("drawable must not null");
        }
        this.layers = layers;
        currentIndex = 0;
        progress = 0;

        applyBounds();
    }

    private void applyBounds() {
        for(Drawable layer : layers) {
            layer.setBounds(0, 0, layer.getMinimumWidth(), layer.getMinimumHeight());
        }
    }

    public void setPageProgress(int position, float progress) {
        currentIndex = position;
        this.progress = progress;

        invalidateSelf();
    }

    public void bindToViewPager(ViewPager pager) {
        // Throws a NullPointerException when the pager has no adapter yet, so bind only after an
        // adapter is set.
        Objects.requireNonNull(pager.getAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setPageProgress(position, positionOffset);
            }
        });
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Drawable i1;
        Drawable i2;
        // The last index wraps to layer 0, so with three layers position 2 fades into layer 0.
        if(currentIndex == layers.size() - 1) {
            i1 = layers.get(currentIndex);
            i2 = layers.get(0);
        } else {
            i1 = layers.get(currentIndex);
            i2 = layers.get(currentIndex + 1);
        }

        // The two alphas are complementary: progress 0.25 gives 191 for the outgoing layer and 63
        // for the incoming one after truncation.
        int i1Alpha = (int) (255 * (1 - progress));
        int i2Alpha = (int) (255 * progress);

        i1.setAlpha(i1Alpha);
        i2.setAlpha(i2Alpha);

        i1.draw(canvas);
        i2.draw(canvas);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for(Drawable d : layers) {
            d.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }
}
