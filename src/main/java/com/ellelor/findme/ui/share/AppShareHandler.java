/*
 * Builds the general app share image. After ShareHandler.load fetches share info for the current
 * account, onInfoLoaded renders it with ShareHelper.createNormalShare and passes the bitmap to
 * showBitmap. Any error closes the screen with a failure toast, and the tap-to-enlarge preview is
 * turned off.
 */
package com.ellelor.findme.ui.share;

import android.annotation.SuppressLint;

import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.ShareInfo;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.uihelper.ShareHelper;

public class AppShareHandler extends ImageShareHandler {

    public AppShareHandler(BaseLifecycleActivity activity) {
        super(activity);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onInfoLoaded(ShareInfo shareInfo) {
        ShareHelper.createNormalShare(shareInfo)
                .subscribe(this::showBitmap, this::onLoadError);
    }

    @Override
    protected boolean supportsWatchShare() {
        return false;
    }

    @Override
    protected int getShareType() {
        return 1;
    }

    /**
     * The VIP type comes from the logged-in user. If nobody is signed in, it falls back to 0.
     */
    @Override
    protected int getVipType() {
        UserInfo user = LoginSession.getCurrentUser();
        if (user != null) {
            return user.getVipType();
        }
        return 0;
    }

    @Override
    protected String getUserId() {
        return AppSession.getCurrentAccount();
    }

    private void onLoadError(Throwable e) {
        showFailure();
    }
}
