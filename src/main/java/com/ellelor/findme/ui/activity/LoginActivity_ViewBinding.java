/*
 * Connects a LoginActivity to the views of its layout. The constructor looks up each view by id,
 * stores it in the activity's fields, and attaches click listeners and text watchers that forward
 * to the activity's handler methods. The same view and watcher references are kept in this object,
 * so unbind can detach exactly those listeners and then clear the activity's fields. unbind works
 * once per binding, and a second call throws.
 */
package com.ellelor.findme.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ellelor.findme.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private LoginActivity target;

  private View pswShowView;

  private View phoneTextView;

  /**
   * The watchers are held so that removeTextChangedListener gets the same instances that were
   * added, since a new watcher would not match.
   */
  private TextWatcher phoneWatcher;

  private View passwordTextView;

  private TextWatcher passwordWatcher;

  private View phoneDeleteView;

  private View loginBtnView;

  private View forgotBtnView;

  private View registerBtnView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted description names the field in that error.
    target.mIconPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon_phone, "field 'mIconPhone'", ImageView.class);
    target.mIconPassword = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon_password, "field 'mIconPassword'", ImageView.class);
    // This view is both a field and a click target, so it is looked up once and then cast, and the
    // listener goes on that same instance.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.icon_password_show, "field 'mIconPasswordShow' and method 'onSwitchPasswordState'");
    target.mIconPasswordShow = butterknife.internal.Utils.castView(view, R.id.icon_password_show, "field 'mIconPasswordShow'", ImageView.class);
    pswShowView = view;
    // DebouncingOnClickListener forwards clicks through doClick while filtering out clicks that
    // arrive in quick succession.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchPasswordState();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.phone_text, "field 'mPhoneText' and method 'onAfterTextChanged'");
    target.mPhoneText = butterknife.internal.Utils.castView(view, R.id.phone_text, "field 'mPhoneText'", EditText.class);
    phoneTextView = view;
    // Only afterTextChanged forwards anything, and the phone and password watchers both call the
    // same onAfterTextChanged, so the activity must inspect both fields itself.
    phoneWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneWatcher);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.password_text, "field 'mPasswordText' and method 'onAfterTextChanged'");
    target.mPasswordText = butterknife.internal.Utils.castView(view, R.id.password_text, "field 'mPasswordText'", EditText.class);
    passwordTextView = view;
    passwordWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordWatcher);
    // The remaining views have click handlers but no activity field, so only the local references
    // are kept, for unbind.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.icon_phone_delete, "method 'onDeletePhone'");
    phoneDeleteView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeletePhone();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.login_btn, "method 'onLoginClick'");
    loginBtnView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.forgot_btn, "method 'onForgotClick'");
    forgotBtnView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotClick();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.register_btn, "method 'onRegisterClick'");
    registerBtnView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegisterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Fails on a second call instead of dereferencing listener views that were already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the work below, so the binding counts as released even if a
    // later step throws.
    this.target = null;

    // The fields are nulled so the activity keeps no view references after unbinding.
    target.mIconPhone = null;
    target.mIconPassword = null;
    target.mIconPasswordShow = null;
    target.mPhoneText = null;
    target.mPasswordText = null;

    // Each listener is removed before its reference is dropped, because a view that outlives this
    // binding would otherwise keep calling into the activity.
    pswShowView.setOnClickListener(null);
    pswShowView = null;
    ((TextView) phoneTextView).removeTextChangedListener(phoneWatcher);
    phoneWatcher = null;
    phoneTextView = null;
    ((TextView) passwordTextView).removeTextChangedListener(passwordWatcher);
    passwordWatcher = null;
    passwordTextView = null;
    phoneDeleteView.setOnClickListener(null);
    phoneDeleteView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    forgotBtnView.setOnClickListener(null);
    forgotBtnView = null;
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
  }
}
