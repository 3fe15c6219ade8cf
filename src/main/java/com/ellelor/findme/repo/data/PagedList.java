/*
 * Loads items page by page like the lifecycle-bound list, but without lifecycle binding, and with
 * a listener that may be null or replaced through setListener. For that reason every callback is
 * guarded, and refresh and loadMore do nothing without a listener. Pages flow from fetchPage
 * through the two transformers into onPageLoaded, which appends items, moves page forward after a
 * full page and sets ended after a short one. Callers can also steer the state directly: setPage
 * picks where loadMore resumes, setEnded stops or re-enables it, and addItems and removeItem edit
 * the list outside the paging flow.
 */
package com.ellelor.findme.repo.data;

import android.annotation.SuppressLint;

import com.ellelor.findme.model.Page;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.util.RxUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/** 分页返回{@linkplain Page}的接口, 可对结果自动分页 */
public class PagedList<T> {

    public interface DataProvider<T> {

        /** 从指定的{@code page}取数据 */
        Observable<Result<Page<T>>> fetchPage(int page);

        /** 第一页没有数据时调用, 如果有必要, 在这里清空数据 */
        void onRefreshStart();

        /** 数据已更新 */
        void onItemsInserted(List<T> items, int positionStart, int itemCount);

        /** 更新数据失败 */
        void onDataError();

        /** 没有更多数据 */
        void onNoMore();
    }

    /**
     * Next page to fetch: refresh resets it to 1, onPageLoaded moves it forward, and setPage can
     * set it directly.
     */
    private int page;

    private int pageSize;

    /**
     * While this is null, refresh and loadMore return early and every callback is skipped.
     */
    private DataProvider<T> listener;

    /**
     * Set when a request starts and cleared in doOnNext or doOnError, so a second refresh or
     * loadMore is ignored while one is running.
     */
    private boolean loading;

    private boolean ended;

    private List<T> items;

    public PagedList(DataProvider<T> listener) {
        this.listener = listener;
        items = new ArrayList<>();

        page = 1;
        pageSize = 20;

        loading = false;
        ended = false;
    }

    @SuppressLint("CheckResult")
    public void refresh() {
        if (loading) return;
        if (listener == null) return;

        setLoading(true);
        page = 1;
        // Items are kept until the first page arrives, and are cleared only when it does.
        ended = false;

        // onRefreshDone runs in doOnNext, ahead of the subscriber, so the old items are cleared
        // just before page one is appended.
        listener
                .fetchPage(page)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())

                .doOnNext(page -> onRefreshDone(page))
                .doOnError(throwable -> onRefreshError(throwable))

                .subscribe(page -> onPageLoaded(page), throwable -> onRefreshFailed(throwable));
    }


    /** 加载下一页 */
    @SuppressLint("CheckResult")
    public void loadMore() {
        if (ended) return;
        if (loading) return;
        if (listener == null) return;

        setLoading(true);

        // Fetches the page that onPageLoaded moved forward to; the new items are appended, not
        // swapped in.
        listener.fetchPage(page)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())

                .doOnNext(page -> onLoadMoreDone(page))
                .doOnError(throwable -> onLoadMoreError(throwable))

                .subscribe(page -> onPageLoaded(page), throwable -> onLoadMoreFailed(throwable));
    }


    public T getItem(int pos) {
        return items.get(pos);
    }

    public List<T> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    /**
     * false lets loadMore fetch again after the end was reached; true turns loadMore into a no-op
     * until the next refresh.
     */
    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public boolean isEnded() {
        return ended;
    }

    public int getSize() {
        return items.size();
    }

    public void setListener(DataProvider<T> listener) {
        this.listener = listener;
    }

    /**
     * 设置当前页, 谨慎使用!!! <br>
     * 下一次{@linkplain #loadMore()}将从该页加载.
     * */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * this.page is the counter and page is the loaded Page. With pageSize 20, a 20-item result on
     * page 1 moves the counter to 2 and keeps ended false. A 0-item result on page 1 clears the
     * items, calls onRefreshStart, sets ended and calls onNoMore.
     */
    private void onPageLoaded(Page<T> page) {

        pageSize = page.getPageSize();

        List<T> result = page.getList();
        if (result == null) {
            result = new ArrayList<>();
        }

        boolean endOfPage = true;

        if (result == null || result.isEmpty()) {
            if (this.page == 1) { //如果是第一页, 则清空数据
                items.clear();
                if (listener != null) {
                    listener.onRefreshStart();
                }
            }
            endOfPage = true;
        }

        //数据量达到每页的数量, 则认为还有下一页
        if (result.size() >= pageSize) {
            this.page += 1;
            endOfPage = false;
        }

        ended = endOfPage;

        items.addAll(result);
        // positionStart is the old size: 40 held plus 5 new gives 45, so the insert starts at 40
        // with count 5.
        if (listener != null) {
            listener.onItemsInserted(result, items.size() - result.size(), result.size());
        }

        if (ended && listener != null) {
            listener.onNoMore();
        }
    }

    /**
     * Appends without changing page or ended; result must not be null, since addAll is called on
     * it.
     */
    public void addItems(List<T> result) {
        items.addAll(result);
        if (listener != null) {
            listener.onItemsInserted(result, items.size() - result.size(), result.size());
        }
    }

    /**
     * Removes the first element equal to item; the listener is not told of the removal.
     */
    public void removeItem(T item) {
        if (items != null) {
            if (!items.isEmpty()) {
                items.remove(item);
            }
        }
    }

    /**
     * Positions at or above the size return null instead of throwing; the position must not be
     * negative.
     */
    public T getItemAt(int position) {
        if (items != null) {
            if (position < items.size()) {
                return items.get(position);
            }
        }
        return null;
    }


    public T removeItemAt(int position) {
        if (items != null) {
            if (position < items.size()) {
                return items.remove(position);
            }
        }
        return null;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void onRefreshDone(Page<T> result) {
        setLoading(false);
        items.clear();
    }

    private void onRefreshError(Throwable throwable) {
        setLoading(false);
    }

    /**
     * doOnError has already cleared loading by now, so the listener can start a new request from
     * onDataError.
     */
    private void onRefreshFailed(Throwable throwable) {
        if (listener != null) {
            listener.onDataError();
        }
    }

    private void onLoadMoreDone(Page<T> result) {
        setLoading(false);
    }

    private void onLoadMoreError(Throwable throwable) {
        setLoading(false);
    }

    private void onLoadMoreFailed(Throwable throwable) {
        if (listener != null) {
            listener.onDataError();
        }
    }
}
