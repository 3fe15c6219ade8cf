/*
 * Logs in with a phone number and password. It sends a timestamp and a double-hashed password to
 * the login API, passes the returned user to onUserAuthenticated, and turns failures into error
 * codes.
 */
package com.ellelor.findme.login.platform;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.util.Md5Utils;
import com.ellelor.findme.util.RxUtils;

public class PhoneAuth extends AuthManager {

    public PhoneAuth(Activity activity) {
        super(activity);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void doLogin(String username, String password, String code) {
        // The same timestamp string is sent in two request fields and also salts the hash, so the
        // server can recompute it.
        String now = String.valueOf(System.currentTimeMillis());
        // For password p and timestamp T, the value sent is md5(md5(p) + T). The hash changes on
        // every call.
        String md5 = Md5Utils.md5String(Md5Utils.md5String(password) + now);
        DataProvider.getService(UserApi.class)
                .login(now, username, md5, now)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onUserInfo, this::handleError);
    }

    private void handleError(Throwable throwable) {
        // Errors that are not ApiException, such as network failures, keep code 101, which
        // LoginUiCallback shows as net_connect_error. ApiException supplies the server's own code
        // and message.
        int code = 101;
        String errorMsg = throwable.getMessage();

        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            code = apiException.getCode();
            errorMsg = apiException.getErrorMessage();
        }

        notifyError(code, errorMsg);
    }

    private void onUserInfo(UserInfo userInfo) {
        onUserAuthenticated(userInfo);
    }
}
