/*
 * Base class that drives the share flow. load sends the current account, getUserId, getShareType
 * and getVipType to MiscApi.share, runs the call on an IO thread and delivers it on the main
 * thread after resultTransformer unwraps the response. On success the listener's onInfoReady runs
 * first, then the subclass's onInfoLoaded builds the content. onBitmapReady is for subclasses to
 * call once the image exists. Both the success and error callbacks are dropped once the activity
 * is finishing or destroyed.
 */
package com.ellelor.findme.ui.share;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.ellelor.findme.R;
import com.ellelor.findme.model.ShareInfo;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.MiscApi;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.ellelor.social.content.ShareContent;

public abstract class ShareHandler {

    /**
     * Callbacks for the hosting screen, both delivered on the main thread: share info first, then
     * the rendered bitmap.
     */
    public interface ShareListener {
        void onInfoReady(ShareInfo info);
        void onBitmapReady(Bitmap bitmap);
    }

    protected BaseLifecycleActivity activity;
    private ShareListener listener;

    public ShareHandler(BaseLifecycleActivity activity) {
        this.activity = activity;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @SuppressLint("CheckResult")
    public void load() {
        DataProvider.getService(MiscApi.class)
                .share(AppSession.getCurrentAccount(), getUserId(), getShareType(), getVipType())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onInfoReady, this::onLoadError);
    }

    /**
     * An error that arrives after the screen closed is ignored, so no toast appears over another
     * screen.
     */
    private void onLoadError(Throwable e) {
        if (isActivityGone()) {
            return;
        }
        showFailure();
    }

    private boolean isActivityGone() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Subclasses also call this when rendering the image fails. On that path no activity-gone
     * check runs first.
     */
    protected void showFailure() {
        ToastUtils.showToast(activity, R.string.share_failure);
        activity.finish();
    }

    private void onInfoReady(ShareInfo shareInfo) {
        if (isActivityGone()) {
            return;
        }
        if (listener != null) {
            listener.onInfoReady(shareInfo);
        }
        // The listener gets the info before the subclass starts rendering, so the title is set
        // ahead of the image.
        onInfoLoaded(shareInfo);
    }

    protected void onBitmapReady(Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapReady(bitmap);
        }
    }

    protected abstract int getShareType();
    protected abstract int getVipType();
    protected abstract String getUserId();
    protected abstract void onInfoLoaded(ShareInfo shareInfo);
    public abstract ShareContent createShareContent();
    public abstract void attachTo(ViewGroup container);
    public abstract void release();
}
