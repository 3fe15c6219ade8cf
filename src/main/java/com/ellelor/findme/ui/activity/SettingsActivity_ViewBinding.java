/*
 * Connects SettingsActivity's annotated fields and click methods to the views of its layout. The
 * constructor looks up each required view and stores it in the activity's field. For the four
 * clickable rows it also keeps its own reference and installs a DebouncingOnClickListener that
 * calls the matching method. unbind reverses this by nulling the activity's fields, removing the
 * listeners and dropping its references; a second call throws.
 */
package com.ellelor.findme.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Held only so unbind can remove the click listeners set in the constructor.
   */
  private View feedbackView;

  private View exitView;

  private View aboutView;

  private View upgradeView;

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    // The account row is bound as a field only and gets no click listener.
    target.mAccountLayout = Utils.findRequiredView(source, R.id.setting_account_layout, "field 'mAccountLayout'");
    View view;
    view = Utils.findRequiredView(source, R.id.setting_feedback_layout, "field 'mFeedbackLayout' and method 'onFeedBackClick'");
    target.mFeedbackLayout = view;
    feedbackView = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap opens
    // the feedback screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_exit_layout, "field 'mExitLayout' and method 'onExitClick'");
    target.mExitLayout = view;
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_about_layout, "field 'mAboutLayout' and method 'onAboutClick'");
    target.mAboutLayout = view;
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_check_upgrade_layout, "field 'mCheckUpgradeLayout' and method 'onUpgradeClick'");
    target.mCheckUpgradeLayout = view;
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgradeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Clearing target first makes any second call fail here instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountLayout = null;
    target.mFeedbackLayout = null;
    target.mExitLayout = null;
    target.mAboutLayout = null;
    target.mCheckUpgradeLayout = null;

    // Listeners are removed so the views no longer refer back to the activity through them.
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    exitView.setOnClickListener(null);
    exitView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    upgradeView.setOnClickListener(null);
    upgradeView = null;
  }
}
