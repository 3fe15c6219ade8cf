/*
 * Connects a LoginListActivity to its layout. The constructor finds the top background, agreement
 * text, pager and indicator views by id and assigns them to the activity. It also wires click
 * handlers for the agreement text and the phone, wx and qq buttons. unbind reverses this once by
 * clearing the fields and click listeners, and a later call throws.
 */
package com.ellelor.findme.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.widget.IndicatorView;

public class LoginListActivity_ViewBinding implements Unbinder {
  private LoginListActivity target;

  private View loginAgreeView;

  private View phoneBtnView;

  private View wxBtnView;

  private View qqBtnView;

  @UiThread
  public LoginListActivity_ViewBinding(final LoginListActivity target, View source) {
    this.target = target;

    View view;
    target.mTopBg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.top_bg, "field 'mTopBg'", ImageView.class);
    // The agreement text is both a field and a click target, so one lookup serves the cast and the
    // listener.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.login_agree_txt, "field 'mLoginAgreeTxt' and method 'onLoginAgress'");
    target.mLoginAgreeTxt = butterknife.internal.Utils.castView(view, R.id.login_agree_txt, "field 'mLoginAgreeTxt'", TextView.class);
    loginAgreeView = view;
    // DebouncingOnClickListener forwards clicks through doClick while filtering out clicks that
    // arrive in quick succession.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginAgress();
      }
    });
    target.mViewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mIndicatorView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.indicator_view, "field 'mIndicatorView'", IndicatorView.class);
    // The three login buttons have no activity field, so their views are kept only so unbind can
    // remove the listeners.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.phone_btn, "method 'onPhoneClicked'");
    phoneBtnView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPhoneClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.wx_btn, "method 'onWXClicked'");
    wxBtnView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWXClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.qq_btn, "method 'onQQClicked'");
    qqBtnView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQQClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginListActivity target = this.target;
    // A second unbind throws here, since the listener views have already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBg = null;
    target.mLoginAgreeTxt = null;
    target.mViewPager = null;
    target.mIndicatorView = null;

    // Clearing the listeners stops these views from calling back into the activity after it is
    // released.
    loginAgreeView.setOnClickListener(null);
    loginAgreeView = null;
    phoneBtnView.setOnClickListener(null);
    phoneBtnView = null;
    wxBtnView.setOnClickListener(null);
    wxBtnView = null;
    qqBtnView.setOnClickListener(null);
    qqBtnView = null;
  }
}
