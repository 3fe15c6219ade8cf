/*
 * Password-reset screen on the same base as registration, using verify scene "2" and an extra
 * confirm-password field. Submitting checks the password format and that both entries match. It
 * then sends the phone, the MD5 of the new password and the verification code, and reports the
 * outcome through one handler that finishes the screen on success.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.util.Md5Utils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;

public class ResetPasswordActivity extends BaseRegisterActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * The response body is ignored; any successful emission counts as success.
     */
    private void onResetResponse(Optional o) {
        onResetFinished(null);
    }

    // a null error means the reset succeeded
    private void onResetFinished(Throwable error) {
        dismissProgress();
        if (error != null) {
            // Uses the server's message when the error is an ApiException. Otherwise it shows a
            // fixed failure text.
            ToastUtils.showMessage(this, error instanceof ApiException ? ((ApiException)error).getErrorMessage() : "设置失败");
        } else {
            ToastUtils.showMessage(this, "设置成功，请用新密码登录");
            finish();
        }
    }

    /**
     * Adds to the base checks the rule that the confirm field must not be empty.
     */
    @Override
    public boolean isInputValid() {
        if (!super.isInputValid()) {
            return false;
        }

        String confirmPassword = mConfirmPasswordText.getText().toString();
        return !TextUtils.isEmpty(confirmPassword);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.reset_password);
    }

    @Override
    public String getVerifyScene() {
        return "2";
    }

    @Override
    @SuppressLint("CheckResult")
    protected void submitRegister() {
        String phone = mPhoneText.getText().toString();
        String password = mPasswordText.getText().toString();
        String confirmPassword = mConfirmPasswordText.getText().toString();
        String verify = mVerifyNoText.getText().toString();

        if (isPasswordInvalid(password)) {
            ToastUtils.showToast(this, R.string.input_proper_password);
            return;
        }

        // The two passwords must match exactly, character for character.
        if(!confirmPassword.contentEquals(password)) {
            ToastUtils.showToast(this, R.string.different_password);
        } else {
            showProgress(getString(R.string.waiting));

            // Only the MD5 hash of the new password is sent, never the plain text.
            DataProvider.getService(UserApi.class).resetPassword(phone, Md5Utils.md5String(password), verify)
                    .compose(RxUtils.ioToMainTransformer())
                    .compose(RxUtils.optionalTransformer())
                    .subscribe(o -> onResetResponse(o),
                            error -> onResetFinished(error));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting needs the password typed twice, so the confirm row is shown.
        mConfirmPasswordLayout.setVisibility(View.VISIBLE);
        mConfirmBtn.setText(R.string.ok);
    }
}
