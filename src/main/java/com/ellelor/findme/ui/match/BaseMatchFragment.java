/*
 * Base for paged match lists shown in a snapping RecyclerView inside a SmartRefreshLayout;
 * subclasses supply the page source, item layout, messages and click handling. onCreate builds the
 * snap, scale and animator helpers, the LifecyclePagedList, and an adapter over the paged list's
 * items. onCreateView binds the views and wires them to those objects, and onActivityCreated
 * subscribes to MatchEvent and starts a refresh. Pull-to-refresh and load-more call the subclass's
 * loadData, and the paged list reports back through pagingCallback, which updates the adapter, the
 * refresh state and the error view. A MatchEvent can mark the list stale, so that the next onEnter
 * refreshes it.
 */
package com.ellelor.findme.ui.match;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ellelor.findme.R;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.model.PageC;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.data.LifecyclePagedList;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.animation.ScaleItemAnimator;
import com.ellelor.findme.ui.fragment.NavigableFragment;
import com.ellelor.findme.ui.uihelper.CenterSnapHelper;
import com.ellelor.findme.ui.uihelper.ItemScaleHelper;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.MatchViewHolder;
import com.netease.nim.uikit.RxBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.List;

public abstract class BaseMatchFragment extends NavigableFragment implements CenterSnapHelper.OnSnapListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.match_title)
    TextView mMatchTitle;
    @BindView(R.id.match_num)
    TextView mMatchNum;
    @BindView(R.id.split_view)
    FrameLayout mSplitView;
    @BindView(R.id.match_invite)
    TextView mMatchInvite;
    @BindView(R.id.match_bottom_layout)
    LinearLayout mBottomView;
    @BindView(R.id.data_view)
    LinearLayout mDataView;
    @BindView(R.id.empty_icon)
    ImageView mEmptyIcon;
    @BindView(R.id.error_text)
    TextView mErrorText;
    @BindView(R.id.error_button)
    TextView mErrorButton;
    @BindView(R.id.error_view)
    LinearLayout mErrorView;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which clears the
     * bound view fields.
     */
    private Unbinder unbinder;
    private CenterSnapHelper uiHelper;
    private ItemScaleHelper listHelper;
    private ScaleItemAnimator itemHelper;
    /**
     * Reads the paged list's item list, so changes from paging reach the screen only through
     * notifyRange.
     */
    protected MultiTypeAdapter<MatchItem> adapter;
    protected LifecyclePagedList<MatchItem> paginator;
    /**
     * Set by markStale and consumed by refreshIfNeeded on the next onEnter.
     */
    protected boolean needsReload;
    /**
     * The single MatchEvent subscription; it is replaced in subscribeEvents and disposed in
     * onDestroy.
     */
    private Disposable eventDisposable;
    /**
     * Turns paged-list results into UI state; every outcome except onTotalCount and onNoMore also
     * ends any running refresh or load-more animation.
     */
    private LifecyclePagedList.LifecycleDataProvider<MatchItem> pagingCallback = new LifecyclePagedList.LifecycleDataProvider<MatchItem>() {
        @Override
        public Observable<Result<PageC<MatchItem>>> fetchPage(int page) {
            return BaseMatchFragment.this.fetchPage(page);
        }

        @Override
        public void onClearData() {
            // An empty result shows the empty message without the error button.
            finishRefreshing();
            BaseMatchFragment.this.showErrorState();
        }

        @Override
        public void onItemsInserted(List<MatchItem> items, int offset, int count) {
            BaseMatchFragment.this.notifyRange(offset, count);
            finishRefreshing();
        }


        @Override
        public void onDataError() {
            finishRefreshing();
            // A failed load shows the error message together with the error button, which reloads
            // through onErrorClicked.
            BaseMatchFragment.this.showNetworkError();
        }

        @Override
        public void onTotalCount(int totalCount) {
            mBottomView.setVisibility(View.VISIBLE);
            // The bottom bar is made visible first, then the total count goes to the subclass
            // through onPageFailed.
            BaseMatchFragment.this.onPageFailed(totalCount);
        }

        @Override
        public void onNoMore() {
            mRefreshLayout.setNoMoreData(true);
        }

        // Closes whichever of refresh and load-more is active, with no delay, so one callback can
        // end either.
        private void finishRefreshing() {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.finishRefresh(0);
            }

            if (mRefreshLayout.isLoading()) {
                mRefreshLayout.finishLoadMore(0);
            }
        }
    };

    /**
     * Every feed type maps to the match_item layout; each holder gets the subclass's getItemLayout
     * value and forwards clicks, with the item index, to onItemClicked.
     */
    private ViewHolderFactory<MatchItem> itemFactory = new ViewHolderFactory<MatchItem>() {
        @Override
        public int getViewType(int feedType) {
            return R.layout.match_item;
        }

        @Override
        public BaseViewHolder<MatchItem> createViewHolder(int viewType, View view) {
            MatchViewHolder holder = new MatchViewHolder(view, getItemLayout());
            holder.setListener((view1, index) -> onItemClicked(view1, index));
            return holder;
        }
    };


    protected abstract void initView(View view);

    protected abstract void onItemClicked(View view, int index);

    /**
     * Called with true from pull-to-refresh, and with false from load-more and the error button.
     */
    protected abstract void loadData(boolean refresh);

    protected abstract void onPageFailed(int totalCount);

    protected abstract Observable<Result<PageC<MatchItem>>> fetchPage(int page);

    protected abstract int getItemLayout();

    protected abstract String getEmptyMessage();

    protected abstract String getErrorMessage();

    private void onMatchEvent(MatchEvent event) {
        markStale();
    }

    protected void showErrorState() {
        mDataView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorText.setText(getEmptyMessage());
        mErrorButton.setVisibility(View.GONE);
        mRefreshLayout.setNoMoreData(true);
    }

    protected void showNetworkError() {
        mDataView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorText.setText(getErrorMessage());
        mErrorButton.setVisibility(View.VISIBLE);
        mRefreshLayout.setNoMoreData(true);
    }

    protected void refreshIfNeeded() {
        if (needsReload) {
            mDataView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
            // autoRefresh fires onRefresh, which clears the no-more flag and calls loadData(true).
            mRefreshLayout.autoRefresh();
            needsReload = false;
        }
    }

    protected void markStale() {
        // Marks for reload only when the guard forbids leaving or the fragment is not resumed; a
        // resumed fragment that may be left keeps its current data.
        if (!isLeaveAllowed() || !isResumed()) {
            this.needsReload = true;
        }
    }


    private static boolean isRefreshEvent(MatchEvent event) {
        // Only events of types 1 and 4 pass; all others are dropped before onMatchEvent.
        return event.getType() == 1 || event.getType() == 4;
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadData(false);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Clears a no-more state left by an earlier last page or error, so load-more works again
        // after the refresh.
        mRefreshLayout.setNoMoreData(false);
        loadData(true);
    }

    private void setupRecycler() {
        mRefreshLayout.setOnRefreshListener(this::onRefresh);
        mRefreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // All three helpers share the snap helper from onCreate, so onCreate must have run before
        // the view is set up.
        uiHelper.attachToRecyclerView(mRecyclerView);
        listHelper.attach(mRecyclerView);
        itemHelper.setRecyclerView(mRecyclerView);
        // Holders leaving the screen are released through recycleHolder.
        mRecyclerView.setRecyclerListener(this::recycleHolder);
        mRecyclerView.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    private void subscribeEvents() {
        // Lives until this fragment's onDestroy or the activity's DESTROY. Bus errors go to an empty
        // consumer, so they are ignored rather than thrown.
        if (eventDisposable != null) {
            // Disposing first keeps at most one subscription if the activity is created again.
            eventDisposable.dispose();
        }
        eventDisposable = RxBus.get().toObservable(MatchEvent.class)
                .compose(this.bindUntilActivityEvent(ActivityEvent.DESTROY))
                .filter(BaseMatchFragment::isRefreshEvent)
                .subscribe(this::onMatchEvent, Functions.emptyConsumer());
    }

    private void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof MatchViewHolder) {
            ((MatchViewHolder) holder).release();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // A list marked stale while the fragment was away is refreshed when the fragment is
        // entered again.
        refreshIfNeeded();
    }

    @Override
    public void onLastItemReached() {

    }

    @Override
    public void onSnapPositionChanged(int position) {

    }

    protected void notifyRange(int offset, int count) {
        // Offset 0 means a first page, which redraws the whole adapter instead of inserting. Otherwise
        // count rows are appended: offset 20 and count 10 inserts rows 20 to 29.
        if (offset > 0) {
            adapter.notifyItemRangeInserted(offset, count);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSnapViewChanged(RecyclerView.ViewHolder preViewHolder, RecyclerView.ViewHolder snapViewHolder) {
        // The holder leaving the snap position is released, and the newly snapped one has its
        // animation stopped.
        if (preViewHolder instanceof MatchViewHolder) {
            ((MatchViewHolder) preViewHolder).release();
        }

        if (snapViewHolder instanceof MatchViewHolder) {
            ((MatchViewHolder) snapViewHolder).stopAnimation();
        }
    }

    @OnClick(R.id.error_button)
    void onErrorClicked(){
        // Unlike a refresh, this reloads through loadData(false) after restoring the data view and
        // clearing the no-more flag.
        mDataView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mRefreshLayout.setNoMoreData(false);
        loadData(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subscription comes before autoRefresh; autoRefresh goes through onRefresh, so the
        // first load is a refresh.
        subscribeEvents();
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so they persist across view recreation
        // and are ready for setupRecycler.
        uiHelper = new CenterSnapHelper(this);
        listHelper = new ItemScaleHelper(uiHelper);
        itemHelper = new ScaleItemAnimator(uiHelper);
        paginator = new LifecyclePagedList<>(pagingCallback, this);
        // The adapter wraps the paged list's item list, so the paged list must exist first.
        adapter = new MultiTypeAdapter<>(getActivity(), paginator.getItems(), itemFactory);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match, container, false);
        // Binding must come before initView and setupRecycler, which use the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        initView(rootView);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops MatchEvent handling when the fragment itself is destroyed, even if the activity
        // lives on.
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field; the helpers, paged list and adapter created in onCreate
        // remain.
        unbinder.unbind();
    }
}
