/*
 * Draws a grey full ring, a green arc over it and the whole-number percent in white at its centre.
 * The setters only store values and invalidate; onDraw works everything out from the current size.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress nears max, with the percentage in its
 * middle.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress is clamped against the max in force at the time of this call, and setMax does
        // not clamp it again.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getResources().getDisplayMetrics().density * 4;
        float size = Math.min(getWidth(), getHeight());
        // The ring sits in the top-left square of side min(width, height), inset by half the 4dp
        // stroke so the stroke is not cut at the edges.
        ringRect.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(ringRect, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#48CFAD"));
        // The sweep starts at -90 degrees, the top, and runs clockwise, so 25 of 100 gives 90
        // degrees. A max of 0 or less draws no arc.
        float sweep = max <= 0 ? 0 : 360f * progress / max;
        canvas.drawArc(ringRect, -90, sweep, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // Widening to long before the multiply keeps 100 * progress from overflowing int, and the
        // result rounds down: 33 of 200 gives 16%.
        int percent = max <= 0 ? 0 : (int) (100L * progress / max);
        float y = size / 2 - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(percent + "%", size / 2, y, paint);
    }
}
