/*
 * Registers a new account with phone, password and SMS code. On success it goes straight into the
 * same post-authentication flow as a login.
 */
package com.ellelor.findme.login.platform;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.util.Md5Utils;
import com.ellelor.findme.util.RxUtils;

public class RegisterAuth extends AuthManager {

    public RegisterAuth(Activity activity) {
        super(activity);
    }

    @SuppressLint("CheckResult")
    @Override
    public void doLogin(String username, String password, String smsCode) {
        // The password is hashed once, with no timestamp salt, unlike PhoneAuth.
        String md5 = Md5Utils.md5String(password);
        DataProvider.getService(UserApi.class)
                .register(username, md5, smsCode)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onUserAuthenticated, this::handleError);
    }

    private void handleError(Throwable throwable) {
        // Non-API errors are reported as 101, and ApiException carries the server code, the same
        // mapping PhoneAuth uses.
        int code = 101;
        String errorMsg = throwable.getMessage();

        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            code = apiException.getCode();
            errorMsg = apiException.getErrorMessage();
        }

        notifyError(code, errorMsg);
    }
}
