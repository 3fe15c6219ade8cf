/*
 * Bottom sheet that ends a match with another account after the user picks a reason. The tapped
 * reason's text is sent to ConcernApi.removeConcern, and only on success does cancelMatch run the
 * local cleanup: notify the callback, delete the recent contact and chat history of that P2P
 * session, send a custom notification to the other account, and post a MatchEvent on RxBus. A
 * failed request shows an error toast instead.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 *
 * 主界面，取消对话的弹出框界面
 */
public class CancelMatchDialog extends Dialog {
    private String targetAccount; // 被取消的对象的ID
    private CancelMatchCallback callback;

    public CancelMatchDialog(Context context, String account) {
        super(context, R.style.dialog_default_style);
        targetAccount = account;
        initViews();
        setupWindow();
    }

    private void initViews() {
        setContentView(R.layout.dialog_cancel_match);
        findViewById(R.id.cancel_match_1).setOnClickListener(this::onReasonClick);
        findViewById(R.id.cancel_match_2).setOnClickListener(this::onReasonClick);
        findViewById(R.id.cancel_match_3).setOnClickListener(this::onReasonClick);
        findViewById(R.id.cancel_match_4).setOnClickListener(this::onReasonClick);
        findViewById(R.id.cancel_match_5).setOnClickListener(this::onReasonClick);
        findViewById(R.id.close).setOnClickListener(this::onCloseClick);
    }

    /**
     * The reason sent to the server is the label text of the tapped option, so each of the five
     * option views must be a TextView. The dialog closes right away; the request keeps running and
     * its result still reaches cancelMatch or onCancelError.
     */
    private void onReasonClick(View view) {
        String reason = ((TextView) view).getText().toString();
        requestCancel(reason);
        dismiss();

    }

    /**
     * Runs only when the request succeeds. Errors go to onCancelError, so a failure leaves
     * chats and matches untouched and shows a message.
     */
    private void onCancelResponse(Optional optional) {
        cancelMatch();
    }

    private void onCancelError(Throwable throwable) {
        ToastUtils.showToast(getContext(), R.string.profess_refuse_fail);
    }


    @SuppressLint("CheckResult")
    private void requestCancel(String reason) {
        DataProvider.getService(ConcernApi.class).removeConcern(AppSession.getCurrentAccount(), targetAccount, reason)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(this::onCancelResponse, this::onCancelError);
    }

    private void setupWindow() {
        // 设置Dialog菜单显示的位置为底部
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置Dialog菜单动画
        window.setWindowAnimations(R.style.PopWindowAnimation);
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // 98% of the display width, for example (int) (1080 * 0.98f) = 1058 pixels on a 1080-pixel
        // display.
        p.width = (int) (d.getWidth() * 0.98f);
        window.setAttributes(p);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The callback fires before the local chat data is cleared.
     */
    private void cancelMatch() {
        if (callback != null) {
            callback.onSuccess();
        }
        // 删除会话记录及聊天记录
        NIMClient.getService(MsgService.class).deleteRecentContact2(targetAccount, SessionTypeEnum.P2P);
        NIMClient.getService(MsgService.class).clearChattingHistory(targetAccount, SessionTypeEnum.P2P);
        // The other account is passed both as the recipient and as the payload.
        CustomNotificationReceiver.getInstance().sendNotification(targetAccount, 1001, targetAccount);
        // 4--取消对话
        RxBus.get().post(new MatchEvent(4, new MatchItem(targetAccount)));
        ToastUtils.showToast(getContext(), R.string.already_cancel_match);
    }

    /**
     * Optional; set it before a reason is tapped to be told when the cancel succeeds.
     */
    public void setCallback(CancelMatchCallback callback) {
        this.callback = callback;
    }

    public interface CancelMatchCallback {
        void onSuccess();
    }
}
