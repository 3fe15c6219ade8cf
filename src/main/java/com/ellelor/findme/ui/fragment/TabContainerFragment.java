/*
 * Base for tab pages that inflate a tab-specific layout into a shared container view. bindTab must
 * be called before the view is created, because onCreateView reads the bound tab's layout id, and
 * resolveReminderId reads its reminder id. Subclasses supply initContent, which runs after the
 * activity is created. When the view is destroyed, the root is detached from its parent.
 */
package com.ellelor.findme.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellelor.findme.R;
import com.ellelor.findme.model.MainTab;
import com.netease.nim.uikit.common.fragment.TabFragment;

/**
 * 通用的标签页容器
 */
public abstract class TabContainerFragment extends TabFragment {

    private MainTab mainTab;
    /**
     * Zero means not yet looked up; if the tab's reminder id is itself 0, it is fetched again on
     * each call.
     */
    protected int reminderIdCache = 0;

    protected abstract void initContent();

    public void bindTab(MainTab mainTab) {
        this.mainTab = mainTab;
        // The container id comes from the tab's fragment id, so each tab gets its own container.
        this.setContainerId(mainTab.getFragmentId());
    }

    private boolean inflateContainer(ViewGroup container) {
        if (container != null) {
            // Clearing first makes the new layout's root child 0, which is the view that receives
            // the reminder id.
            container.removeAllViewsInLayout();
            View.inflate(container.getContext(), mainTab.getLayoutId(), container);
            // Only the first child is given the id; any deeper views keep their own ids.
            container.getChildAt(0).setId(resolveReminderId());

            return true;
        } else {
            return false;
        }
    }

    private void removeFromParent() {
        View root = this.getView();

        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            parent.removeView(root);
        }
    }

    protected int resolveReminderId() {
        if (reminderIdCache == 0) {
            reminderIdCache = mainTab.getReminderId();
        }

        return reminderIdCache;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_tab_fragment_container, container, false);

        inflateContainer((ViewGroup) root);

        return root;
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs after the base teardown so that the root view also leaves its parent.
        removeFromParent();
    }
}
