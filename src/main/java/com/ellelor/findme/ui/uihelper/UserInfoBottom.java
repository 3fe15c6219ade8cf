/*
 * Drives a bar of message, confession and love buttons for one other user, plus a heart animation.
 * The constructor binds the views through ButterKnife, and setData stores the user's fields and
 * picks which buttons show from matchState. A love click sends a match through a MatchController.
 * Its callback runs updateState, which either switches to the message button or plays the heart
 * animation and then collapses the love button. A confession click opens a profile-check dialog or
 * a ProfessDialog, depending on the logged-in user's video auth value.
 */
package com.ellelor.findme.ui.uihelper;

import android.content.Context;
import android.view.View;
import android.view.animation.BounceInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.florent37.viewanimator.ViewAnimator;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.session.SessionHelper;
import com.ellelor.findme.ui.dialog.CheckProfileDialog;
import com.ellelor.findme.ui.dialog.ProfessDialog;
import com.ellelor.findme.ui.match2.MatchController;
import com.ellelor.findme.util.ScreenUtils;

public class UserInfoBottom {
    private View rootView;
    private Context context;

    @BindView(R.id.user_msg)
    View mUserMsg;
    @BindView(R.id.user_confession)
    View mUserConfession;
    @BindView(R.id.user_love)
    View mUserLove;
    @BindView(R.id.match_heart)
    View mHeartView;

    private String userId;
    private String avatarUrl;
    private String nickname;
    private int age;
    private int matchState;

    public UserInfoBottom(Context context, View view) {
        this.context = context;
        this.rootView = view;
        ButterKnife.bind(this, view);
    }

    /**
     * Timeline: the heart bounces from scale 0 to 1 over 500 ms, then after 200 ms shrinks, drifts
     * 10 dp right and half the screen down and fades to 0.5 over 300 ms, then resets. The love
     * button's width shrinks to 0 over 100 ms starting at 700 ms, which is 500 plus 200, as the
     * heart's second phase begins.
     */
    private void animateHeart() {
        ViewAnimator.animate(mHeartView)
                .onStart(() -> {
                    showHeart();
                })
                .scale(0.0f, 1.0f)
                .interpolator(new BounceInterpolator())
                .duration(500)
                .thenAnimate(mHeartView)
                .scale(1.0f, 0f)
                .translationX(0f, ScreenUtils.dpToPx(10))
                .translationY(0f, ScreenUtils.screenHeight / 2)
                .alpha(1f, 0.5f)
                .startDelay(200)
                .duration(300)
                .onStop(() -> {
                    resetHeart();
                })
                .start();

        ViewAnimator.animate(mUserLove)
                .width(mUserLove.getWidth(), 0)
                .duration(100)
                .onStop(() -> {
                    hideLoveButton();
                })
                .startDelay(700)
                .start();
    }

    /**
     * matchState is updated after the views change, so later love clicks act on the new state.
     */
    private void updateState(int state, MatchItem item) {
        if (state == 3) {
            mUserMsg.setVisibility(View.VISIBLE);
            mUserLove.setVisibility(View.GONE);
            mUserConfession.setVisibility(View.GONE);
        } else if (state == 1){
            animateHeart();
        }

        this.matchState = state;
    }

    private void hideLoveButton() {
        mUserLove.setVisibility(View.GONE);
    }

    /**
     * Restores translation and alpha so the next run starts from the heart's resting place; scale
     * needs no reset because the animation starts it at 0.
     */
    private void resetHeart() {
        mHeartView.setVisibility(View.GONE);
        mHeartView.setTranslationX(0);
        mHeartView.setTranslationY(0);
        mHeartView.setAlpha(1);
    }

    private void showHeart() {
        mHeartView.setVisibility(View.VISIBLE);
    }

    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * Views not touched by the chosen branch keep their previous visibility.
     */
    public void setData(String userId,
                        String avatarUrl,
                        String nickname,
                        int age,
                        int matchState) {
        this.userId = userId;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.age = age;

        this.matchState = matchState;

        View showView;
        if (matchState == 3) {
            showView = mUserMsg;
        } else if (matchState == 1){
            mUserLove.setVisibility(View.GONE);
            showView = mUserConfession;
        } else {
            mUserConfession.setVisibility(View.VISIBLE);
            showView = mUserLove;
        }
        showView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.user_confession)
    void onHandleConfession() {
        UserInfo info = LoginSession.getCurrentUser();
        // Without a logged-in user, or when video auth equals 2, the ProfessDialog opens; any
        // other auth value opens CheckProfileDialog.
        if (info != null && info.getVideoAuth() != 2) {
            new CheckProfileDialog(context, 0).show();
        } else {
            new ProfessDialog(context, userId, avatarUrl, nickname, age).show();
        }
    }

    @OnClick(R.id.user_love)
    void onHandleLove() {
        // Each click builds a new controller, and a listener is set only when matchState is 0 or
        // 2; for other states the match is sent and no state change follows.
        MatchController controller = new MatchController(context);
        controller.sendMatchByUserId(userId);
        if (matchState == 0) {
            controller.setMatchListener((state, item) -> {
                updateState(state, item);
            });
        } else if (matchState == 2) {
            controller.setMatchListener((state, item) -> {
                updateState(state, item);
            });
        }
    }

    @OnClick(R.id.user_msg)
    void onHandleMsg() {
        SessionHelper.startSession(context, userId);
    }
}
