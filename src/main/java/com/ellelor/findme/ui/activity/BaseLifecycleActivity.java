/*
 * Base activity that publishes each lifecycle callback as an ActivityEvent so RxLifecycle streams
 * can end at the matching event. While the screen is in the foreground it also listens for
 * online-status changes from the messaging SDK and for three custom notifications: forced logout,
 * a match user card and a video-auth status update. These listeners are registered in onCreate and
 * again in onResume, and removed in onPause. It also shows or dismisses the shared progress dialog
 * and passes dialog cancellation on to listeners. Overrides of the lifecycle methods must call
 * super, as @CallSuper requires.
 */
package com.ellelor.findme.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellelor.findme.ForegroundTracker;
import com.ellelor.findme.R;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.KickOutInfo;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.database.enrty.BasicUser;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.dialog.MatchSuccessDialog;
import com.ellelor.findme.ui.dialog.progress.ProgressCancelDispatcher;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Android Activity 基类，提供 RxLifecycle 生命周期绑定，添加网易云消息、强制用户下线等逻辑
 */
public abstract class BaseLifecycleActivity extends FragmentActivity implements LifecycleProvider<ActivityEvent> {

    /**
     * 进度对话框被取消时需要通知的监听器
     */
    private List<ProgressCancelDispatcher.OnProgressCancelListener> progressListeners = new ArrayList<>();

    /**
     * BehaviorSubject replays the latest event to each new subscriber. This lets bindToLifecycle
     * know the current state and pick the closing event; for example, a stream bound after RESUME
     * ends at PAUSE, and one bound after CREATE ends at DESTROY.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    @NonNull
    @CheckResult
    public final Observable<ActivityEvent> lifecycle() {
        // hide() returns a plain Observable, so callers cannot cast it back to the subject and
        // push fake events.
        return lifecycleSubject.hide();
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start-side events are emitted after super, and teardown events (PAUSE, STOP, DESTROY)
        // before super. Bound streams therefore stop while the activity is still in its earlier
        // state.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        setEventObservers(true);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        // Registration here pairs with the removal in onPause, so the observers are live only
        // while the screen is resumed, plus the gap between onCreate and the first onResume.
        setEventObservers(true);
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        setEventObservers(false);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    public void showProgress(String msgRes) {
        DialogMaker.showProgressDialog(this, null, msgRes, true,
                dialog -> {
                    onLoadingDialogCancel(dialog);
                }).setCanceledOnTouchOutside(false);
    }

    public void showCancelableProgress(String msgRes, boolean cancelable) {
        DialogMaker.showProgressDialog(this, null, msgRes, cancelable,
                dialog -> {
                    onLoadingDialogCancel(dialog);
                }).setCanceledOnTouchOutside(false);
    }


    private void onLoadingDialogCancel(DialogInterface dialog) {
        notifyProgressCancelled();
    }


    public void dismissProgress() {
        DialogMaker.dismissProgressDialog();
    }


    protected void notifyProgressCancelled() {
        // Listeners are called on a snapshot copy, so one that removes itself during the callback
        // does not cause a ConcurrentModificationException on the live list.
        List<ProgressCancelDispatcher.OnProgressCancelListener> listeners = new ArrayList<>(progressListeners.size());
        listeners.addAll(progressListeners);
        for (ProgressCancelDispatcher.OnProgressCancelListener listener : listeners) {
            listener.onProgressCancelled();
        }
    }


    private Observer<StatusCode> statusObserver = code -> handleStatusChange(code);

    private void handleStatusChange(StatusCode code) {
        // A forced logout is only built when the status says no automatic re-login will happen and
        // a local account is still recorded. With no account, nothing happens.
        if (code.wontAutoLogin() && !TextUtils.isEmpty(AppSession.getCurrentAccount())) {
            KickOutInfo info = new KickOutInfo();
            info.title = getString(R.string.prompt);
            info.content = getString(R.string.kickout_content);

            kickOut(info);
        }
    }

    private void setEventObservers(boolean register) {
        // Passing the same field instances with register false removes exactly what an earlier
        // call with true added.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
        // 自定义通知：6002 踢下线，9002 用户卡片，6003 视频认证状态
        CustomNotificationReceiver.getInstance().setListener(6002, kickOutListener, register);
        CustomNotificationReceiver.getInstance().setListener(9002, userCardListener, register);
        CustomNotificationReceiver.getInstance().setListener(6003, videoAuthListener, register);
    }

    protected void kickOut(KickOutInfo kickOutInfo) {
        // The toast always shows the fixed kickout_content string, not kickOutInfo.content. The
        // info object is only passed on to the login list screen.
        if (!TextUtils.isEmpty(AppSession.getCurrentAccount())) {
            // 如果用户已登录，提示并清空数据后跳转到登录页
            ToastUtils.showToast(BaseLifecycleActivity.this, R.string.kickout_content);
            CacheCleaner.clearAll();
            LoginListActivity.start(this, kickOutInfo);
        }
        // finish runs even when no account is set, so the current screen closes in either case.
        finish();
    }

    private CustomNotificationReceiver.CustomReceiveListener kickOutListener = (tag, jsonStr) -> {
        showKickOut(tag, jsonStr);
    };

    private void showKickOut(String customNotificationType, String jsonStr) {
        // A payload with no title or content key leaves that field null in KickOutInfo.
        JSONObject json = JSON.parseObject(jsonStr);

        KickOutInfo kickOutInfo = new KickOutInfo();
        kickOutInfo.title = json.getString("title");
        kickOutInfo.content = json.getString("content");

        kickOut(kickOutInfo);
    }

    private CustomNotificationReceiver.CustomReceiveListener userCardListener = (tag, json) -> {
        showUserCard(tag, json);
    };

    private void showUserCard(String customNotificationType, String jsonStr) {
        // If the overlay check fails, the payload is not parsed and no dialog appears.
        if (ForegroundTracker.shouldShowOverlay()) {
            BasicUser basicUser = JSON.parseObject(jsonStr, BasicUser.class);
            MatchSuccessDialog dialog = new MatchSuccessDialog(this, basicUser.getUserId(),
                    basicUser.getAvatar(),
                    basicUser.getNickname());
            dialog.show();
        }
    }

    /**
     * The target is static and touches only LoginSession, so it does not hold onto this activity.
     */
    private CustomNotificationReceiver.CustomReceiveListener videoAuthListener = BaseLifecycleActivity::updateVideoAuth;

    private static void updateVideoAuth(String customNotificationType, String jsonStr) {
        JSONObject json = JSON.parseObject(jsonStr);

        // getIntValue yields 0 for a missing key. A payload without "type" is therefore ignored,
        // and one with type 1 but no "status" stores 0.
        int type = json.getIntValue("type");
        int status = json.getIntValue("status");

        if (type == 1) {
            UserInfo user = LoginSession.getCurrentUser();
            if (user != null) {
                user.setVideoAuth(status);
                LoginSession.saveUser(user);
            }
        }
    }
}
