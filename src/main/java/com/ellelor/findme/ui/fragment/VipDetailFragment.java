/*
 * Shows the privilege list for one VIP level, using the privileges held by VipPrivilegeCache.
 * onCreateView reads the level from the "vip" argument and inflates the layout; onActivityCreated
 * then fills the list, or shows the error text when the cache has no entries.
 */
package com.ellelor.findme.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellelor.findme.R;
import com.ellelor.findme.model.VipPrivilegeInfo;
import com.ellelor.findme.repo.cache.VipPrivilegeCache;
import com.ellelor.findme.ui.adapter.VipDetailAdapter;

import java.util.List;

public class VipDetailFragment extends NavigableFragment {

    /**
     * Index into the cached list; it stays 0 when no arguments are given, and Bundle.getInt also
     * yields 0 when the key is missing.
     */
    private int vipLevel;

    @SuppressLint("ObsoleteSdkInt")
    protected void loadPrivileges()
    {
        ViewGroup parent = (ViewGroup) this.getView();

        // Before onCreateView has returned a view there is nothing to fill.
        if (parent == null) return;

        // The root inflated in onCreateView already holds the list and the error text.
        View layout = parent;

        TextView errText = layout.findViewById(R.id.err_txt);
        PullToRefreshListView listView = layout.findViewById(R.id.vip_detail_list);
        // Pull-to-refresh and overscroll are both turned off below, so the list only scrolls.
        listView.requestDisallowInterceptTouchEvent(true);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (Build.VERSION.SDK_INT >= 9) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        VipDetailAdapter listAdapter = new VipDetailAdapter(layout.getContext());
        listView.setAdapter(listAdapter);
        List<VipPrivilegeInfo> vipPvs = VipPrivilegeCache.getInstance().getVipPrivileges();

        // Levels 0 to 2 pick the entry at that index only when it exists: with two cached entries,
        // level 2 sets nothing on the adapter, and neither does any level outside 0 to 2.
        if (vipPvs != null && vipPvs.size() > 0) {
            switch (vipLevel) {
                case 0:
                    listAdapter.setVips(vipPvs.get(0).getVipPrivileges());
                    break;
                case 1:
                    if (vipPvs.size() > 1) {
                        listAdapter.setVips(vipPvs.get(1).getVipPrivileges());
                    }
                    break;
                case 2:
                    if (vipPvs.size() > 2) {
                        listAdapter.setVips(vipPvs.get(2).getVipPrivileges());
                    }
                    break;
            }
            listAdapter.notifyDataSetChanged();
        } else {
            // A null or empty cache hides the list and shows the error text instead.
            listView.setVisibility(View.GONE);
            errText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPrivileges();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            vipLevel = bundle.getInt("vip");
        }
        return inflater.inflate(R.layout.fragment_vip_detail, container, false);
    }
}
