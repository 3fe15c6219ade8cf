/*
 * Base class for fragments that show a paged list of ProfessItem with pull-to-refresh and
 * load-more. onCreateView inflates the layout and wires both gestures, and onActivityCreated
 * creates the adapter and asks the subclass's loadPage for page 1. pageIndex and loadingMore are
 * the shared paging state. The refresh indicators are stopped only by onDataLoaded or
 * finishLoading, so the subclass reports every request's result through one of them.
 */
package com.ellelor.findme.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellelor.findme.R;
import com.ellelor.findme.model.Page;
import com.ellelor.findme.model.ProfessItem;
import com.ellelor.findme.ui.adapter.ProfessAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public abstract class ActionFragment extends NavigableFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * One-based number of the page most recently requested; reset to 1 by a refresh or by
     * onActivityCreated.
     */
    private int pageIndex = 1;
    /**
     * True only between onLoadMore and the result of its request, so finishLoading knows whether
     * there is an increment to undo.
     */
    private boolean loadingMore;
    protected ProfessAdapter adapter;

    protected void bindViews(View cView) {
        refreshLayout = cView.findViewById(R.id.swipe_refresh);
        recyclerView = cView.findViewById(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
    }

    private void onRefresh(RefreshLayout refreshlayout) {
        clearAdapterData();
        pageIndex = 1;
        loadingMore = false;
        // Re-enables load-more, which a short page may have switched off during the earlier round
        // of loading.
        refreshLayout.setNoMoreData(false);
        loadPage(pageIndex);
    }

    /**
     * pageIndex is advanced before the request is made and is stepped back if the request fails.
     */
    private void onLoadMore(RefreshLayout refreshlayout) {
        ++pageIndex;
        loadingMore = true;
        loadPage(pageIndex);
    }

    /**
     * Implementations fetch the given one-based page and must end by calling onDataLoaded on
     * success or finishLoading on failure, or the refresh indicators keep spinning.
     */
    public abstract void loadPage(int pageIndex);

    protected void onDataLoaded(Page<ProfessItem> page) {
        loadingMore = false;
        // A short or missing page ends paging: with a pageSize of 20, a page of 12 items disables
        // load-more, while a full page of 20 leaves it enabled.
        if (page.getList() == null || page.getList().size() < page.getPageSize()) {
            refreshLayout.setNoMoreData(true);
        }
        // The first load hands the list to the adapter; later pages are appended. After a refresh
        // the old list is emptied but kept, so page 1 is appended to an empty list.
        if (adapter.getItems() == null) {
            adapter.setItems(page.getList());
        } else {
            adapter.appendItems(page.getList());
        }
        // Both are finished because either gesture may have started this request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProfessAdapter();
        recyclerView.setAdapter(adapter);

    }

    protected void finishLoading() {
        // After a failed load-more, for example from page 3, pageIndex goes back to 2 so the next
        // load-more asks for page 3 again; a failed refresh has nothing to undo.
        if (loadingMore) {
            --pageIndex;
            loadingMore = false;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onLeave() {

    }

    private void clearAdapterData() {
        if (adapter.getItems() != null) {
            adapter.getItems().clear();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadPage, because onDataLoaded reads it; the views it
        // attaches to were bound earlier in onCreateView.
        setupRecyclerView();
        pageIndex = 1;
        loadingMore = false;
        loadPage(pageIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profess, container, false);
        bindViews(rootView);
        return rootView;
    }
}
