// Stand-in for gcssloop pager-layoutmanager's com.gcssloop.widget.PagerGridLayoutManager, with the
// obfuscated names the app calls: a(listener) setPageListener, and the listener a_2 with
// a(pageCount) onPageSizeChanged and b(pageIndex) onPageSelect. A RecyclerView layout manager
// that puts items in pages of rows x columns cells, pages side by side (orientation 1,
// horizontal) or stacked (0, vertical), scrolling continuously between them.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public interface a_2 {
        void a(int pageCount);

        void b(int pageIndex);
    }

    private final int rows;
    private final int columns;
    private final boolean horizontal;
    private int offset;
    private int pageCount = -1;
    private int currentPage = -1;
    private a_2 listener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
        this.horizontal = orientation == 1;
    }

    public void a(a_2 pageListener) {
        listener = pageListener;
        if (listener != null && pageCount >= 0) {
            listener.a(pageCount);
            listener.b(currentPage);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontal;
    }

    @Override
    public boolean canScrollVertically() {
        return !horizontal;
    }

    int perPage() {
        return rows * columns;
    }

    int stride() {
        return horizontal ? getWidth() : getHeight();
    }

    int pages() {
        return (getItemCount() + perPage() - 1) / perPage();
    }

    private int maxOffset() {
        return Math.max(0, (pages() - 1) * stride());
    }

    /** The page whose start is nearest to the scroll position. */
    int nearestPage() {
        return stride() == 0 ? 0 : Math.round(offset / (float) stride());
    }

    /** The page to settle on after a fling with this velocity along the paging axis. */
    int flingPage(int velocity) {
        if (stride() == 0) {
            return 0;
        }
        int page = offset / stride();
        if (velocity > 0) {
            page++;
        } else if (velocity == 0) {
            page = nearestPage();
        }
        return Math.max(0, Math.min(pages() - 1, page));
    }

    /** {dx, dy} from the scroll position to the start of the page holding this item. */
    int[] distanceToPageOf(int position) {
        int d = position / perPage() * stride() - offset;
        return horizontal ? new int[]{d, 0} : new int[]{0, d};
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int d = Integer.signum(distanceToPageOf(targetPosition)[horizontal ? 0 : 1]);
        return horizontal ? new PointF(d, 0) : new PointF(0, d);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        offset = Math.min(offset, maxOffset());
        fill(recycler);
        updatePages();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updatePages();
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int target = Math.max(0, Math.min(maxOffset(), offset + delta));
        int consumed = target - offset;
        offset = target;
        fill(recycler);
        return consumed;
    }

    /** Lays out the items of the pages in view, recycling the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int stride = stride();
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        if (stride > 0 && getItemCount() > 0) {
            int firstPage = offset / stride;
            int lastPage = Math.min(pages() - 1, (offset + stride - 1) / stride);
            int end = Math.min(getItemCount(), (lastPage + 1) * perPage());
            Rect insets = new Rect();
            for (int position = firstPage * perPage(); position < end; position++) {
                int page = position / perPage();
                int cell = position % perPage();
                int pageStart = page * stride - offset;
                int left = getPaddingLeft() + cell % columns * cellWidth + (horizontal ? pageStart : 0);
                int top = getPaddingTop() + cell / columns * cellHeight + (horizontal ? 0 : pageStart);
                View view = recycler.getViewForPosition(position);
                addView(view);
                calculateItemDecorationsForChild(view, insets);
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
                layoutDecorated(view, left, top, left + cellWidth, top + cellHeight);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void updatePages() {
        int pages = pages();
        if (pages != pageCount) {
            pageCount = pages;
            if (listener != null) {
                listener.a(pages);
            }
        }
        int page = nearestPage();
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.b(page);
            }
        }
    }
}
