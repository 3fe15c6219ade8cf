// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase: a
// frame around a scrolling view. The app only ever turns pulling off (Mode.DISABLED), so the
// wrapped view simply fills the frame.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED
    }

    private final T refreshableView;
    private Mode mode = Mode.DISABLED;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected T refreshableView() {
        return refreshableView;
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        super.setOverScrollMode(overScrollMode);
        if (refreshableView != null) {
            refreshableView.setOverScrollMode(overScrollMode);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
