/*
 * Binds FindMeFragment's view fields from an inflated layout and routes clicks on the head view
 * and the error button to the fragment's handlers. The constructor looks up each required view,
 * casts it, assigns it to the target and keeps the two clickable views. unbind nulls every field,
 * detaches both listeners and may run only once per instance.
 */
package com.ellelor.findme.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.widget.MainTabView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FindMeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private FindMeFragment target;

  /**
   * Kept only so that unbind can detach its click listener.
   */
  private View headView;

  private View errorButton;

  @UiThread
  public FindMeFragment_ViewBinding(final FindMeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is absent from source; the description string is used in
    // that error message.
    view = Utils.findRequiredView(source, R.id.head_view, "field 'mHeadView' and method 'onHeadViewClicked'");
    target.mHeadView = Utils.castView(view, R.id.head_view, "field 'mHeadView'", MainTabView.class);
    headView = view;
    // DebouncingOnClickListener ignores clicks that arrive while an earlier click is still being
    // handled, so a double tap calls onHeadViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHeadViewClicked();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredView(source, R.id.error_view, "field 'mErrorView'");
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'mErrorText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.error_button, "field 'mErrorButton' and method 'onErrorClicked'");
    target.mErrorButton = Utils.castView(view, R.id.error_button, "field 'mErrorButton'", TextView.class);
    errorButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onErrorClicked();
      }
    });
    target.mIconAd = Utils.findRequiredViewAsType(source, R.id.icon_ad, "field 'mIconAd'", ImageView.class);
    target.mLoadView = Utils.findRequiredViewAsType(source, R.id.load_view, "field 'mLoadView'", ImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindMeFragment target = this.target;
    // A second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadView = null;
    target.mRecyclerView = null;
    target.mErrorView = null;
    target.mErrorText = null;
    target.mErrorButton = null;
    target.mIconAd = null;
    target.mLoadView = null;
    target.mRefreshLayout = null;

    // Removing the listeners drops the anonymous classes, which hold a reference to the fragment.
    headView.setOnClickListener(null);
    headView = null;
    errorButton.setOnClickListener(null);
    errorButton = null;
  }
}
