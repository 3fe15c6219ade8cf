/*
 * Draws a flat horizontal bar whose filled length is progress/max of the view width, with grey
 * tick lines at recorded marks and an optional red span for the latest section. Callers advance it
 * through updateProgress, optionally recording the new value as a mark, and step back with undo,
 * which moves progress to the last mark and removes that mark. showHighlight and reset only change
 * the flags and marks that onDraw reads. The mutators request a redraw with invalidate.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SectionProgressBar extends View {

    private final int strokeWidth = 10;
    private final int minProgress = 0;
    private final int defaultMax = 300;
    private final int defaultProgress = 0;

    private final int progressColor = Color.parseColor("#21EBBE");
    private final int backgroundColor = Color.parseColor("#EFEFEF");
    private final int defaultHeight = 50;
    private final int defaultPadding = 20;
    private final int defaultMargin = 30;

    private Paint paint;

    private int progress = 0;
    /**
     * Progress and marks are drawn as fractions of max, so a value equal to max reaches the right
     * edge.
     */
    private int max = 300;
    /**
     * Bar thickness in pixels, drawn from the top of the view; the rest of the view's height is
     * left undrawn.
     */
    private float barHeight = 10;
    private int fillColor = progressColor;
    private int trackColor = backgroundColor;
    private float markerWidth = 30;
    private int markerColor = Color.GRAY;

    private float top, left;
    RectF bounds;
    RectF highlightBounds;
    private int defaultFillColor = fillColor;

    /**
     * Recorded progress values in the order they were recorded; undo removes them from the end.
     */
    private List<Integer> marks;
    private boolean highlightLast;
    private boolean undone;

    public SectionProgressBar(Context context) {
        this(context, null);
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint(context, attrs, defStyleAttr);

    }

    private void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        bounds = new RectF();
        highlightBounds = new RectF();
        marks = new ArrayList<>();

        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
    }

    public void showHighlight() {
        highlightLast = true;
        invalidate();
    }

    /**
     * Values above max are ignored. For example, with max 300, updateProgress(150, true) sets
     * progress to 150 and adds mark 150. updateProgress(350, true) changes neither, but it still
     * clears the highlight and undone flags without a redraw.
     */
    public void updateProgress(int progress, boolean record) {
        highlightLast = false;
        undone = false;
        if (progress <= this.max) {
            this.progress = progress;
            if (record) {
                this.marks.add(progress);
            }
            invalidate();
        }
    }

    /**
     * Steps back one recorded section. For example, marks [100, 200] with progress 250 give
     * progress 200 and marks [100]. With no marks, progress becomes 0.
     */
    public void undo() {
        highlightLast = false;
        undone = true;
        if (marks.size() > 0) {
            progress = marks.size() == 0 ? 0 : marks.get(marks.size() - 1);
            marks.remove(marks.size() - 1);
        } else {
            progress = 0;
        }
        invalidate();
    }

    public void reset() {
        this.progress = 0;
        this.undone = false;
        this.highlightLast = false;
        marks.clear();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画进度
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        left = 0; top = 0;
        canvas.drawRect(left, top, this.getWidth(), barHeight, paint);

        paint.setColor(fillColor);
        // The fill ends at progress/max of the width. With max 300, progress 150 and width 600, it
        // ends at x = 300.
        canvas.drawRect(left, top, (float) this.progress / this.max * this.getWidth(), this.barHeight, paint);

        // 画标记
        paint.setStrokeWidth(2);
        paint.setColor(markerColor);
        if (marks.size() > 0) {
            for (int i = 0; i < marks.size(); i ++) {
                // Each mark is a 2 px vertical line on the same scale, running from the top down
                // to barHeight.
                canvas.drawLine((float) marks.get(i) / max * this.getWidth(), top, (float) marks.get(i) / max * this.getWidth(), top + (barHeight - top), paint);
            }
        }

        // The red span covers the range from the last mark to the current progress, or the whole
        // fill when there are no marks. It is drawn last so that it sits over the fill and the
        // tick lines.
        if (highlightLast) {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.RED);
            if (marks.size() > 0) {
                canvas.drawRect((float) marks.get(marks.size() - 1) / max * this.getWidth(), top, (float) progress / max * this.getWidth(), this.barHeight, paint);
            } else {
                canvas.drawRect(left, top, (float) this.progress / this.max * this.getWidth(), this.barHeight, paint);
            }
        }

    }

    /**
     * Same as updateProgress, but never records a mark.
     */
    public void setProgress(int progress) {
        this.updateProgress(progress, false);
    }
}
