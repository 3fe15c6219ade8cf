/*
 * Gives every RecyclerView item the same inset on all four sides, so neighbouring items sit two
 * insets apart while outer edges get one.
 */
package com.ellelor.findme.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int space;

    public SpaceItemDecoration(int space) {
        this(space, false);
    }

    public SpaceItemDecoration(int space, boolean px) {
        // The value is in dp unless px is true.
        this.space = px ? space : ScreenUtils.dpToPx(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.bottom = space;
        outRect.top = space;
        outRect.right = space;
    }
}
