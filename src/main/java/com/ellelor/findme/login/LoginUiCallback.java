/*
 * Turns AuthManager events into UI for one activity. It shows and dismisses the progress dialog,
 * converts numeric error codes into toast messages, and after a successful login routes to profile
 * completion or the main screen before finishing the activity.
 */
package com.ellelor.findme.login;

import android.app.Activity;
import android.text.TextUtils;

import com.ellelor.findme.R;
import com.ellelor.findme.login.platform.AuthManager;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.FillProfileActivity;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.dialog.progress.ProgressCancelDispatcher;
import com.ellelor.findme.util.ToastUtils;

public class LoginUiCallback implements AuthManager.AuthCallback {

    private Activity activity;
    /**
     * Selects the fallback error text: 1 means registration, and any other value means login.
     */
    private int type;

    public LoginUiCallback(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void showLoading() {
        ProgressCancelDispatcher.showProgress(activity, "");
    }

    @Override
    public void showError(int code, String errorMsg) {
        ProgressCancelDispatcher.dismissAll();
        // Any code without a case keeps this default. For example, 100 or 6004 shows login_fail,
        // or register_fail when type is 1. The errorMsg argument is never shown.
        int id = this.type == 1 ? R.string.register_fail : R.string.login_fail;
        switch (code) {
            case 101:
                id = R.string.net_connect_error;
                break;
            case 999:
            case 2002:
                id = R.string.phone_or_password_error;
                break;
            case 2004:
                id = R.string.user_not_exist;
                break;
            case 2008:
                id = R.string.wrong_verify_code;
                break;
            case 2009:
                id = R.string.phone_already_register;
                break;
            case 2038:
                id = R.string.account_ban;
                break;
            case 2058:
                id = R.string.device_register_limit;
                break;
            case 6003:
                id = R.string.login_cancel;
                break;
            case 6002:
                id = R.string.wx_version_low;
                break;
            case 6001:
                id = R.string.wx_not_install;
                break;
        }
        ToastUtils.showToast(activity, id);
    }

    @Override
    public void onLoginSuccess(UserInfo user) {
        ProgressCancelDispatcher.dismissAll();
        // A user with an empty token counts as a failure and is reported as code 100, which falls
        // through to the default message.
        if (TextUtils.isEmpty(user.getToken())) {
            showError(100, "");
        } else {
            int status = LoginSession.getProfileStatus(user);
            // An incomplete profile sends the user to FillProfileActivity and shows no success
            // toast. Both branches finish the current activity.
            if (status != LoginSession.PROFILE_COMPLETE) {
                FillProfileActivity.start(activity, user);
            } else {
                MainActivity.start(activity, null);
                ToastUtils.showToast(activity, R.string.login_success);
            }
            activity.finish();
        }
    }

    /**
     * This method is not part of AuthCallback and simply dismisses every progress dialog.
     */
    public void hideLoading() {
        ProgressCancelDispatcher.dismissAll();
    }

}
