/*
 * Variant of the user share that keeps the parent's user id, VIP type 0 and enlargeable preview.
 * It sends share type 1 and renders the image with ShareHelper.createUserAvatarShareObservable.
 */
package com.ellelor.findme.ui.share;

import android.annotation.SuppressLint;

import com.ellelor.findme.model.ShareInfo;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.uihelper.ShareHelper;

public class UserCardShareHandler extends UserShareHandler {

    public UserCardShareHandler(BaseLifecycleActivity activity, UserDetail userDetail) {
        super(activity, userDetail);
    }

    @Override
    protected int getShareType() {
        return 1;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onInfoLoaded(ShareInfo shareInfo) {
        // Uses the userDetail field inherited from UserShareHandler, which was set from the
        // intent.
        ShareHelper.createUserAvatarShareObservable(shareInfo, userDetail)
                .subscribe(this::showBitmap, this::onLoadError);
    }

    private void onLoadError(Throwable e) {
        showFailure();
    }
}
