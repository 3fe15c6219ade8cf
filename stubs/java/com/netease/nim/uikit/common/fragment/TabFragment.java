// Stand-in for the NetEase NIM UIKit (not served here): a fragment that is one tab of a pager and hears when it becomes current or is left.
package com.netease.nim.uikit.common.fragment;

import android.support.v4.app.Fragment;

public class TabFragment extends Fragment {
    public interface State {
        boolean isCurrent(TabFragment fragment);
    }

    private State state;
    private int containerId;

    public void setState(State state) {
        this.state = state;
    }

    public boolean isCurrent() {
        return state != null && state.isCurrent(this);
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void onCurrent() {
    }

    public void onLeave() {
    }

    public void onCurrentScrolled() {
    }

    public void onCurrentTabClicked() {
    }
}
