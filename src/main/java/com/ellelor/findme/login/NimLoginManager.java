/*
 * Runs the messaging SDK login after app authentication, but only when the user's profile is
 * complete; otherwise it opens the profile-filling screen and never calls the callback. When the
 * SDK login succeeds it records the account, loads the session, saves the credentials and starts
 * the data cache build. The final result is held back until the next profile-change dispatch
 * through LoginSession, which reports success only if a current user exists. SDK failure, SDK
 * exception and cancel each report false at once.
 */
package com.ellelor.findme.login;

import android.app.Activity;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.ui.activity.FillProfileActivity;
import com.ellelor.findme.ui.avchat.profile.AVChatProfile;
import com.ellelor.findme.ui.dialog.progress.ProgressCancelDispatcher;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.List;

public class NimLoginManager {

    private Activity activity;
    private LoginCallback callback;
    /**
     * The pending SDK request is kept so that cancel can abort it.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    public NimLoginManager(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private void saveCredentials(String account, String token) {
        PrefsStore.setAccount(account);
        PrefsStore.setToken(token);
    }

    /**
     * A one-shot listener that unregisters itself after its first notification, so later profile
     * changes do not report the login again. Removing itself inside the callback works because
     * ProfileDispatcher iterates over a copy.
     */
    private ProfileDispatcher.ProfileListener loginListener = new ProfileDispatcher.ProfileListener() {

        @Override
        public void onProfileChanged(List<String> account) {
            if (LoginSession.isLoggedIn()) {
                callback.onNimLoginDone(true);
            } else {
                callback.onNimLoginDone(false);
            }
            LoginSession.registerProfileListener(NimLoginManager.this.loginListener, false);
        }
    };

    private void loginNim(UserInfo userInfo) {
        // The user's id is used as the SDK account, paired with the token the server returned.
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(userInfo.getUserId(), userInfo.getToken()));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                onLoginSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                // 登录失败
                callback.onNimLoginDone(false);
            }

            @Override
            public void onException(Throwable exception) {
                // 登录异常
                callback.onNimLoginDone(false);
            }

            private void onLoginSuccess(LoginInfo param) {
                AVChatProfile.setAccount(param.getAccount());
                // 设置当前用户
                AppSession.setCurrentAccount(param.getAccount());
                AppSession.loadSession();

                // After this the callback waits for the profile listener; nothing here calls
                // onNimLoginDone on success.
                LoginSession.registerProfileListener(loginListener, true);
                saveCredentials(param.getAccount(), param.getToken());

                NIMClient.toggleNotification(false);
                DataCacheManager.buildDataCacheAsync();
            }
        });
    }

    /**
     * Cancel reports false even when no request was started, and it also drops the pending profile
     * listener.
     */
    public void cancel() {
        if (loginRequest != null) {
            loginRequest.abort();
        }
        LoginSession.registerProfileListener(loginListener, false);
        callback.onNimLoginDone(false);
    }

    public void login2(UserInfo user) {
        if (LoginSession.getProfileStatus(user) == LoginSession.PROFILE_COMPLETE) {
            loginNim(user);
        } else {
            ProgressCancelDispatcher.dismissAll();
            FillProfileActivity.start(activity, user);
        }
    }

    public interface LoginCallback {

        void onNimLoginDone(boolean success);
    }
}
