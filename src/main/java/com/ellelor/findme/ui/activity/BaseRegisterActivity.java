/*
 * Drives a phone-number registration form that subclasses finish by supplying the title, the
 * verification scene and the submit step. Text changes in the four inputs refresh the field icons
 * and the confirm button. The verify button requests a code and runs a 60-second countdown that
 * gates repeat requests. The register method hands the phone, password and code to an AuthManager.
 * A progress-cancel listener registered in onCreate and removed in onDestroy detaches that
 * request's callback when the user cancels.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginType;
import com.ellelor.findme.login.LoginUiCallback;
import com.ellelor.findme.login.platform.AuthManager;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.ui.dialog.progress.ProgressCancelDispatcher;
import com.ellelor.findme.util.RxTimer;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;

import io.reactivex.internal.functions.Functions;

public abstract class BaseRegisterActivity extends TitleActivity {

    @BindView(R.id.icon_phone)
    ImageView mIconPhone;
    @BindView(R.id.phone_text)
    EditText mPhoneText;

    @BindView(R.id.icon_password)
    ImageView mIconPassword;

    @BindView(R.id.password_text)
    EditText mPasswordText;

    @BindView(R.id.password_show_btn)
    ImageButton mPasswordShowBtn;

    @BindView(R.id.confirm_password_layout)
    View mConfirmPasswordLayout;
    @BindView(R.id.icon_confirm_password)
    ImageView mIconConfirmPassword;

    @BindView(R.id.confirm_password_text)
    EditText mConfirmPasswordText;

    @BindView(R.id.confirm_password_show_btn)
    ImageButton mConfirmPasswordShowBtn;
    @BindView(R.id.icon_verify)
    ImageView mIconVerify;

    @BindView(R.id.verifyNo_text)
    EditText mVerifyNoText;

    @BindView(R.id.text_on_verify_btn)
    TextView mTextOnVerifyBtn;

    @BindView(R.id.confirm_btn)
    Button mConfirmBtn;


    /**
     * Built in onCreate so the same instance can be passed to registerListener with true and later
     * with false in onDestroy.
     */
    private ProgressCancelDispatcher.OnProgressCancelListener cancelAction;
    /**
     * Kept only so cancelRegister can detach the callback of the last request started by register;
     * stays null until then.
     */
    private AuthManager registerRequest;
    /**
     * Both flags start true, so the first tap on a show button masks its field.
     */
    private boolean passwordVisible = true;
    private boolean confirmPasswordVisible = true;

    protected abstract String getTitleText();

    protected abstract void submitRegister();

    protected abstract String getVerifyScene();

    private void showVerifyCountdown(long time) {
        mTextOnVerifyBtn.setText(getString(R.string.valid_in_time, time));
    }

    private void onVerifyError(Throwable throwable) {
        onVerifyCodeFailed();
    }

    /**
     * With true, the verify button is enabled and offers to fetch a code again; with false, it is
     * disabled and shows the 60-second label until the first countdown tick replaces it.
     */
    private void setEventObservers(boolean flag) {
        if (flag) {
            mTextOnVerifyBtn.setEnabled(true);
            mTextOnVerifyBtn.setText(R.string.re_obtain_verify_code);
        } else {
            mTextOnVerifyBtn.setEnabled(false);
            mTextOnVerifyBtn.setText(getString(R.string.valid_in_time, 60));
        }
    }

    @SuppressLint("CheckResult")
    private void requestVerifyCode(String phone) {
        // The countdown starts right after subscribing and does not wait for the reply; only an
        // error reply ends it early, through onVerifyError, which re-enables the button and shows
        // a toast.
        DataProvider.getService(UserApi.class).getVerifyCode(phone, getVerifyScene())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(Functions.emptyConsumer(), throwable -> onVerifyError(throwable));

        startCountdown();
    }

    private void onVerifyCodeFailed() {
        resetVerifyButton();
        ToastUtils.showToast(this, R.string.verify_code_fail);
    }

    private void startCountdown() {
        // Cancels any running timer before starting a new one, so a second request never leaves
        // two countdowns updating the same label.
        resetVerifyButton();

        setEventObservers(false);

        // Counts from 60 at 1000 ms steps, showing each remaining value on the button and
        // re-enabling it when the count ends.
        RxTimer.startCountdown(60, 1000L, time -> showVerifyCountdown(time), () -> resetVerifyButton());
    }

    private void resetVerifyButton() {
        setEventObservers(true);

        RxTimer.cancelTimer();
    }

    private void cancelRegister() {
        // Clearing the callback stops the pending result from reaching the UI, while the request
        // object itself is left as it is.
        if (registerRequest != null) {
            registerRequest.setCallback(null);
        }
    }

    private void updateIconStates() {
        String phone = mPhoneText.getText().toString();
        String password = mPasswordText.getText().toString();
        String confirmPassword = mConfirmPasswordText.getText().toString();
        String verifyNo = mVerifyNoText.getText().toString();
        mIconPhone.setImageResource(TextUtils.isEmpty(phone) ? R.drawable.icon_phone_empty :
                R.drawable.icon_login_phone);
        if (TextUtils.isEmpty(password)) {
            mIconPassword.setImageResource(R.drawable.icon_password_empty);
        } else {
            mIconPassword.setImageResource(R.drawable.icon_password);
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            mIconConfirmPassword.setImageResource(R.drawable.icon_password_empty);
        } else {
            mIconConfirmPassword.setImageResource(R.drawable.icon_password);
        }

        mIconVerify.setImageResource(TextUtils.isEmpty(verifyNo) ? R.drawable.icon_verify_empty :
                R.drawable.icon_verify);
    }

    private void updateConfirmButton() {
        // Recomputed on every text change, so the button follows the current field contents.
        mConfirmBtn.setEnabled(isInputValid() ? true : false);
    }

    protected void register(String phone, String password, String verifyCode) {
        // Replaces any earlier request, so cancelRegister only reaches the latest one.
        registerRequest = AuthManager.create(this, LoginType.ENUM_REGISTER);
        registerRequest.setCallback(new LoginUiCallback(this, 1));
        registerRequest.login(phone, password, verifyCode);
    }

    // A password is valid only when it has 6 to 12 characters
    protected boolean isPasswordInvalid(String password) {
        if (TextUtils.isEmpty(password)) {
            return true;
        }

        if (password.length() < 6 || password.length() > 12) {
            return true;
        }
        return false;
    }

    /**
     * Checks only that phone, password and code are non-empty; the confirm password and the
     * password length are not looked at. For example, phone "1", password "a" and code "2" enable
     * the confirm button.
     */
    protected boolean isInputValid() {
        if (TextUtils.isEmpty(mPhoneText.getText().toString())) {
            return false;
        }

        if (TextUtils.isEmpty(mPasswordText.getText().toString())) {
            return false;
        }

        if (TextUtils.isEmpty(mVerifyNoText.getText().toString())) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the bound views up in it.
        setContentView(R.layout.activity_register);
        setTitle(getTitleText());
        ButterKnife.bind(this);

        // All fields are empty at this point, so the confirm button starts disabled.
        updateConfirmButton();
        cancelAction = () -> cancelRegister();
        ProgressCancelDispatcher.registerListener(cancelAction, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch this activity's views.
        RxTimer.cancelTimer();
        ProgressCancelDispatcher.dismissAll();
        ProgressCancelDispatcher.registerListener(cancelAction, false);
    }

    @OnTextChanged(value = {R.id.phone_text, R.id.password_text, R.id.confirm_password_text,
            R.id.verifyNo_text}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterTextChanged() {
        updateIconStates();
        updateConfirmButton();
    }

    @OnClick(R.id.icon_phone_delete)
    void onDeletePhone() {
        // getSelectionStart gives -1 when there is no selection, and the check below skips that
        // case as well as a cursor at 0. For example, with "138" and the cursor after "8", index
        // is 3 and the "8" is removed.
        int index = mPhoneText.getSelectionStart();
        String phone = mPhoneText.getText().toString();
        // Removes the character before the cursor, if there is one
        if (!phone.equals("") && index > 0) {
            mPhoneText.getText().delete(index - 1, index);
        }
    }

    @OnClick(R.id.password_show_btn)
    void onSwitchPasswordState() {
        boolean b = this.passwordVisible;

        if (b) {
            this.mPasswordText.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
            this.mPasswordShowBtn.setSelected(false);
            this.passwordVisible = false;
        } else {
            this.mPasswordText.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
            this.mPasswordShowBtn.setSelected(true);
            this.passwordVisible = true;
        }

        // Puts the cursor back at the end of the text after the transformation is swapped.
        this.mPasswordText.setSelection(mPasswordText.length());
    }

    @OnClick(R.id.confirm_password_show_btn)
    void onSwitchConfirmPasswordState() {
        boolean b = this.confirmPasswordVisible;

        if (b) {
            this.mConfirmPasswordText.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
            this.mConfirmPasswordShowBtn.setSelected(false);
            this.confirmPasswordVisible = false;
        } else {
            this.mConfirmPasswordText.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
            this.mConfirmPasswordShowBtn.setSelected(true);
            this.confirmPasswordVisible = true;
        }

        this.mConfirmPasswordText.setSelection(mConfirmPasswordText.length());
    }

    @OnClick(R.id.text_on_verify_btn)
    void onVerifyCode() {
        String phone = mPhoneText.getText().toString();

        if (!TextUtils.isEmpty(phone)) {
            // Requires at least 11 characters and does not check what they are: "1380013" (7) gets
            // the error toast, and any 11-character entry triggers a request.
            if (phone.length() >= 11) {
                requestVerifyCode(phone);
                return;
            }
        }
        ToastUtils.showToast(this, R.string.error_phone_no);
    }

    @OnClick(R.id.confirm_btn)
    void onConfirmClicked() {
        // Validation beyond isInputValid, for example isPasswordInvalid, is left to the subclass's
        // submitRegister.
        submitRegister();
    }

}
