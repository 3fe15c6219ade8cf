/*
 * Phone-number registration screen built on the shared register base. It supplies the title and
 * verify scene "0", hides the confirm-password row, and checks the password before passing phone,
 * password and code to the base register call.
 */
package com.ellelor.findme.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.util.ToastUtils;

public class RegisterActivity extends BaseRegisterActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.phone_register);
    }

    @Override
    public String getVerifyScene() {
        return "0";
    }

    /**
     * Only the password format is checked here. Phone and verification code go to register exactly
     * as entered.
     */
    @Override
    protected void submitRegister() {
        String phone = mPhoneText.getText().toString();
        String password = mPasswordText.getText().toString();
        String verify = mVerifyNoText.getText().toString();

        if (isPasswordInvalid(password)) {
            ToastUtils.showToast(this, R.string.input_proper_password);
            return;
        }

        register(phone, password, verify);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration asks for the password only once, so the confirm row is hidden.
        mConfirmPasswordLayout.setVisibility(View.GONE);
        mConfirmBtn.setText(R.string.confirm);
    }
}
