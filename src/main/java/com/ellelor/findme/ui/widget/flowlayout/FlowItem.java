/*
 * Pairs one child view with the rect the flow layout places it in and its decorated measured
 * height; addLine swaps in a new rect when it centers the view in its row.
 */
package com.ellelor.findme.ui.widget.flowlayout;

import android.graphics.Rect;
import android.view.View;

/**
 * 用于流式布局
 */
public class FlowItem {
    private int height;
    private View view;
    private Rect rect;

    public FlowItem(int height, View view, Rect rect) {
        this.height = height;
        this.view = view;
        this.rect = rect;
    }

    public View getView() {
        return view;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    public int getHeight() {
        return height;
    }
}
