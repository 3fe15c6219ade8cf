/*
 * Places RecyclerView children left to right in rows, starting a new row when the next child would
 * pass the content width, and scrolls the rows vertically. onLayoutChildren measures every item,
 * records its rect in rectCache and groups items into FlowLine rows, while totalHeight sums the
 * row heights; addLine closes a row and centers its shorter items. layoutVisibleLines attaches
 * only rows that overlap the window at scrollOffset, and scrollVerticallyBy clamps the offset
 * before calling it again. FlowLayoutView reads getTotalHeight when its height is not exact.
 */
package com.ellelor.findme.ui.widget.flowlayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    //表示当前行
    private FlowLine currentLine = new FlowLine();
    //存放流式布局的所有行
    private List<FlowLine> lines = new ArrayList<>();
    //从流式布局的顶部到当前view区显示的起始位置
    private int scrollOffset;
    private int contentWidth;
    private int contentLeft;
    private int contentTop;
    //内容总高度
    private int totalHeight;

    //缓存child的位置，避免重复计算
    private SparseArray<Rect> rectCache = new SparseArray<>();

    /**
     * 初始化Adapter中的View的位置
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Rows and rects are rebuilt from scratch on every pass; only scrollOffset carries over.
        totalHeight = 0;
        currentLine = new FlowLine();
        lines.clear();
        rectCache.clear();
        removeAllViews();
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            scrollOffset = 0;
            return;
        }
        // removeAllViews has just emptied the children, so every pre-layout pass stops here.
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        detachAndScrapAttachedViews(recycler);

        // After the removal and scrap above this always holds, so the content box is recomputed
        // each pass: width 1080 with 30px side padding gives contentLeft 30 and contentWidth 1020.
        if (getChildCount() == 0) {
            int totalWidth = getWidth();
            int totalRight = getPaddingRight();
            contentLeft = getPaddingLeft();
            contentTop = getPaddingTop();
            contentWidth = totalWidth - contentLeft - totalRight;
        }
        int height = contentTop;


        int widthUsed = 0, lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            // Gone items get no rect and join no row.
            if (View.GONE == view.getVisibility()) continue;
            measureChildWithMargins(view, 0, 0);
            int childWidth = getDecoratedMeasuredWidth(view);
            int childHeight = getDecoratedMeasuredHeight(view);
            // With contentWidth 1020, children 400 and 400 wide share a row (800); a third one 300
            // wide would reach 1100 and wraps.
            if (widthUsed + childWidth <= contentWidth) {
                int offsetX = contentLeft + widthUsed;
                Rect rect = rectCache.get(i);
                if (rect == null) {
                    rect = new Rect();
                }
                rect.set(offsetX, height, offsetX + childWidth, height + childHeight);
                // The cache is keyed by i. addLine reads it back with getPosition(view), so centering only
                // reaches this rect when that key equals i.
                rectCache.put(i, rect);//避免重复计算
                widthUsed += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
                currentLine.addItem(new FlowItem(childHeight, view, rect));
                currentLine.setTop(height);
                currentLine.setHeight(lineHeight);
            } else {
                // The finished row is closed and centered, the running top moves down by its
                // height, and this child opens the new row at contentLeft; offsetX below is its
                // right edge.
                addLine();
                height += lineHeight;
                totalHeight += lineHeight;
                widthUsed = 0;
                //折行后，使用新一行的高度
                lineHeight = childHeight;

                widthUsed += childWidth;
                int offsetX = contentLeft + childWidth;
                Rect rect = rectCache.get(i);
                if (rect == null) {
                    rect = new Rect();
                }
                rect.set(contentLeft, height, offsetX, height + childHeight);
                rectCache.put(i, rect);
                currentLine.addItem(new FlowItem(lineHeight, view, rect));
                currentLine.setTop(height);
                currentLine.setHeight(lineHeight);
            }
            // The last item closes the final row, whose height no later wrap would add.
            if (i == getItemCount() - 1) {
                addLine();
                totalHeight += lineHeight;
            }
        }

        // Content shorter than the viewport counts as viewport tall, so the scroll range is never
        // negative; with totalHeight 2000 and usable height 1500, scrollOffset is capped at 500.
        totalHeight = Math.max(totalHeight, getUsableHeight());
        scrollOffset = Math.min(scrollOffset, totalHeight - getUsableHeight());
        layoutVisibleLines(recycler, state);
    }

    /**
     * 添加流式布局中的行
     */
    private void addLine() {
        // Each item whose top is above its centered spot moves to row top + (row height - item
        // height) / 2: in a row at 100 that is 80 tall, a 40px item goes to 120..160. The tallest
        // item already starts at the row top and stays put.
        List<FlowItem> items = currentLine.getItems();
        for (int i = 0; i < items.size(); i++) {
            FlowItem item = items.get(i);
            final View view = item.getView();
            int position = getPosition(view);
            Rect rect = rectCache.get(position);
            if (rect == null) {
                rect = new Rect();
            }
            if (rect.top < currentLine.getTop() + (currentLine.getHeight() - items.get(i).getHeight()) / 2) {
                Rect newRect = rectCache.get(position);
                if (newRect == null) {
                    newRect = new Rect();
                }
                // The centered top is cut to int, and the bottom adds getDecoratedMeasuredHeight(view) to it.
                newRect.set(rect.left, (int) (currentLine.getTop() + (currentLine.getHeight() - items.get(i).getHeight()) / 2), rect.right, (int) (currentLine.getTop() + (currentLine.getHeight() - items.get(i).getHeight()) / 2 + getDecoratedMeasuredHeight(view)));
                rectCache.put(position, newRect);
                item.setRect(newRect);
                items.set(i, item);
            }
        }
        currentLine.setItems(items);
        lines.add(currentLine);
        currentLine = new FlowLine();
    }


    private void layoutVisibleLines(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        // Measured with no height limit (inside a ScrollView), the list is as tall as all its lines.
        int frameBottom = getHeightMode() == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : scrollOffset + (getHeight() - getPaddingBottom());
        // Window in content coordinates: with scrollOffset 500, height 1500 and no padding it
        // spans 500..2000, so a row at 450 that is 80 tall still overlaps it.
        Rect displayFrame = new Rect(getPaddingLeft(), getPaddingTop() + scrollOffset, getWidth() - getPaddingRight(), frameBottom);
        for (int i = 0; i < lines.size(); i++) {
            FlowLine line = lines.get(i);
            float lineTop = line.getTop(), lineBottom = line.getTop() + line.getHeight();
            if (lineTop < displayFrame.bottom && displayFrame.top < lineBottom) {
                List<FlowItem> items = line.getItems();
                for (int j = 0; j < items.size(); j++) {
                    final View view = items.get(j).getView();
                    measureChildWithMargins(view, 0, 0);
                    addView(view);
                    Rect rect = items.get(j).getRect();
                    //布局的时候留意这里参数设计到了scrollOffset，让指定行进入屏幕内的时候可见
                    layoutDecoratedWithMargins(view, rect.left, rect.top - scrollOffset, rect.right, rect.bottom - scrollOffset);
                }
            } else {
                // Rows outside the window have their views removed.
                List<FlowItem> items = line.getItems();
                for (int j = 0; j < items.size(); j++) {
                    View view = items.get(j).getView();
                    removeView(view);
                }
            }
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // With auto-measure, RecyclerView may run layout while measuring when a dimension is not
        // exact.
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // At scrollOffset 100, dy -150 yields travel -100; with totalHeight 2000, usable 1500 and
        // scrollOffset 450, dy 100 yields 50. The returned travel is the distance actually
        // consumed.
        int travel = dy;
        //如果滑动到最顶部
        if (scrollOffset + dy < 0) {
            travel = -scrollOffset;
        } else if (scrollOffset + dy > totalHeight - getUsableHeight()) {//如果滑动到最底部
            travel = totalHeight - getUsableHeight() - scrollOffset;
        }
        scrollOffset += travel;
        // Attached children shift by the same amount before rows entering or leaving the window
        // are attached or removed.
        offsetChildrenVertical(-travel);
        layoutVisibleLines(recycler, state);
        return travel;
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    int getTotalHeight() {
        return totalHeight;
    }
}
