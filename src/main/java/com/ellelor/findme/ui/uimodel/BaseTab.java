/*
 * Mutable pair of a tab's display name and the NavigableFragment shown for it; the setters can
 * replace either after construction.
 */
package com.ellelor.findme.ui.uimodel;

import com.ellelor.findme.ui.fragment.NavigableFragment;

public class BaseTab {
    private String name;
    private NavigableFragment fragment;

    public BaseTab(String name, NavigableFragment fragment) {
        this.name = name;
        this.fragment = fragment;
    }

    public NavigableFragment getFragment() {
        return fragment;
    }

    public String getName() {
        return name;
    }

    public void setFragment(NavigableFragment fragment) {
        this.fragment = fragment;
    }

    public void setName(String name) {
        this.name = name;
    }

}
