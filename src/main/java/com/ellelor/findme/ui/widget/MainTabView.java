/*
 * Draws the icon as any ImageView does and, when the dot flag is set, a red circle of 4dp radius
 * over it, kept inside the top and right padding. setDotVisible and setRedDotVisible do the same
 * thing.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A tab icon (android:src, or a drawable or avatar set in code) with a red dot at its top right
 * corner for unread items.
 */
public class MainTabView extends ImageView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dotVisible;

    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFFF3B30);
    }

    public void setTabDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setAvatar(String url, int defaultRes) {
        // The default resource shows while the avatar loads and stays there if the load fails.
        Glide.with(getContext()).load(url).placeholder(defaultRes).error(defaultRes).into(this);
    }

    public void setDotVisible(boolean visible) {
        dotVisible = visible;
        invalidate();
    }

    public void setRedDotVisible(boolean visible) {
        setDotVisible(visible);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotVisible) {
            float radius = 4 * getResources().getDisplayMetrics().density;
            // The circle's centre sits one radius in from the right and top padding, so its edge
            // touches the inner top-right corner.
            canvas.drawCircle(getWidth() - getPaddingRight() - radius, getPaddingTop() + radius, radius, dotPaint);
        }
    }
}
