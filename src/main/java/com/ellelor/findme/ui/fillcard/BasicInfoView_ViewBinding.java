/*
 * Binds BasicInfoView's annotated fields and handlers to views in an inflated layout and removes
 * those bindings again. The constructor looks up each required view by id, casts it into the
 * target's field and attaches a listener that calls the matching handler, keeping each view and
 * the nickname watcher so unbind can detach exactly what it attached. unbind may run at most once
 * per binding; a second call throws.
 */
package com.ellelor.findme.ui.fillcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class BasicInfoView_ViewBinding implements Unbinder {
  private BasicInfoView target;

  private View nicknameView;
  private TextWatcher nicknameWatcher;
  private View birthdayView;
  private View maleView;
  private View femaleView;
  private View nextStepView;

  @UiThread
  public BasicInfoView_ViewBinding(final BasicInfoView target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception raised when the id is absent or the view is
    // not of the named class, so a layout lacking any of these five ids stops binding at that
    // view.
    view = Utils.findRequiredView(source, R.id.nickname_view, "field 'mNicknameView' and method 'onAfterTextChanged'");
    target.mNicknameView = Utils.castView(view, R.id.nickname_view, "field 'mNicknameView'", EditText.class);
    nicknameView = view;
    // Only afterTextChanged is forwarded; the other two callbacks are left empty.
    nicknameWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAfterTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(nicknameWatcher);
    view = Utils.findRequiredView(source, R.id.birthday_view, "field 'mBirthdayView' and method 'onBirthdayClicked'");
    target.mBirthdayView = Utils.castView(view, R.id.birthday_view, "field 'mBirthdayView'", TextView.class);
    birthdayView = view;
    // Clicks go through ButterKnife's debouncing listener, which ignores rapid repeat clicks; only
    // the birthday handler receives the clicked view, which it uses for the keyboard's window
    // token.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthdayClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.male_btn, "field 'mMaleBtn' and method 'onMaleClicked'");
    target.mMaleBtn = Utils.castView(view, R.id.male_btn, "field 'mMaleBtn'", ImageView.class);
    maleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fmale_btn, "field 'mFMaleBtn' and method 'onFMaleClicked'");
    target.mFMaleBtn = Utils.castView(view, R.id.fmale_btn, "field 'mFMaleBtn'", TextView.class);
    femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFMaleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_step, "field 'mNextStep' and method 'onNextClicked'");
    target.mNextStep = Utils.castView(view, R.id.next_step, "field 'mNextStep'", TextView.class);
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BasicInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so a repeat call hits the check above and
    // throws.
    this.target = null;

    target.mNicknameView = null;
    target.mBirthdayView = null;
    target.mMaleBtn = null;
    target.mFMaleBtn = null;
    target.mNextStep = null;

    ((TextView) nicknameView).removeTextChangedListener(nicknameWatcher);
    nicknameWatcher = null;
    nicknameView = null;
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    maleView.setOnClickListener(null);
    maleView = null;
    femaleView.setOnClickListener(null);
    femaleView = null;
    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
