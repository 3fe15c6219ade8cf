/*
 * Keeps a growing list of items loaded page by page through a LifecycleDataProvider, and binds
 * every request to the given activity lifecycle. refresh starts again at page one, and loadMore
 * fetches the page held in the page field. Both send each delivered page to onPageLoaded, which
 * appends the items, moves the counter forward and decides whether the end was reached. The
 * loading flag blocks a second request while one runs, and ended stops loadMore after a short
 * page.
 */
package com.ellelor.findme.repo.data;

import android.annotation.SuppressLint;

import com.ellelor.findme.model.PageC;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.util.RxUtils;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class LifecyclePagedList<T> {

    public interface LifecycleDataProvider<T> {

        /** 从指定的{@code page}取数据 */
        Observable<Result<PageC<T>>> fetchPage(int page);

        /** 如果有必要, 在这里清空数据 */
        void onClearData();

        /** 数据已更新 */
        void onItemsInserted(List<T> items, int positionStart, int itemCount);

        /** 更新数据失败 */
        void onDataError();

        /** 数据总数 */
        void onTotalCount(int count);

        /** 没有更多数据 */
        void onNoMore();
    }

    /** 工作于指定的生命周期内 */
    private LifecycleProvider<ActivityEvent> lifecycle;

    /**
     * The constructor rejects null here, so later calls need no null check.
     */
    private LifecycleDataProvider<T> dataProvider;

    /**
     * Next page to request, starting at 1; only onPageLoaded moves it forward, and only after a
     * full page.
     */
    private int page;

    /**
     * Replaced by the server's page size on every load, so 20 applies only until the first page
     * arrives.
     */
    private int pageSize;

    private boolean loading;

    private boolean ended;

    private List<T> items;

    /**
     * A null dataProvider throws NullPointerException here; the lifecycle is used by every fetch
     * through bindToLifecycle.
     */
    public LifecyclePagedList(LifecycleDataProvider<T> dataProvider, LifecycleProvider<ActivityEvent> lifecycle) {
        if (dataProvider == null) {
            throw new NullPointerException("OnDataProvider must not null");
        }
        this.dataProvider = dataProvider;
        this.lifecycle = lifecycle;
        items = new ArrayList<>();

        page = 1;
        pageSize = 20;

        loading = false;
        ended = false;
    }

    @SuppressLint("CheckResult")
    public void refresh() {
        if (loading) return;

        setLoading(true);
        page = 1;
        // Items are kept until the first page arrives, and are cleared only when it does.
        ended = false;

        // doOnNext runs before the subscriber's onNext, so onRefreshDone clears the old items just
        // before onPageLoaded appends page one; on failure, doOnError clears loading before the
        // subscriber reports onDataError.
        dataProvider
                .fetchPage(page)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .compose(lifecycle.bindToLifecycle())

                .doOnNext(page -> onRefreshDone(page))
                .doOnError(throwable -> onRefreshError(throwable))

                .subscribe(page -> onPageLoaded(page), throwable -> onRefreshFailed(throwable));
    }


    /** 加载下一页 */
    @SuppressLint("CheckResult")
    public void loadMore() {
        if (ended) return;
        if (loading) return;

        setLoading(true);

        // Requests this.page, which onPageLoaded already moved forward after the last full page,
        // and appends to the existing items instead of clearing them.
        dataProvider.fetchPage(page)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .compose(lifecycle.bindToLifecycle())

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

    /**
     * The parameter page is the loaded PageC, while this.page is the paging counter. With pageSize
     * 20, a 20-item page moves this.page from 2 to 3 and leaves ended false; a 7-item page leaves
     * it at 2, sets ended and calls onNoMore.
     */
    private void onPageLoaded(PageC<T> page) {

        pageSize = page.getPageSize();

        List<T> result = page.getList();
        if (result == null) {
            result = new ArrayList<>();
        }

        boolean endOfPage = true;

        if (result == null || result.isEmpty()) {
            if (this.page == 1) { //如果是第一页, 则清空数据
                items.clear();
                dataProvider.onClearData();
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
        dataProvider.onTotalCount(page.getCount());
        // positionStart is the size before this page: with 20 items held and 7 added the size is
        // 27, so the insert starts at 20 with count 7.
        dataProvider.onItemsInserted(result, items.size() - result.size(), result.size());

        if (ended) {
            dataProvider.onNoMore();
        }
    }

    /**
     * Positions at or above the size return null instead of throwing; the position must not be
     * negative.
     */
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

    /**
     * Because the clear happens here, a failed refresh leaves the old items in place.
     */
    private void onRefreshDone(PageC<T> result) {
        setLoading(false);
        items.clear();
    }

    private void onRefreshError(Throwable throwable) {
        setLoading(false);
    }

    private void onRefreshFailed(Throwable throwable) {
        dataProvider.onDataError();
    }

    private void onLoadMoreDone(PageC<T> result) {
        setLoading(false);
    }

    private void onLoadMoreError(Throwable throwable) {
        setLoading(false);
    }

    private void onLoadMoreFailed(Throwable throwable) {
        dataProvider.onDataError();
    }

    public int getSize() {
        return items.size();
    }

}
