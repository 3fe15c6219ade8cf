/*
 * Describes one main tab: its index, a reminder id, a layout resource, the TabContainerFragment
 * subclass to use and its TabInfo.
 */
package com.ellelor.findme.model;

import android.support.annotation.LayoutRes;

import com.ellelor.findme.ui.fragment.TabContainerFragment;

public class MainTab {

    private int tabIndex;
    private int reminderId;
    private int fragmentId;
    /**
     * Annotated so lint treats this value as a layout resource id.
     */
    @LayoutRes
    private int layoutId;
    /**
     * Holds a class object, not an instance; the bound limits it to TabContainerFragment
     * subclasses, and creating the fragment is left to the caller.
     */
    private Class<? extends TabContainerFragment> clazz;

    /**
     * Stored by reference, so changes made through getTabInfo show up in this tab.
     */
    private TabInfo tabInfo;

    public MainTab(int itemIndex, int reminderId, Class<? extends TabContainerFragment> fragment, int fragmentId, TabInfo tabInfo) {
        this.tabIndex = itemIndex;
        this.reminderId = reminderId;
        this.clazz = fragment;
        this.fragmentId = itemIndex;
        this.layoutId = fragmentId;
        this.tabInfo = tabInfo;
    }

    public Class<? extends TabContainerFragment> getClazz() {
        return clazz;
    }

    public int getFragmentId() {
        return fragmentId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getReminderId() {
        return reminderId;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public TabInfo getTabInfo() {
        return tabInfo;
    }

    /**
     * Each setter replaces one value after construction, and none of them validates its argument.
     */
    public void setClazz(Class<? extends TabContainerFragment> clazz) {
        this.clazz = clazz;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setTabInfo(TabInfo tabInfo) {
        this.tabInfo = tabInfo;
    }
}
