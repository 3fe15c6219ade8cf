/*
 * Shows an incoming-call prompt that takes 90% of the screen width. It rings, shows the caller's
 * avatar, alias and VIP mark, and lets the user accept or reject. Accepting hands the same
 * AVChatData to AVChatActivity.start and finishes. Rejecting, a back press, a peer hang-up for
 * this chat or a call timeout ends the call through the session with different codes. The hang-up
 * and timeout observers are registered in onCreate and removed in onDestroy, which also stops the
 * ringtone.
 */
package com.ellelor.findme.ui.avchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.ForegroundTracker;
import com.ellelor.findme.R;
import com.ellelor.findme.repo.cache.FriendCache;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.avchat.callback.AVChatCallRegistry;
import com.ellelor.findme.ui.avchat.controller.AVChatSession;
import com.ellelor.findme.ui.avchat.controller.AVChatSoundPlayer;
import com.ellelor.findme.util.DisplayUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class CallActivity extends BaseLifecycleActivity {

    private HeadImageView avatarView;

    private ImageView vipMark;

    private TextView nickNameText;

    private ImageView closeButton;

    private ImageView confirmButton;

    private AVChatData chatData;

    private AVChatSession session;

    /**
     * 通话过程中，收到对方挂断电话
     */
    Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent data) {
            handleHangUp(data);
        }

        private void handleHangUp(AVChatCommonEvent data) {
            // Only a hang-up for this chat's id ends the prompt, using code 2.
            if (chatData.getChatId() == data.getChatId()) {
                rejectCall(2);
            }
        }
    };


    /**
     * Any timeout rejects the call with code 20.
     */
    Observer<Integer> rejectObserver = (Observer<Integer>) integer -> CallActivity.this.onTimeout(integer);

    /**
     * The toast uses the application context, so it does not depend on the activity that is
     * finishing.
     */
    private void rejectCall(int code) {
        ToastUtils.showToast(getApplicationContext(), R.string.call_reject);
        session.hangUp(code);
        finish();
    }


    public static void start(Context context, AVChatData callConfig) {
        Intent intent = new Intent();
        intent.setClass(context, CallActivity.class);
        // In the foreground the prompt is added on top as a single-top task. In the background the
        // flags clear the target task, so the prompt starts a fresh stack.
        if (ForegroundTracker.isAppForeground()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This key must match the one read in onCreate.
        intent.putExtra("KEY_CALL_CONFIG", callConfig);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        chatData = (AVChatData) getIntent().getSerializableExtra("KEY_CALL_CONFIG");
        session = new AVChatSession(this, chatData);
        // The ring starts here and stops in onDestroy, so every way out of the prompt silences it,
        // including accept.
        AVChatSoundPlayer.getInstance().play(AVChatSoundPlayer.SoundType.RING);
        initViews();
        adjustWindowSize();
        setEventObservers(true);

    }

    private void onClose(View view) {
        rejectCall(5);
    }

    private void onConfirm(View view) {
        acceptCall();
    }

    private void acceptCall() {
        // AVChatActivity.start marks the intent as an incoming call, so the next screen accepts
        // this same chat.
        AVChatActivity.start(this, chatData);
        finish();
    }

    private void initViews() {
        // Taps outside the window do not dismiss the prompt, so the call has to be accepted or
        // rejected explicitly.
        setFinishOnTouchOutside(false);
        avatarView = (HeadImageView)findViewById(R.id.avatar_img);
        vipMark = (ImageView)findViewById(R.id.vip_mark);
        nickNameText = (TextView)findViewById(R.id.nick_name_text);
        closeButton = (ImageView)findViewById(R.id.id_close);
        confirmButton = (ImageView)findViewById(R.id.id_confirm_btn);
        avatarView.loadBuddyAvatar(chatData.getAccount());
        nickNameText.setText(FriendCache.getInstance().getAlias(chatData.getAccount()));
        DisplayUtils.setVipIcon(vipMark, FriendCache.getInstance().getVip(chatData.getAccount()));
        closeButton.setOnClickListener(view -> CallActivity.this.onClose(view));
        confirmButton.setOnClickListener(view -> CallActivity.this.onConfirm(view));

    }

    /**
     * 主动挂断
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A back press closes the session with code 20.
        session.closeSession(20);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AVChatSoundPlayer.getInstance().stop();
        setEventObservers(false);
    }

    private void setEventObservers(boolean register) {
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, register);
        // The timeout observer is always registered with true as its last argument.
        AVChatCallRegistry.getInstance().observeTimeout(rejectObserver, register, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * 处理超时
     */
    private void onTimeout(Integer integer) {
        rejectCall(20);
    }

    /**
     * 调整窗口大小
     */
    private void adjustWindowSize() {
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sets the width to 90% of the display width. For example, a 1080 px wide display gives
        // 972 px.
        p.width = (int) (d.getWidth() * 0.9F);
        getWindow().setAttributes(p);
    }
}
