/*
 * Base class for every login method. login() shows loading and then calls the subclass's doLogin.
 * A subclass then reports either onUserAuthenticated or notifyError. onUserAuthenticated stores
 * the authorization, caches the user, may upload the location, and passes the user to
 * NimLoginManager, which ends by calling onNimLoginDone, and that in turn calls the AuthCallback.
 * Call setCallback before login, because with no callback set, all progress and errors are dropped
 * silently.
 */
package com.ellelor.findme.login.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.login.LoginType;
import com.ellelor.findme.login.NimLoginManager;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.data.LocationHelper;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.util.RxUtils;

import io.reactivex.internal.functions.Functions;

public abstract class AuthManager implements NimLoginManager.LoginCallback {

    protected Activity activity;
    private NimLoginManager nimLoginManager;
    private AuthCallback callback;
    private UserInfo userInfo;

    protected AuthManager(Activity activity) {
        this.activity = activity;
        nimLoginManager = new NimLoginManager(activity, this);
    }

    /**
     * Each LoginType constant picks its own subclass: the social types use ThirdPartyAuth
     * subclasses, and phone and register use their own classes.
     */
    public static AuthManager create(Activity activity, LoginType loginType) {
        AuthManager authManager = null;
        switch (loginType) {
            case ENUM_WX:
                authManager = new WeChatAuth(activity);
                break;
            case ENUM_QQ:
                authManager = new QqAuth(activity);
                break;
            case ENUM_WB:
                authManager = new WeiboAuth(activity);
                break;
            case ENUM_PHONE:
                authManager = new PhoneAuth(activity);
                break;
            case ENUM_REGISTER:
                authManager = new RegisterAuth(activity);
                break;
        }

        return authManager;
    }

    /**
     * Fire-and-forget: both the result and any error go to empty consumers, so a failed upload has
     * no effect on login.
     */
    @SuppressLint("CheckResult")
    private void uploadLocation(AMapLocation location) {
        DataProvider.getService(UserApi.class)
                .updatePosition(userInfo.getUserId(), location.getLongitude(), location.getLatitude(), location.getCity())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    @SuppressLint("CheckResult")
    private void requestLocation() {

        // Location is requested only when this check passes and a user has been authenticated.
        if (new com.e.a.b(activity).a(Manifest.permission.ACCESS_COARSE_LOCATION) && userInfo != null) {
            LocationHelper.getInstance().requestLocation(this::uploadLocation);
        }
    }

    /**
     * The no-argument form passes empty strings, which suits social logins whose doLogin ignores
     * them.
     */
    public void login() {
        login("", "", "");
    }

    /**
     * Does nothing by default. ThirdPartyAuth overrides it to forward results to the social SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void notifyError(int code, String error) {
        if (callback != null) {
            callback.showError(code, error);
        }
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * The authorization value is stored both as the session's device id and in preferences before
     * the user is cached. The messaging login runs last.
     */
    protected void onUserAuthenticated(UserInfo userInfo) {
        this.userInfo = userInfo;
        AppSession.setDeviceId(userInfo.getAuthorization());
        PrefsStore.setAuthorization(userInfo.getAuthorization());
        LoginSession.saveUser(userInfo);

        requestLocation();
        nimLoginManager.login2(userInfo);
    }

    public void login(String phone, String password) {
        login(phone, password, "");
    }

    /**
     * Loading is shown before doLogin, so every later path must dismiss it, through showError or
     * onLoginSuccess.
     */
    public void login(String phone, String password, String code) {
        if (callback != null) {
            callback.showLoading();
        }
        doLogin(phone, password, code);
    }

    public void cancel() {
        if (nimLoginManager != null) {
            nimLoginManager.cancel();
        }
    }

    protected abstract void doLogin(String phone, String password, String code);

    /**
     * Failure is reported as code 6004, which LoginUiCallback has no case for, so it shows the
     * default login or register failure text.
     */
    @Override
    public void onNimLoginDone(boolean success) {
        if (callback != null) {
            if (success) {
                callback.onLoginSuccess(userInfo);
            } else {
                callback.showError(6004, "云信登陆失败");
            }
        }
    }

    public interface AuthCallback {
        void showLoading();

        void showError(int code, String error);

        void onLoginSuccess(UserInfo user);
    }
}
