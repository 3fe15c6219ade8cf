package com.ellelor.findme.ui.animation;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ak;
import android.support.v7.widget.bh;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.github.florent37.viewanimator.ViewAnimator;

public class ScaleItemAnimator extends ak {

	private RecyclerView recyclerView;

	private bh snapHelper;

	public ScaleItemAnimator(bh snapHelper) {
		a(350L);
		this.snapHelper = snapHelper;
	}

	public static int distanceToParentBottom(View view) {
		if (view == null || view.getParent() == null || (view.getParent() instanceof View == false)) {
			return 0;
		}
		return ((View) view.getParent()).getHeight() - view.getBottom();
	}

	public static int distanceToRootBottom(View view) {
		return distanceToParentBottom(view) + distanceToParentBottom((View) view.getParent());
	}

	private static void resetTranslation(RecyclerView.v holder) {
		holder.a.setTranslationY(0);
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
        this.recyclerView.setItemAnimator(this);
	}

    @Override
    public boolean a(RecyclerView.v holder) {
	    if (holder.a.getScaleX() > 0.9f && holder.a.getScaleY() > 0.9f) {
		    int distance = distanceToRootBottom(holder.a);
		    ViewAnimator.animate(holder.a)
				    .translationY(distance)
				    .pivotY((recyclerView.getMeasuredHeight() * 1f / 2))
				    .pivotX((holder.a.getMeasuredWidth() * 1f / 2))
				    .scaleX(holder.a.getScaleX(), 0)
				    .scaleY(holder.a.getScaleY(), 0)
				    .duration(g())
				    .interpolator(new DecelerateInterpolator())
				    .onStop(() -> resetTranslation(holder))
				    .start();
	    }
        return super.a(holder);
    }

    @Override
    public boolean a(RecyclerView.v holder, int fromLeft, int fromTop, int toLeft, int toTop) {
	    RecyclerView.g layoutManager = recyclerView.getLayoutManager();
	    if (snapHelper.a(layoutManager) == holder.a) {
		    if (holder.a.getScaleX() != 1 && holder.a.getScaleY() != 1) {
			    ViewAnimator.animate(holder.a)
					    .pivotY((recyclerView.getMeasuredHeight() * 1f / 2))
					    .pivotX((holder.a.getMeasuredWidth() * 1f / 2))
					    .scaleX(holder.a.getScaleX(), 1)
					    .scaleY(holder.a.getScaleY(), 1)
					    .duration(250)
					    .start();
		    }
	    } else {
		    if (holder.a.getScaleX() != 1 && holder.a.getScaleY() != 1) {
			    ViewAnimator.animate(holder.a)
					    .pivotY((recyclerView.getMeasuredHeight() * 1f / 2))
					    .pivotX((holder.a.getMeasuredWidth() * 1f / 2))
					    .scaleX(holder.a.getScaleX(), 1)
					    .scaleY(holder.a.getScaleY(), 1)
					    .duration(250)
					    .start();
		    }
	    }
        return super.a(holder, fromLeft, fromTop, toLeft, toTop);
	}
}
