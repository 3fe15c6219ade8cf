/*
 * Extends the video view with two optional overrides: a fixed pixel size forced at measure time,
 * and a rounded clip around the whole draw. Each setter only stores its value. setVideoSize does
 * not request a layout, so the new size applies from the next measure pass.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * A video view of a set size with rounded corners.
 */
public class CircleVideoView extends TXCloudVideoView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int videoWidth;
    private int videoHeight;
    private float cornerRadius;

    public CircleVideoView(Context context) {
        this(context, null);
    }

    public CircleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view measures to this size in pixels; 0 leaves the layout's size. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** Corner radius in dp. */
    public void setCricle(int radius) {
        cornerRadius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides must be positive. If either is 0, the parent's specs pass through unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Overriding draw rather than onDraw puts the clip around what the children draw as well.
     */
    @Override
    public void draw(Canvas canvas) {
        // With no radius set (the default is 0), drawing is not clipped at all.
        if (cornerRadius <= 0) {
            super.draw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
