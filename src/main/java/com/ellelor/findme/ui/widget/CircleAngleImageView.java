/*
 * Clips the image's normal drawing to a rounded rectangle the size of the view, with a fixed
 * corner radius of 10dp.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image with rounded corners.
 */
public class CircleAngleImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float cornerRadius;

    public CircleAngleImageView(Context context) {
        this(context, null);
    }

    public CircleAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = getResources().getDisplayMetrics().density * 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so it follows any resize. The
        // path and rect fields are reused so that drawing allocates nothing.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
