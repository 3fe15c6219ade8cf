/*
 * Describes one tab of the main screen: an int index, where the constants give 0, 1 and 2, along
 * with the NavigableFragment class to show, an indicator view and optional Serializable arguments.
 * The fragment instance is attached later through setTabFragment, once the tab object exists.
 */
package com.ellelor.findme.model;

import android.view.View;

import com.ellelor.findme.ui.fragment.NavigableFragment;

import java.io.Serializable;

public class MainTabs {

    public static final int TAB_EXPLORE = 0;
    public static final int TAB_MAIN = 1;
    public static final int TAB_FRIEND = 2;

    private int index;
    private View indicator;
    private Class<? extends NavigableFragment> fragmentClass;

    private Serializable args;

    /**
     * Null until setTabFragment is called, because neither constructor sets it.
     */
    private NavigableFragment tabFragment;


    /**
     * Leaves args null; the four-argument form is the way to pass arguments.
     */
    public MainTabs(int index, Class<? extends NavigableFragment> fragmentClass, View indicator) {
        this.index = index;
        this.fragmentClass = fragmentClass;
        this.indicator = indicator;
    }

    public MainTabs(int index, Class<? extends NavigableFragment> fragmentClass, View indicator, Serializable args) {
        this.index = index;
        this.fragmentClass = fragmentClass;
        this.indicator = indicator;
        this.args = args;
    }

    public Class<? extends NavigableFragment> fragmentClass() {
        return fragmentClass;
    }

    public Serializable getArgs() {
        return args;
    }

    public int getIndex() {
        return index;
    }

    public View getIndicator() {
        return indicator;
    }

    public NavigableFragment getTabFragment() {
        return tabFragment;
    }

    public void setTabFragment(NavigableFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

}
