/*
 * An item animator for a RecyclerView that shrinks removed items to nothing while sliding them
 * down, and scales items back to full size when they move. setRecyclerView must be called before
 * any move or remove animation runs, because both animate methods read the stored RecyclerView for
 * its height and layout manager. The SnapHelper tells animateMove which view is the snapped one.
 * Each ViewAnimator animation runs alongside the DefaultItemAnimator one, since both overrides
 * still return the superclass result.
 */
package com.ellelor.findme.ui.animation;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.SnapHelper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.github.florent37.viewanimator.ViewAnimator;

public class ScaleItemAnimator extends DefaultItemAnimator {

	private RecyclerView recyclerView;

	private SnapHelper snapHelper;

	/**
	 * Remove animations last 350 ms, and animateRemove passes getRemoveDuration to its own scale
	 * animation so the two stay in step.
	 */
	public ScaleItemAnimator(SnapHelper snapHelper) {
		setRemoveDuration(350L);
		this.snapHelper = snapHelper;
	}

	/**
	 * Returns the parent's height minus the view's bottom edge, or 0 when there is no View parent;
	 * e.g. parent height 1000 and view bottom 700 give 300.
	 */
	public static int distanceToParentBottom(View view) {
		if (view == null || view.getParent() == null || (view.getParent() instanceof View == false)) {
			return 0;
		}
		return ((View) view.getParent()).getHeight() - view.getBottom();
	}

	/**
	 * Adds the view's gap to its parent's own gap inside the grandparent; the view itself must be
	 * non-null, since getParent is called on it directly.
	 */
	public static int distanceToRootBottom(View view) {
		return distanceToParentBottom(view) + distanceToParentBottom((View) view.getParent());
	}

	/**
	 * Clears the slide offset once a remove animation stops, so the view is not left shifted when
	 * the holder is reused.
	 */
	private static void resetTranslation(RecyclerView.ViewHolder holder) {
		holder.itemView.setTranslationY(0);
	}

	/**
	 * Also installs this animator on the RecyclerView, so this one call does both jobs.
	 */
	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
        this.recyclerView.setItemAnimator(this);
	}

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
	    // Only views scaled above 0.9 on both axes get the shrink-and-slide; smaller views get
	    // just the default remove.
	    if (holder.itemView.getScaleX() > 0.9f && holder.itemView.getScaleY() > 0.9f) {
		    int distance = distanceToRootBottom(holder.itemView);
		    ViewAnimator.animate(holder.itemView)
				    .translationY(distance)
				    .pivotY((recyclerView.getMeasuredHeight() * 1f / 2))
				    .pivotX((holder.itemView.getMeasuredWidth() * 1f / 2))
				    .scaleX(holder.itemView.getScaleX(), 0)
				    .scaleY(holder.itemView.getScaleY(), 0)
				    .duration(getRemoveDuration())
				    .interpolator(new DecelerateInterpolator())
				    .onStop(() -> resetTranslation(holder))
				    .start();
	    }
        return super.animateRemove(holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromLeft, int fromTop, int toLeft, int toTop) {
	    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
	    // findSnapView returns the view the SnapHelper currently treats as snapped, and comparing
	    // it with itemView picks out that item.
	    if (snapHelper.findSnapView(layoutManager) == holder.itemView) {
		    // Runs only when neither axis is exactly 1, growing the view back to full size over
		    // 250 ms.
		    if (holder.itemView.getScaleX() != 1 && holder.itemView.getScaleY() != 1) {
			    ViewAnimator.animate(holder.itemView)
					    .pivotY((recyclerView.getMeasuredHeight() * 1f / 2))
					    .pivotX((holder.itemView.getMeasuredWidth() * 1f / 2))
					    .scaleX(holder.itemView.getScaleX(), 1)
					    .scaleY(holder.itemView.getScaleY(), 1)
					    .duration(250)
					    .start();
		    }
	    } else {
		    if (holder.itemView.getScaleX() != 1 && holder.itemView.getScaleY() != 1) {
			    ViewAnimator.animate(holder.itemView)
					    .pivotY((recyclerView.getMeasuredHeight() * 1f / 2))
					    .pivotX((holder.itemView.getMeasuredWidth() * 1f / 2))
					    .scaleX(holder.itemView.getScaleX(), 1)
					    .scaleY(holder.itemView.getScaleY(), 1)
					    .duration(250)
					    .start();
		    }
	    }
        return super.animateMove(holder, fromLeft, fromTop, toLeft, toTop);
	}
}
