/*
 * Measures and draws pageCount dots, each 7dp wide with 7dp gaps, centred in the view.
 * setPageCount requests a new layout because the width depends on the count; the selection and the
 * focused drawable only need a redraw. The selected index is not checked against the count, and an
 * index outside it leaves every dot drawn as unselected.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots. The selected page is drawn with the focused drawable when one is set, or as
 * a darker dot otherwise.
 */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotSize;
    private final int dotGap;
    private int pageCount;
    private int selectedPage;
    private Drawable focusedDrawable;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize = (int) (7 * density);
        dotGap = (int) (7 * density);
    }

    public void setPageCount(int count) {
        pageCount = count;
        requestLayout();
        invalidate();
    }

    public void setFocusedIndicator(int drawableRes) {
        focusedDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setSelectedPage(int page) {
        selectedPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + Math.max(0, pageCount * dotSize + (pageCount - 1) * dotGap);
        int height = getPaddingTop() + getPaddingBottom() + dotSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = Math.max(0, pageCount * dotSize + (pageCount - 1) * dotGap);
        int left = (getWidth() - total) / 2;
        int top = (getHeight() - dotSize) / 2;
        for (int i = 0; i < pageCount; i++) {
            // Each dot starts one size plus one gap to the right of the one before. A 70 px row in
            // a 100 px view gets left 15, and its dots start at 15, 43 and 71.
            int x = left + i * (dotSize + dotGap);
            if (i == selectedPage && focusedDrawable != null) {
                focusedDrawable.setBounds(x, top, x + dotSize, top + dotSize);
                focusedDrawable.draw(canvas);
            } else {
                paint.setColor(i == selectedPage ? 0xFF555555 : 0xFFCCCCCC);
                canvas.drawCircle(x + dotSize / 2f, top + dotSize / 2f, dotSize / 2f, paint);
            }
        }
    }
}
