/*
 * Snaps a RecyclerView so one item sits at the centre of its padded area, and reports each change
 * of the snapped item to an OnSnapListener. attachToRecyclerView stores the RecyclerView, replaces
 * its layout manager with a LinearLayoutManager whose onLayoutCompleted runs snapToView, and then
 * lets PagerSnapHelper attach. calculateDistanceToFinalSnap also runs snapToView, so layout passes
 * and snap calculations both update the shared snapView field, and that field stops the same view
 * from being reported twice. attachToRecyclerView must receive a non-null view before anything
 * else runs, because every other path reads the recyclerView field.
 */
package com.ellelor.findme.ui.uihelper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;

public class CenterSnapHelper extends PagerSnapHelper {
    /**
     * Each helper is created lazily by its getter on first use and then reused for the helper's
     * lifetime.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    private RecyclerView recyclerView;
    private OnSnapListener listener;
    /**
     * Holds the view last reported to the listener. It is null until the first snap, and it is
     * passed to onSnapViewChanged as the old view on the next change.
     */
    private View snapView;

    /**
     * The listener may be null; each notification checks it before calling.
     */
    public CenterSnapHelper(OnSnapListener OnSnapListener) {
        this.listener = OnSnapListener;
    }

    /**
     * Returns 0 when position is 0 and the decorated start is 0, or when it is the last position
     * and the decorated end equals getEndAfterPadding(). Otherwise it returns child centre minus
     * the centre of the container's padded area.
     */
    private int distanceToCenter(View targetView, OrientationHelper helper) {
        // When the first item is already flush with the start, or the last item is flush with the
        // padded end, no scroll is needed, so the list's ends are not pulled inward to centre
        // them.
        if (helper.getDecoratedStart(targetView) == 0 && recyclerView.getChildAdapterPosition(targetView) == 0) {
            return 0;
        } else if (helper.getDecoratedEnd(targetView) == helper.getEndAfterPadding() && recyclerView.getChildAdapterPosition(targetView)
                == recyclerView.getAdapter().getItemCount() - 1) {
            return 0;
        }

        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedEnd(targetView) - helper.getDecoratedStart(targetView)) / 2;
        final int containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        // For example, decorated start 100 and end 300 give a child centre of 200;
        // start-after-padding 0 and total space 1000 give a container centre of 500; the result is
        // -300, a scroll of 300 back toward the start.
        return childCenter - containerCenter;
    }

    private void notifySnapPosition(int position) {
        if (listener != null) {
            listener.onSnapPositionChanged(position);
        }
    }

    private void snapToView(View view) {
        if (view == null) {
            return;
        }

        // When the same view is snapped again, for example on repeated layout passes, no callback
        // fires.
        if (snapView == view) {
            return;
        }

        // Listeners are called in this order: position, then last-item if it applies, then view
        // change.
        int position = recyclerView.getChildAdapterPosition(view);
        notifySnapPosition(position);

        notifyLastItemIfNeeded(position);
        notifySnapChanged(snapView, view);

        // The field is updated only after notifySnapChanged, so that call still receives the
        // previous view as the old one.
        snapView = view;
    }

    private void notifySnapChanged(View oldView, View newView) {
        RecyclerView.ViewHolder viewHolder = null;
        if (oldView != null) {
            // On the first snap there is no old view, so the listener receives a null first
            // holder.
            viewHolder = recyclerView.getChildViewHolder(oldView);
        }

        RecyclerView.ViewHolder viewHolder2 = null;
        if (newView != null) {
            viewHolder2 = recyclerView.getChildViewHolder(newView);
        }

        if (listener != null) {
            listener.onSnapViewChanged(viewHolder, viewHolder2);
        }
    }

    private void notifyLastItemIfNeeded(int position) {
        // Uses the adapter's getItemCount() minus one. The callback fires each time that position becomes the
        // snapped one.
        int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
        if (position == lastPosition) {
            if (listener != null) {
                listener.onLastItemReached();
            }
        }
    }

    /**
     * Replaces any layout manager already set. The override records the snap view after each
     * super.onLayoutCompleted(state) call.
     */
    private void setupLayoutManager(RecyclerView recyclerView) {
        // The default LinearLayoutManager scrolls vertically, so calculateDistanceToFinalSnap
        // fills only out[1] for this list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext()) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // After every layout pass, the view PagerSnapHelper judges closest to centre
                // becomes the reported snap view.
                snapToView(CenterSnapHelper.this.findSnapView(this));
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // The helper is built from whichever layout manager is passed on the first call; later
        // calls reuse it.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView rv) {
        // A null argument is ignored entirely, so super is never called with null. The field and
        // the new layout manager are set before super attaches, because layout callbacks from then
        // on read recyclerView.
        if (rv != null) {
            this.recyclerView = rv;
            setupLayoutManager(recyclerView);
            super.attachToRecyclerView(rv);
        }
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                                 @NonNull View targetView) {
        // An axis whose check is false gets 0. out[0] uses verticalHelper (a horizontal helper) and
        // out[1] horizontalHelper (a vertical helper).
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // The snap view is reported here as well, so listeners hear of the change when a fling
            // settles and not only after the next layout.
            snapToView(findSnapView(layoutManager));
            out[0] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            snapToView(findSnapView(layoutManager));
            out[1] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Callbacks arrive from snapToView in the order declared, and onLastItemReached fires only
     * when the snapped position is the adapter's last.
     */
    public interface OnSnapListener {
        void onSnapPositionChanged(int position);

        void onSnapViewChanged(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2);

        void onLastItemReached();
    }
}
