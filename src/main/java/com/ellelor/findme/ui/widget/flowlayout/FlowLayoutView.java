/*
 * RecyclerView whose measured size follows the flow layout: after the normal measure, width is the
 * exact spec or else the screen width, and height is the exact spec or else FlowLayoutManager's
 * total content height plus vertical padding, so under a wrap-content or unbounded parent it grows
 * to show every row.
 */
package com.ellelor.findme.ui.widget.flowlayout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FlowLayoutView extends RecyclerView {
    public FlowLayoutView(Context context) {
        super(context);
    }

    public FlowLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayoutView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The layout manager must be a FlowLayoutManager or unset; any other type makes this cast
        // throw.
        FlowLayoutManager flowLayoutManager = (FlowLayoutManager) getLayoutManager();

        int widthMode = MeasureSpec.getMode(widthSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int width, height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getContext().getResources().getDisplayMetrics().widthPixels;
        }


        if (heightMode == MeasureSpec.EXACTLY || flowLayoutManager == null) {
            height = heightSize;
        } else {
            height = flowLayoutManager.getTotalHeight() + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }
}
