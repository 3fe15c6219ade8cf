/*
 * Shares the app with a caller-chosen image size. The request always sends share type 2, VIP type
 * 0 and the current account. The separate shareType field only selects the size passed to
 * ShareHelper.createNormalShareSized. Errors close the screen through showFailure.
 */
package com.ellelor.findme.ui.share;

import android.annotation.SuppressLint;

import com.ellelor.findme.model.ShareInfo;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.uihelper.ShareHelper;

public class TypedShareHandler extends ImageShareHandler {

    /**
     * This is the rendering size from the intent, not the value getShareType sends to the server.
     */
    private int shareType;

    public TypedShareHandler(BaseLifecycleActivity activity, int shareType) {
        super(activity);
        this.shareType = shareType;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onInfoLoaded(ShareInfo shareInfo) {
        // For example, a field value of 0 together with the loaded info yields the default-sized
        // image, which then goes through showBitmap as usual.
        ShareHelper.createNormalShareSized(shareInfo, shareType)
                .subscribe(this::showBitmap, this::onLoadError);
    }

    @Override
    protected boolean supportsWatchShare() {
        return false;
    }

    @Override
    protected int getShareType() {
        return 2;
    }

    @Override
    protected int getVipType() {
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
