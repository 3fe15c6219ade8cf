/*
 * Wires BaseRegisterActivity's annotated fields and handlers to the views of a given root view.
 * The constructor finds each required view, casts it into the target's field, and attaches
 * listeners. The four text inputs each get a watcher that forwards only afterTextChanged to
 * onAfterTextChanged. The buttons get debounced click listeners that call the matching handler.
 * The views and watchers are kept in fields so unbind can later remove exactly those listeners and
 * clear the target's fields.
 */
package com.ellelor.findme.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class BaseRegisterActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null here marks the bindings as already
   * released.
   */
  private BaseRegisterActivity target;

  private View viewPhoneText;

  /**
   * Each watcher is held here because removeTextChangedListener needs the same instance that was
   * added.
   */
  private TextWatcher phoneTextWatcher;

  private View viewPasswordText;

  private TextWatcher passwordTextWatcher;

  private View viewPasswordShowBtn;

  private View viewConfirmPasswordText;

  private TextWatcher confirmPasswordTextWatcher;

  private View viewConfirmPasswordShowBtn;

  private View viewVerifyNoText;

  private TextWatcher verifyNoTextWatcher;

  private View viewTextOnVerifyBtn;

  private View viewIconPhoneDelete;

  private View viewConfirmBtn;

  @UiThread
  public BaseRegisterActivity_ViewBinding(final BaseRegisterActivity target, View source) {
    this.target = target;

    View view;
    target.mIconPhone = Utils.findRequiredViewAsType(source, R.id.icon_phone, "field 'mIconPhone'", ImageView.class);
    // Fails when the layout lacks this id; the description names the field and method for the
    // error message. The same applies to every findRequiredView call below.
    view = Utils.findRequiredView(source, R.id.phone_text, "field 'mPhoneText' and method 'onAfterTextChanged'");
    target.mPhoneText = Utils.castView(view, R.id.phone_text, "field 'mPhoneText'", EditText.class);
    viewPhoneText = view;
    phoneTextWatcher = new TextWatcher() {
      // The other two callbacks are left empty because only the after-change event is used.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(phoneTextWatcher);
    target.mIconPassword = Utils.findRequiredViewAsType(source, R.id.icon_password, "field 'mIconPassword'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.password_text, "field 'mPasswordText' and method 'onAfterTextChanged'");
    target.mPasswordText = Utils.castView(view, R.id.password_text, "field 'mPasswordText'", EditText.class);
    viewPasswordText = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.password_show_btn, "field 'mPasswordShowBtn' and method 'onSwitchPasswordState'");
    target.mPasswordShowBtn = Utils.castView(view, R.id.password_show_btn, "field 'mPasswordShowBtn'", ImageButton.class);
    viewPasswordShowBtn = view;
    // DebouncingOnClickListener drops clicks that arrive too quickly one after another, so a
    // double tap does not run doClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchPasswordState();
      }
    });
    // Bound as a plain View with no cast, since the field's type is View.
    target.mConfirmPasswordLayout = Utils.findRequiredView(source, R.id.confirm_password_layout, "field 'mConfirmPasswordLayout'");
    target.mIconConfirmPassword = Utils.findRequiredViewAsType(source, R.id.icon_confirm_password, "field 'mIconConfirmPassword'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.confirm_password_text, "field 'mConfirmPasswordText' and method 'onAfterTextChanged'");
    target.mConfirmPasswordText = Utils.castView(view, R.id.confirm_password_text, "field 'mConfirmPasswordText'", EditText.class);
    viewConfirmPasswordText = view;
    confirmPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(confirmPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.confirm_password_show_btn, "field 'mConfirmPasswordShowBtn' and method 'onSwitchConfirmPasswordState'");
    target.mConfirmPasswordShowBtn = Utils.castView(view, R.id.confirm_password_show_btn, "field 'mConfirmPasswordShowBtn'", ImageButton.class);
    viewConfirmPasswordShowBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchConfirmPasswordState();
      }
    });
    target.mIconVerify = Utils.findRequiredViewAsType(source, R.id.icon_verify, "field 'mIconVerify'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.verifyNo_text, "field 'mVerifyNoText' and method 'onAfterTextChanged'");
    target.mVerifyNoText = Utils.castView(view, R.id.verifyNo_text, "field 'mVerifyNoText'", EditText.class);
    viewVerifyNoText = view;
    verifyNoTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(verifyNoTextWatcher);
    view = Utils.findRequiredView(source, R.id.text_on_verify_btn, "field 'mTextOnVerifyBtn' and method 'onVerifyCode'");
    target.mTextOnVerifyBtn = Utils.castView(view, R.id.text_on_verify_btn, "field 'mTextOnVerifyBtn'", TextView.class);
    viewTextOnVerifyBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVerifyCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'mConfirmBtn' and method 'onConfirmClicked'");
    target.mConfirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'mConfirmBtn'", Button.class);
    viewConfirmBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClicked();
      }
    });
    // This view backs only a click handler and has no field on the target, so it is stored only
    // here for unbind.
    view = Utils.findRequiredView(source, R.id.icon_phone_delete, "method 'onDeletePhone'");
    viewIconPhoneDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeletePhone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRegisterActivity target = this.target;
    // A second unbind call ends here, before any view field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the target's view fields so they are no longer reachable from the activity after
    // unbinding.
    target.mIconPhone = null;
    target.mPhoneText = null;
    target.mIconPassword = null;
    target.mPasswordText = null;
    target.mPasswordShowBtn = null;
    target.mConfirmPasswordLayout = null;
    target.mIconConfirmPassword = null;
    target.mConfirmPasswordText = null;
    target.mConfirmPasswordShowBtn = null;
    target.mIconVerify = null;
    target.mVerifyNoText = null;
    target.mTextOnVerifyBtn = null;
    target.mConfirmBtn = null;

    ((TextView) viewPhoneText).removeTextChangedListener(phoneTextWatcher);
    phoneTextWatcher = null;
    viewPhoneText = null;
    ((TextView) viewPasswordText).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    viewPasswordText = null;
    // Listeners are removed from the stored views, not the target fields, which were already
    // cleared above.
    viewPasswordShowBtn.setOnClickListener(null);
    viewPasswordShowBtn = null;
    ((TextView) viewConfirmPasswordText).removeTextChangedListener(confirmPasswordTextWatcher);
    confirmPasswordTextWatcher = null;
    viewConfirmPasswordText = null;
    viewConfirmPasswordShowBtn.setOnClickListener(null);
    viewConfirmPasswordShowBtn = null;
    ((TextView) viewVerifyNoText).removeTextChangedListener(verifyNoTextWatcher);
    verifyNoTextWatcher = null;
    viewVerifyNoText = null;
    viewTextOnVerifyBtn.setOnClickListener(null);
    viewTextOnVerifyBtn = null;
    viewConfirmBtn.setOnClickListener(null);
    viewConfirmBtn = null;
    viewIconPhoneDelete.setOnClickListener(null);
    viewIconPhoneDelete = null;
  }
}
