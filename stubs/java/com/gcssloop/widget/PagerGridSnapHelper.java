// Stand-in for gcssloop pager-layoutmanager's com.gcssloop.widget.PagerGridSnapHelper: snaps a
// RecyclerView laid out by PagerGridLayoutManager to whole pages, one page per fling.
package com.gcssloop.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        return ((PagerGridLayoutManager) layoutManager).distanceToPageOf(layoutManager.getPosition(targetView));
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        PagerGridLayoutManager grid = (PagerGridLayoutManager) layoutManager;
        return layoutManager.findViewByPosition(grid.nearestPage() * grid.perPage());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        PagerGridLayoutManager grid = (PagerGridLayoutManager) layoutManager;
        if (grid.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        return grid.flingPage(grid.canScrollHorizontally() ? velocityX : velocityY) * grid.perPage();
    }
}
