/*
 * Signs a user in with a phone number and password. The login button is guarded against fast
 * repeat clicks and needs both fields filled; it then starts a phone-type AuthManager that reports
 * to a LoginUiCallback. A listener on ProgressCancelDispatcher is registered in onCreate and
 * removed in onDestroy. When the progress dialog is cancelled, that listener cancels the running
 * login and detaches its callback. The field icons switch between empty and filled images as text
 * changes, and an eye icon toggles password masking.
 */
package com.ellelor.findme.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginType;
import com.ellelor.findme.login.LoginUiCallback;
import com.ellelor.findme.login.platform.AuthManager;
import com.ellelor.findme.ui.dialog.progress.ProgressCancelDispatcher;
import com.ellelor.findme.util.FastClickChecker;

public class LoginActivity extends TitleActivity {

    @BindView(R.id.password_text)
    EditText mPasswordText;

    @BindView(R.id.icon_password_show)
    ImageView mIconPasswordShow;

    @BindView(R.id.phone_text)
    EditText mPhoneText;

    @BindView(R.id.icon_phone)
    ImageView mIconPhone;

    @BindView(R.id.icon_password)
    ImageView mIconPassword;


    /**
     * Holds the most recent AuthManager; each login attempt creates a new one, and onDefaultChosen
     * cancels only this latest one.
     */
    private AuthManager loginManager;

    /**
     * Holds the state the next toggle will apply, not the current one: the first call from
     * onCreate masks the field and flips this to false.
     */
    private boolean passwordHidden = true;
    private ProgressCancelDispatcher.OnProgressCancelListener loadingCallback;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }


    private void updateVideoAuth(String phoneNum, String password) {
        loginManager = AuthManager.create(this, LoginType.ENUM_PHONE);
        // The value 2 is passed as given to LoginUiCallback.
        LoginUiCallback callback = new LoginUiCallback(this, 2);
        loginManager.setCallback(callback);
        loginManager.login(phoneNum, password);
    }

    /**
     * Runs when a progress dialog is cancelled through ProgressCancelDispatcher; does nothing if
     * no login has started yet.
     */
    private void onDefaultChosen() {
        if (loginManager != null) {
            loginManager.cancel();
            loginManager.setCallback(null);
        }
    }

    @OnTextChanged(value = {R.id.phone_text, R.id.password_text}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterTextChanged() {
        String phone = mPhoneText.getText().toString();
        String password = mPasswordText.getText().toString();

        mIconPhone.setImageResource(TextUtils.isEmpty(phone) ? R.drawable.icon_phone_empty : R.drawable.icon_login_phone);
        mIconPassword.setImageResource(TextUtils.isEmpty(password) ? R.drawable.icon_password_empty : R.drawable.icon_password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.phone_number_login));
        ButterKnife.bind(this);
        onSwitchPasswordState();
        loadingCallback = () -> onDefaultChosen();
        ProgressCancelDispatcher.registerListener(loadingCallback, true);
    }

    @OnClick(R.id.icon_phone_delete)
    void onDeletePhone() {
        // Deletes the one character before the cursor, like backspace: with "1385" and the cursor
        // after the 8, index is 3 and "8" is removed, leaving "135". With a range selected, only
        // the character before the start of the range is removed.
        int index = mPhoneText.getSelectionStart();
        // Nothing to delete when the cursor sits at the start
        if (index > 0 && !mPhoneText.getText().toString().equals(""))
            mPhoneText.getText().delete(index - 1, index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressCancelDispatcher.registerListener(loadingCallback, false);
    }

    @OnClick(R.id.forgot_btn)
    void onForgotClick() {
        ResetPasswordActivity.start(this);
    }

    @OnClick(R.id.login_btn)
    void onLoginClick() {
        if (FastClickChecker.isFastClick())
            return;

        String phone = mPhoneText.getText().toString();
        String password = mPasswordText.getText().toString();

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password))
            updateVideoAuth(phone, password);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses all open progress dialogs through the dispatcher whenever the screen is
        // paused.
        ProgressCancelDispatcher.dismissAll();
    }

    @OnClick(R.id.register_btn)
    void onRegisterClick() {
        RegisterActivity.start(this);
    }

    @OnClick(R.id.icon_password_show)
    void onSwitchPasswordState() {
        if (passwordHidden) {
            mPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIconPasswordShow.setSelected(false);
        } else {
            mPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIconPasswordShow.setSelected(true);
        }
        passwordHidden = !passwordHidden;
        mPasswordText.setSelection(mPasswordText.length());
    }
}
