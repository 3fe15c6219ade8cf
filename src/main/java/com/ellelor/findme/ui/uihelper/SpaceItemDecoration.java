/*
 * Adds the same gap above and below every RecyclerView item, leaving left and right untouched, so
 * neighbouring items end up 2 × space apart.
 */
package com.ellelor.findme.ui.uihelper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellelor.findme.util.ScreenUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int space;

    public SpaceItemDecoration(int space) {
        this(space, false);
    }

    /**
     * When dp is true the value is used as given. When it is false, as in the one-argument
     * constructor, the value goes through ScreenUtils.dpToPx first.
     */
    public SpaceItemDecoration(int space, boolean dp) {
        this.space = dp ? space : ScreenUtils.dpToPx(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        outRect.top = space;
    }
}
