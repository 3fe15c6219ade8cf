/*
 * Shows a paged list of DynamicItem, either the current user's followed feed when isSelf is set or
 * another user's posts, with pull-to-refresh and load-more. setUserInfo must run before
 * onCreateView, because bindViews reads isSelf and userId. Loading flows refresh, then
 * loadCurrentPage, then requestPage, then loadPage, and ends in onPageLoaded or an error handler,
 * each of which calls finishLoading. RxBus events for comments, posts and matches change the
 * adapter in place. The loaded items collect in dynamicPage, which backs the adapter.
 */
package com.ellelor.findme.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellelor.findme.R;
import com.ellelor.findme.event.CommentEvent;
import com.ellelor.findme.event.DynamicEvent;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.DynamicItem;
import com.ellelor.findme.model.Page;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.DynamicApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.adapter.DynamicAdapter;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.List;

public class VideoFragment extends NavigableFragment {

    /**
     * Chooses the request in loadPage and whether pull-to-refresh is enabled.
     */
    private boolean isSelf;
    private DynamicAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Holds every item loaded since the last clearData; null until the first non-empty page
     * arrives.
     */
    private Page<DynamicItem> dynamicPage;
    private String userId;

    /**
     * Number of the next page to request; appendPage advances it only after a non-empty page.
     */
    private int pageIndex = 1;
    /**
     * True from requestPage until finishLoading, so a second request is dropped while one is in
     * flight.
     */
    private boolean loading = false;
    /**
     * Set by appendPage on a short page or by handleEmptyPage on an empty later page.
     */
    private boolean isLastPage = false;

    private void setupViews(View cView) {
        bindViews(cView);
        focusTopDivider(cView);
    }

    private void focusTopDivider(View cView){
        final View topDivider = cView.findViewById(R.id.top_divider);
        topDivider.setFocusable(true);
        topDivider.setFocusableInTouchMode(true);
        topDivider.requestFocus();
    }

    private void bindViews(View cView) {
        refreshLayout = cView.findViewById(R.id.swipe_refresh);
        recyclerView = cView.findViewById(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
        if (!isSelf) {
            // Another user's list offers load-more only, though onActivityCreated still loads it
            // through refresh().
            refreshLayout.setEnableRefresh(false);
        }
        // The adapter is created once per fragment, so its items and praise settings carry over
        // when the view is recreated.
        if (adapter == null) {
            adapter = new DynamicAdapter(getContext());
            adapter.setHeaderCount(0);
            UserInfo userInfo = LoginSession.getCurrentUser();
            if (userInfo == null) {
                adapter.setPraiseEnabled(false);
                adapter.setHideLastDivider(true);
            } else {
                if (!TextUtils.isEmpty(userId) && !isSelf && userId.equals(userInfo.getUserId())) {
                    adapter.setPraiseEnabled(true);
                } else {
                    adapter.setPraiseEnabled(false);
                }
                if (!isSelf) {
                    adapter.setHideLastDivider(false);
                } else {
                    adapter.setHideLastDivider(true);
                }
            }
        }
        // The RecyclerView is new on each view creation, so it always needs a fresh layout
        // manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    private void subscribeEvents() {
        // These streams end when this fragment's onDestroy emits DESTROY, so this runs once, from
        // onCreate.
        RxBus.get().toObservable(CommentEvent.class)
                .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
                .subscribe(commentEvent -> onCommentEvent(commentEvent), throwable -> logCommentError(throwable));
        RxBus.get().toObservable(DynamicEvent.class)
                .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
                .subscribe(dynamicEvent -> onDynamicEvent(dynamicEvent), throwable -> logDynamicError(throwable));
        RxBus.get().toObservable(MatchEvent.class)
                .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
                .subscribe(matchEvent -> onMatchEvent(matchEvent), throwable -> logMatchError(throwable));
    }

    private void onCommentEvent(CommentEvent commentEvent) {
        // Updates the count on the item whose ID matches the event.
        adapter.updateCommentCount(commentEvent.getId(), commentEvent.getCount());
    }

    // Type 0 adds an item, type 1 removes one
    private void onDynamicEvent(DynamicEvent dynamicEvent) {
        if (dynamicEvent.getType() == 0) {
            adapter.addItem(dynamicEvent.getItem());
            // Adding the first item to an empty list switches the header state off.
            if (adapter.getDataCount() == 1) {
                updateHeader(1);
            }
        } else if (dynamicEvent.getType() == 1) {
            removeDynamic(dynamicEvent.getItem().getId());
            if (adapter.getDataCount() == 0) {
                updateHeader(0);
            }
        }
    }

    private void onMatchEvent(MatchEvent matchEvent) {
        // Only events of type 1 or 4, and only while the list is empty, trigger a reload.
        if (adapter.getDataCount() == 0) {
            if (matchEvent.getType() == 1 || matchEvent.getType() == 4) {
                refresh();
            }
        }
    }

    // Shows the empty-list header when there is no data
    protected void updateHeader(int validCount) {
        // For example, validCount 0 passes the empty-list layout ID and any other count passes 0.
        int layout = validCount == 0 ? R.layout.dynamic_head_item : 0;
        adapter.setHeaderCount(layout);
        adapter.notifyDataSetChanged();
    }

    public void removeDynamic(String dynamicId) {
        if (TextUtils.isEmpty(dynamicId)) {
            return;
        }
        List<DynamicItem> datas = adapter.getItems();
        if (datas == null) {
            return;
        }
        // Only the first item with a matching ID is removed; the loop stops because the later
        // indices have shifted.
        for (int i = 0; i < datas.size(); ++i) {
            if (datas.get(i).getId().equals(dynamicId)) {
                datas.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    public void setUserInfo(String userId, boolean isSelf) {
        this.userId = userId;
        this.isSelf = isSelf;
    }

    public void clearData() {
        if (dynamicPage != null) {
            dynamicPage.getList().clear();
        }
        // Dropping dynamicPage makes the next appendPage adopt the incoming page as the new
        // collection.
        dynamicPage = null;
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    public void loadPage(int pageIndex) {
        UserInfo userInfo = LoginSession.getCurrentUser();
        // With no logged-in user, the indicators are stopped and no request is made.
        if (userInfo == null) {
            finishLoading();
            return;
        }
        // The followed feed uses only the current user's ID; another user's posts are fetched with
        // both IDs.
        if (isSelf) {
            DataProvider.getService(DynamicApi.class)
                    .getConcernDynamics(userInfo.getUserId(), pageIndex)
                    .compose(RxUtils.ioToMainTransformer())
                    .compose(RxUtils.resultTransformer())
                    .subscribe(page -> onPageLoaded(page), throwable -> onSelfLoadError(throwable));
        } else {
            DataProvider.getService(DynamicApi.class)
                    .getUserDynamics(userInfo.getUserId(), userId, pageIndex)
                    .compose(RxUtils.ioToMainTransformer())
                    .compose(RxUtils.resultTransformer())
                    .subscribe(page -> onPageLoaded(page), throwable -> onOtherLoadError(throwable));
        }
    }

    private void onPageLoaded(Page<DynamicItem> page) {
        finishLoading();
        // A null page, a null list and an empty list are handled alike.
        if (page == null || page.getList() == null || page.getList().isEmpty()) {
            handleEmptyPage();
        } else {
            appendPage(page);
        }
        // Either appendPage or handleEmptyPage may have set the flag during this result.
        if (isLastPage) {
            refreshLayout.setLoadmoreFinished(true);
        }
    }

    private void appendPage(Page<DynamicItem> page) {
        updateHeader(1);
        // With a pageSize of 10, a page of 7 items marks the last page; pageIndex then moves from,
        // for example, 1 to 2.
        this.isLastPage = page.getList().size() < page.getPageSize();
        ++pageIndex;
        if (dynamicPage == null) {
            dynamicPage = page;
        } else {
            // Later pages are appended to the first page's list, and the most recent pageSize is
            // kept.
            dynamicPage.setPageSize(page.getPageSize());
            for (DynamicItem item : page.getList()) {
                dynamicPage.getList().add(item);
            }
        }
        adapter.setItems(dynamicPage.getList());
        adapter.notifyDataSetChanged();
    }

    private void handleEmptyPage() {
        // An empty first page clears the list and shows the empty header; an empty later page only
        // ends paging.
        if (pageIndex == 1) {
            clearData();
            updateHeader(0);
        } else {
            this.isLastPage = true;
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        refresh();
    }

    public void refresh() {
        // Clears the flag so that a still-pending earlier request cannot make requestPage drop
        // this refresh.
        loading = false;
        // Offline, the current items are kept, load-more is disabled and the indicators are
        // stopped.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            refreshLayout.setNoMoreData(true);
            finishLoading();
        } else {
            // The data is cleared and pageIndex reset before the request, so page 1 replaces the
            // old items instead of being appended.
            clearData();
            pageIndex = 1;
            refreshLayout.setNoMoreData(false);
            loadCurrentPage();
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // No increment is needed here: pageIndex was already advanced by the last successful page.
        loadCurrentPage();
    }

    public void finishLoading() {
        loading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    public void loadCurrentPage() {
        requestPage(pageIndex);
    }

    // Ignores the request while another page is loading
    private void requestPage(int pageNo) {
        // For example, two quick load-more gestures while page 2 is in flight produce one request
        // for page 2.
        if (!loading) {
            loading = true;
            loadPage(pageNo);
        }
    }

    private void stopLoading() {
        finishLoading();
    }

    /**
     * pageIndex is not advanced on failure, so the next load-more retries the same page.
     */
    private void onOtherLoadError(Throwable throwable) {
        stopLoading();
    }

    private void onSelfLoadError(Throwable throwable) {
        stopLoading();
    }

    /**
     * A bus error logs only the throwable's message.
     */
    private static void logCommentError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    private static void logDynamicError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    private static void logMatchError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after onCreateView, because refresh uses refreshLayout and the adapter.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dynamic_list_layout, container, false);
        setupViews(rootView);
        return rootView;
    }
}
