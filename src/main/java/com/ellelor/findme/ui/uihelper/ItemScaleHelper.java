/*
 * Sets the scale of a RecyclerView's snapped item and its two neighbours from how far each item's
 * centre lies from the parent's centre along the scroll axis. The SnapHelper passed in picks the
 * centre view. attach stores the RecyclerView and registers a scroll listener that reruns
 * updateScale on every scroll and on every scroll-state change. Until attach is called,
 * updateScale does nothing.
 */
package com.ellelor.findme.ui.uihelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class ItemScaleHelper {
    private RecyclerView recyclerView;
    private SnapHelper snapHelper;

    public ItemScaleHelper(SnapHelper SnapHelper) {
        this.snapHelper = SnapHelper;
    }

    /**
     * The scale is interpolated linearly from SCALE_MAX at the exact centre to SCALE_MIN at a
     * distance of parentCenter. For example, a distance of 250 from a centre of 500 lands halfway
     * between the two bounds. A null view gives -1, but callers skip null views, so -1 is never
     * applied.
     */
    private float computeScale(RecyclerView parent, View view) {
        if (view == null) {
            return -1.0f;
        }

        final float SCALE_MIN = 1.0f;
        final float SCALE_MAX = 1.0f;
        boolean isVertical = parent.getLayoutManager().canScrollVertically();
        int childStart = isVertical ? view.getTop() + parent.getPaddingTop()
                : view.getLeft() + parent.getPaddingLeft();
        int childEnd = isVertical ? view.getBottom() + parent.getPaddingBottom()
                : view.getRight() + parent.getPaddingRight();
        int parentCenter = isVertical ? parent.getHeight() / 2 : parent.getWidth() / 2;
        int childCenter = (childStart + childEnd) / 2;
        int cFromC = Math.abs(childCenter - parentCenter);
        if (cFromC > parentCenter) {
            return SCALE_MAX;
        } else {
            return (1.0f - (float) cFromC / parentCenter) * (SCALE_MAX - SCALE_MIN) + SCALE_MIN;
        }
    }

    /**
     * Returns early without a RecyclerView or with no children, so calling it before attach or on
     * an empty list is harmless.
     */
    public void updateScale() {
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(layoutManager);

        // Neighbours are found by adapter position ±1. findViewByPosition gives null when that
        // position is not laid out, such as -1 left of the first item, and those views are skipped
        // below.
        int centerViewPosition = recyclerView.getChildAdapterPosition(snapView);
        View leftView = layoutManager.findViewByPosition(centerViewPosition - 1);
        View rightView = layoutManager.findViewByPosition(centerViewPosition + 1);

        float left = computeScale(recyclerView, leftView);
        float right = computeScale(recyclerView, rightView);
        float center = computeScale(recyclerView, snapView);

        if (snapView != null) {
            snapView.setScaleX(center);
            snapView.setScaleY(center);
        }

        if (leftView != null) {
            leftView.setScaleX(left);
            leftView.setScaleY(left);
        }

        if (rightView != null) {
            rightView.setScaleX(right);
            rightView.setScaleY(right);
        }
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The listener is built with the helper, so attach can register it straight away. Each event
     * recomputes all three scales.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateScale();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateScale();
        }
    };
}
