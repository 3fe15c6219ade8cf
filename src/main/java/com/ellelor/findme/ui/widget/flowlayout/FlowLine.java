/*
 * One row of the flow layout: its top in content coordinates, its height (the tallest child), and
 * its items, which FlowLayoutManager fills while placing children and reads when centering and
 * laying them out.
 */
package com.ellelor.findme.ui.widget.flowlayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于流式布局
 */
public class FlowLine {
    private float top;
    private float height;

    private List<FlowItem> items;

    public FlowLine() {
        items = new ArrayList<>();
    }


    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void addItem(FlowItem item) {
        this.items.add(item);
    }

    public void setItems(List<FlowItem> items) {
        this.items = items;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public List<FlowItem> getItems() {
        return items;
    }
}
