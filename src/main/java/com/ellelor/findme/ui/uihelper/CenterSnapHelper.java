package com.ellelor.findme.ui.uihelper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ax;
import android.support.v7.widget.ay;
import android.view.View;

public class CenterSnapHelper extends ay {
    private ax verticalHelper;
    private ax horizontalHelper;
    private RecyclerView recyclerView;
    private OnSnapListener listener;
    private View snapView;

    /**
     * The listener may be null. Every notification checks for it first.
     */
    public CenterSnapHelper(OnSnapListener OnSnapListener) {
        this.listener = OnSnapListener;
    }

    /**
     * Returns 0 when position is 0 and helper.a is 0, or when it is the last position and helper.b
     * equals helper.d(). Otherwise it returns child centre minus container centre. For example,
     * a=100, b=300 and e=1000 give 200 - 500 = -300.
     */
    private int distanceToCenter(View targetView, ax helper) {
        if (helper.a(targetView) == 0 && recyclerView.g(targetView) == 0) {
            return 0;
        } else if (helper.b(targetView) == helper.d() && recyclerView.g(targetView)
                == recyclerView.getAdapter().a() - 1) {
            return 0;
        }

        final int childCenter = helper.a(targetView)
                + (helper.b(targetView) - helper.a(targetView)) / 2;
        final int containerCenter = helper.e(targetView) / 2;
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

        // Repeated calls with the same view send no notifications. Listeners fire once per change
        // of snapped view.
        if (snapView == view) {
            return;
        }

        int position = recyclerView.g(view);
        notifySnapPosition(position);

        notifyLastItemIfNeeded(position);
        // Runs before snapView is updated so the old view is still available. On the first snap
        // the old holder is null.
        notifySnapChanged(snapView, view);

        snapView = view;
    }

    private void notifySnapChanged(View oldView, View newView) {
        RecyclerView.v viewHolder = null;
        if (oldView != null) {
            viewHolder = recyclerView.d(oldView);
        }

        RecyclerView.v viewHolder2 = null;
        if (newView != null) {
            viewHolder2 = recyclerView.d(newView);
        }

        if (listener != null) {
            listener.onSnapViewChanged(viewHolder, viewHolder2);
        }
    }

    private void notifyLastItemIfNeeded(int position) {
        // Uses the adapter's a() minus one. The callback fires each time that position becomes the
        // snapped one.
        int lastPosition = recyclerView.getAdapter().a() - 1;
        if (position == lastPosition) {
            if (listener != null) {
                listener.onLastItemReached();
            }
        }
    }

    /**
     * Replaces any layout manager already set. The override records the snap view after each
     * super.a(state) call.
     */
    private void setupLayoutManager(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext()) {
            @Override
            public void a(RecyclerView.s state) {
                super.a(state);
                snapToView(CenterSnapHelper.this.a(this));
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private ax getHorizontalHelper(
            @NonNull RecyclerView.g layoutManager) {
        // Created on first use and reused for the lifetime of this object.
        if (horizontalHelper == null) {
            horizontalHelper = ax.b(layoutManager);
        }
        return horizontalHelper;
    }

    private ax getVerticalHelper(@NonNull RecyclerView.g layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = ax.a(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public void a(@Nullable RecyclerView rv) {
        // A null argument is ignored, so this never clears recyclerView.
        if (rv != null) {
            this.recyclerView = rv;
            setupLayoutManager(recyclerView);
            super.a(rv);
        }
    }

    @Override
    public int[] a(@NonNull RecyclerView.g layoutManager,
                                                 @NonNull View targetView) {
        // An axis whose check is false gets 0. out[0] uses the vertical helper and out[1] the
        // horizontal one.
        int[] out = new int[2];
        if (layoutManager.e()) {
            snapToView(a(layoutManager));
            out[0] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.f()) {
            snapToView(a(layoutManager));
            out[1] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    public interface OnSnapListener {
        void onSnapPositionChanged(int position);

        void onSnapViewChanged(RecyclerView.v viewHolder, RecyclerView.v viewHolder2);

        void onLastItemReached();
    }
}
