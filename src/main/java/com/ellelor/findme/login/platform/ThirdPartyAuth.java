/*
 * Shared flow for social logins. doLogin asks ShareManager to authorize with the subclass's
 * platform. When authorization completes, the subclass parses the result map into a ThirdInfo,
 * which is posted to the third-party login API along with the login type code. The returned user
 * then goes through onUserAuthenticated. The hosting activity must forward onActivityResult here
 * so that the SDK can deliver the authorization result.
 */
package com.ellelor.findme.login.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.ellelor.findme.login.LoginType;
import com.ellelor.findme.model.ThirdInfo;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.social.SharePlatform;
import com.ellelor.social.ShareManager;
import com.ellelor.social.listener.ShareListener;

import java.util.Map;

public abstract class ThirdPartyAuth extends AuthManager {

    public ThirdPartyAuth(Activity activity) {
        super(activity);
    }

    public abstract ThirdInfo parseThirdInfo(Map<String, String> data);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareManager.getInstance(activity)
                .handleResult(requestCode, resultCode, data);
    }

    @SuppressLint("CheckResult")
    public void loginWithThirdInfo(ThirdInfo thirdInfo) {
        DataProvider.getService(UserApi.class)
                .thirdLogin(
                        thirdInfo.unionId,
                        thirdInfo.openId,
                        thirdInfo.nickName,
                        thirdInfo.avatar,
                        thirdInfo.gender,
                        String.valueOf(loginType().getValue())
                )
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onUserInfo, this::handleError);
    }

    @Override
    protected void doLogin(String phone, String password, String code) {
        // The phone, password and code arguments are ignored. The platform is non-null because all
        // three subclasses return WX, QQ or WB.
        ShareManager.getInstance(activity)
                .authorize(activity, loginType().toSocialPlatform(), new PlatformLoginListener());
    }

    public abstract LoginType loginType();


    private void handleError(Throwable throwable) {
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

    /**
     * 第三方登陆回调
     */
    private class PlatformLoginListener implements ShareListener {

        @Override
        public void onCancel(SharePlatform platform) {
            // Code 6003 is the one LoginUiCallback shows as login_cancel.
            notifyError(6003, "登陆取消");
        }

        @Override
        public void onError(SharePlatform platform, String s) {
            // Code 100 has no case in LoginUiCallback, so the SDK's message is replaced by the
            // default failure text.
            notifyError(100, s);
        }

        @Override
        public void onComplete(SharePlatform platform, Map<String, String> data) {
            // The raw platform data, including ids and nickname, goes to the log before it is
            // parsed.
            LogUtils.logInfo("platform_type:" + platform + " map:" + data);
            ThirdInfo thirdInfo = parseThirdInfo(data);
            loginWithThirdInfo(thirdInfo);
        }
    }
}
