/*
 * Shows a paged, pull-to-refresh list in a RecyclerView, with an error view that takes the list's
 * place on empty or failed loads. A caller supplies a DataSource through setSource, which builds
 * the PagedList, the adapter and the grid layout; the refresh callbacks and the adapter use these,
 * so setSource comes first. The PagedList is given this view as its DataProvider, so fetchPage,
 * onRefreshStart, onItemsInserted, onDataError and onNoMore are its callbacks here. Refresh and
 * load-more gestures from the SmartRefreshLayout call into the PagedList. reload resets the
 * refresh layout and shows the list again; the error view's button calls it.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.data.PagedList;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.util.SpaceItemDecoration;
import com.ellelor.findme.model.Page;
import com.ellelor.findme.model.Result;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.util.List;

/**
 * 分页view，功能：分页网络请求、自动变换网络加载与错误处理
 */

public class PageListView<T> extends FrameLayout implements PagedList.DataProvider<T>,
        OnLoadMoreListener, OnRefreshListener {

    /**
     * Created in setupList and null until setSource has been called.
     */
    private PagedList<T> pageLoader;

    private PageAdapter adapter;
    private DataSource<T> source;

    private View listParent;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout errorView;
    private TextView errorText;

    public PageListView(@NonNull Context context) {
        this(context, null);
    }

    public PageListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_list_layout, this, true);
        listParent = findViewById(R.id.list_parent);
        refreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        errorView = findViewById(R.id.err_view);
        errorText = findViewById(R.id.error_text);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        findViewById(R.id.error_button).setOnClickListener(v -> onErrorRetryClick(v));
    }

    private void onErrorRetryClick(View v) {
        reload();
    }

    /**
     * Builds a new loader and adapter for the current source. The grid's column count comes from
     * source.getSpanCount, which is 1 unless a subclass overrides it.
     */
    private void setupList() {
        pageLoader = new PagedList<>(this);
        adapter = new PageAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), source.getSpanCount()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Ends a running refresh or load-more animation at once (0 ms delay), so every data callback
     * can call this whichever gesture started the load.
     */
    private void finishLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(0);
        }

        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(0);
        }
    }

    @Override
    public Observable<Result<Page<T>>> fetchPage(int page) {
        return source.fetchPage(page);
    }

    @Override
    public void onRefreshStart() {
        finishLoading();
        refreshLayout.setNoMoreData(true);
        errorText.setText(source.getEmptyMessage());
        listParent.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    @Override
    public void onItemsInserted(List pageItems, int positionStart, int itemCount) {
        // A batch starting at 0 replaces the list, so the whole adapter is redrawn. Later batches
        // pass their range to adapter.notifyItemRangeInserted.
        if (positionStart > 0) {
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        } else {
            adapter.notifyDataSetChanged();
        }
        finishLoading();
    }

    @Override
    public void onDataError() {
        finishLoading();
        refreshLayout.setNoMoreData(true);
        errorText.setText(source.getNetErrorMessage());
        listParent.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    @Override
    public void onNoMore() {
        refreshLayout.setNoMoreData(true);
    }

    /**
     * Turns load-more back on and starts a refresh through the layout, which calls onRefresh. It
     * also puts the list back in place of the error view. reload is the only method in this view
     * that makes the list visible.
     */
    public void reload() {
        refreshLayout.setNoMoreData(false);
        refreshLayout.autoRefresh();
        listParent.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Returns early once the loader reports it has ended, so a load-more gesture after the
        // last page starts no fetch.
        if (pageLoader.isEnded()) return;
        pageLoader.loadMore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageLoader.refresh();
    }

    /**
     * Each call rebuilds the loader and adapter for the new source, so items loaded from the
     * previous source are no longer shown.
     */
    public void setSource(DataSource<T> source) {
        this.source = source;
        setupList();
    }

    class PageAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Zero while the loader has no item list.
            return pageLoader.getItems() == null ? 0 : pageLoader.getItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            return source.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder only returns holders made by
            // source.createViewHolder.
            bindViewHolder((BaseViewHolder<T>) holder, position);
        }

        public void bindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
            holder.bindItem(position, pageLoader.getItems().get(position));
        }

        /**
         * viewType 即条目的布局资源 id
         */
        @NonNull
        public BaseViewHolder<T> createItemHolder(@NonNull ViewGroup parent, int viewType) {
            // A viewType of 0 cannot name a layout, so it is rejected before inflate is tried.
            if (viewType == 0)
                throw new NullPointerException("base item viewType must not 0");

            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(getContext()).inflate(viewType, parent, false);

            return source.createViewHolder(view);
        }
    }

    /**
     * Subclasses supply pages, holders and view types. getItemViewType must return a layout
     * resource id, because createItemHolder inflates it. The span count and both messages have
     * defaults, and the messages are read from the app context.
     */
    public static abstract class DataSource<T> {

        public abstract Observable<Result<Page<T>>> fetchPage(int pageIndex);

        public abstract BaseViewHolder<T> createViewHolder(View view);

        public abstract int getItemViewType(int position);

        public int getSpanCount() {
            return 1;
        }

        public String getNetErrorMessage() {
            return AppSession.getAppContext().getString(R.string.net_broken);
        }

        public String getEmptyMessage() {
            return AppSession.getAppContext().getString(R.string.empty_data);
        }

    }

}
