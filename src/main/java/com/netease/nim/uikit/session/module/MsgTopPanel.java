/*
 * Drives the collapsible top bar of a chat session: it shows the peer's avatar and VIP badge,
 * passes avatar taps to the session listener, and slides away on a quick upward swipe. onResume
 * refreshes the avatar after a remote user-info request and sets the badge from the friend cache,
 * and onPause hides the bar and drops a pending hideViewRun. sliderIn and sliderOut move the root
 * view vertically by its own height, and sliderOut checks the view's visibility before animating.
 */
package com.netease.nim.uikit.session.module;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class MsgTopPanel {

    private Container mContainer;

    private View rootView;

    private HeadImageView mAvatar;

    private ImageView mVip;

    private ImageView mConcern;

    private boolean isMatch;


    public MsgTopPanel(Container container, View rootView) {
        mContainer = container;
        init(rootView);
    }


    /**
     * These hold where and when the last touch went down; the matching ACTION_UP reads them to
     * detect a quick upward swipe.
     */
    private int downY;
    private long downTime;

    private void init(View rootView) {
        this.rootView = rootView;

        mAvatar = rootView.findViewById(R.id.id_nim_top_avatar);
        mVip = rootView.findViewById(R.id.id_nim_top_vip);
        mConcern = rootView.findViewById(R.id.id_nim_top_concern);



        mAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAvatarClicked();
            }
        });

        mConcern.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleConcernClicked();
            }
        });

        this.rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getY();
                        downTime = SystemClock.uptimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        int curY = (int) event.getY();
                        long curTime = SystemClock.uptimeMillis();
                        int difY = downY - curY;
                        // Example: a touch down at y=80 and up at y=50 after 300 ms gives difY=30,
                        // above 20 and under 1000 ms, so the bar slides out; downward or slow
                        // moves do nothing.
                        if (difY > 20 && (curTime - downTime) < 1000) {
                            // 快速向上滑动，收起顶部栏
                            sliderOut();
                        }
                        break;
                }
                // Returning true consumes ACTION_DOWN, which Android needs before it delivers the
                // later ACTION_UP to this listener.
                return true;
            }
        });
    }

    private void handleConcernClicked() {
    }

    private void handleAvatarClicked() {

        // Taps on an account that isDDService reports are ignored; for other accounts the
        // listener's avatar action runs with the session activity.
        if (!NimUIKit.getSessionListener().isDDService(mContainer.account)) {
            NimUIKit.getSessionListener().onAvatarClicked(mContainer.activity, mContainer.account);
        }

    }


    /**
     * Only success acts: once the remote profile arrives the avatar is reloaded, and a failure
     * leaves the current image in place.
     */
    private RequestCallback<NimUserInfo> mLoadAvatarCb = new RequestCallback<NimUserInfo>() {

        @Override
        public void onException(Throwable throwable) {

        }

        @Override
        public void onFailed(int i) {

        }

        @Override
        public void onSuccess(NimUserInfo nimUserInfo) {
            mAvatar.loadBuddyAvatar(mContainer.account);
        }
    };

    /**
     * *************************** lifecycle ********************************
     */
    public void onPause() {
        setVisiable(false);
        // Cancels a pending hideViewRun so it cannot run after the session is paused.
        rootView.removeCallbacks(hideViewRun);
    }

    public void onResume() {
        NimUserInfoCache.getInstance().getUserInfoFromRemote(mContainer.account, mLoadAvatarCb);
        // Levels 1, 2 and 3 pick the low, mid and high badge drawables; any other value hides the
        // badge.
        int vip = FriendDataCache.getInstance().getVip(mContainer.account);

        if (vip == 1) {
            mVip.setImageResource(R.drawable.vip_low);
            mVip.setVisibility(View.VISIBLE);
        } else if (vip == 2) {
            mVip.setImageResource(R.drawable.vip_mid);
            mVip.setVisibility(View.VISIBLE);
        } else if (vip == 3) {
            mVip.setImageResource(R.drawable.vip_high);
            mVip.setVisibility(View.VISIBLE);
        } else {
            mVip.setVisibility(View.GONE);
        }
    }


    public boolean isMatch() {
        return isMatch;
    }


    public void reload(Container container) {

    }

    public boolean isVisiable() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setVisiable(boolean visiabled) {
        // GONE rather than INVISIBLE frees the bar's layout space; postInvalidate requests a
        // redraw and may be called off the UI thread.
        rootView.setVisibility(visiabled ? View.VISIBLE : View.GONE);
        rootView.postInvalidate();
    }

    /**
     * Empty listener, so callers override only the callbacks they need.
     */
    private static class AnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {

        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }
    }


    public void sliderIn() {
        setVisiable(true);

        final int srcX = 0;
        // The bar starts one bar-height above its place and ends there, for example y=-120 to 0
        // for a 120 px bar, over 500 ms with acceleration.
        final int srcY = -rootView.getHeight();
        final int dstX = srcX;
        final int dstY = 0;
        TranslateAnimation ani = new TranslateAnimation(srcX, dstX, srcY, dstY);
        ani.setDuration(500);
        ani.setInterpolator(new AccelerateInterpolator());
        rootView.startAnimation(ani);

    }

    /**
     * Deferred sliderOut, kept in a field so onPause can remove it from the root view's queue.
     */
    private Runnable hideViewRun = () -> MsgTopPanel.this.sliderOut();

    public void sliderOut() {
        // When the bar is already hidden this returns early, so repeated swipes don't replay the
        // animation.
        if (!isVisiable()) {
            return;
        }

        final int srcX = 0;
        final int srcY = 0;
        final int dstX = srcX;
        final int dstY = -rootView.getHeight();
        TranslateAnimation ani = new TranslateAnimation(srcX, dstX, srcY, dstY);
        ani.setDuration(500);
        ani.setInterpolator(new DecelerateInterpolator());
        // A TranslateAnimation moves only the drawing, so without setting GONE at the end the bar
        // would jump back into view.
        ani.setAnimationListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                setVisiable(false);
            }
        });
        rootView.startAnimation(ani);

    }

}
