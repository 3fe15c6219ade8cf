/*
 * Connects BaseMatchFragment's view fields to the views in its inflated layout and the error
 * button to onErrorClicked, and undoes both on unbind. ButterKnife.bind in the fragment's
 * onCreateView creates it, and the fragment keeps it as the Unbinder it calls in onDestroyView.
 */
package com.ellelor.findme.ui.match;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BaseMatchFragment_ViewBinding implements Unbinder {
  private BaseMatchFragment target;

  /**
   * Kept so that unbind can detach the click listener from the error button.
   */
  private View errorClickView;

  @UiThread
  public BaseMatchFragment_ViewBinding(final BaseMatchFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; the quoted text names the field
    // in the error raised when it does not.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mMatchTitle = Utils.findRequiredViewAsType(source, R.id.match_title, "field 'mMatchTitle'", TextView.class);
    target.mMatchNum = Utils.findRequiredViewAsType(source, R.id.match_num, "field 'mMatchNum'", TextView.class);
    target.mSplitView = Utils.findRequiredViewAsType(source, R.id.split_view, "field 'mSplitView'", FrameLayout.class);
    target.mMatchInvite = Utils.findRequiredViewAsType(source, R.id.match_invite, "field 'mMatchInvite'", TextView.class);
    target.mBottomView = Utils.findRequiredViewAsType(source, R.id.match_bottom_layout, "field 'mBottomView'", LinearLayout.class);
    target.mDataView = Utils.findRequiredViewAsType(source, R.id.data_view, "field 'mDataView'", LinearLayout.class);
    target.mEmptyIcon = Utils.findRequiredViewAsType(source, R.id.empty_icon, "field 'mEmptyIcon'", ImageView.class);
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'mErrorText'", TextView.class);
    // The error button is looked up once and used both for the field and for the click handler.
    errorClickView = Utils.findRequiredView(source, R.id.error_button, "field 'mErrorButton' and method 'onErrorClicked'");
    target.mErrorButton = Utils.castView(errorClickView, R.id.error_button, "field 'mErrorButton'", TextView.class);
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // triggers one reload.
    errorClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onErrorClicked();
      }
    });
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMatchFragment target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mMatchTitle = null;
    target.mMatchNum = null;
    target.mSplitView = null;
    target.mMatchInvite = null;
    target.mBottomView = null;
    target.mDataView = null;
    target.mEmptyIcon = null;
    target.mErrorText = null;
    target.mErrorButton = null;
    target.mErrorView = null;

    // Removing the listener stops the button from calling into the fragment after unbinding.
    errorClickView.setOnClickListener(null);
    errorClickView = null;
  }
}
