package com.ellelor.findme.ui.share;

import android.annotation.SuppressLint;

import com.ellelor.findme.model.ShareInfo;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.uihelper.ShareHelper;

/**
 * Shares a specific user's profile. The server request uses that user's id, share type 4 and VIP
 * type 0. The info is rendered with ShareHelper.createUserShareObservable, and the preview can be
 * tapped to open the enlarged view.
 */
public class UserShareHandler extends ImageShareHandler {

    /**
     * Protected so that UserCardShareHandler can render from the same detail.
     */
    protected UserDetail userDetail;

    public UserShareHandler(BaseLifecycleActivity activity, UserDetail userDetail) {
        super(activity);
        this.userDetail = userDetail;
    }

    @Override
    protected int getShareType() {
        return 4;
    }

    @Override
    protected int getVipType() {
        return 0;
    }

    @Override
    protected String getUserId() {
        // userDetail comes from the intent extra and is dereferenced here during load, so it must
        // be non-null.
        return userDetail.getUserId();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onInfoLoaded(ShareInfo shareInfo) {
        ShareHelper.createUserShareObservable(shareInfo, userDetail)
                .subscribe(this::showBitmap, this::onLoadError);
    }

    @Override
    protected boolean supportsWatchShare() {
        // Enables the click listener in attachTo, which writes the cached PNG and opens
        // WatchShareActivity.
        return true;
    }

    private void onLoadError(Throwable e) {
        showFailure();
    }
}
