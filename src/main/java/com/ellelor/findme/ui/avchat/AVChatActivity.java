/*
 * Runs the screen of a live audio or video call. onCreate builds the call, surface and controller
 * views, then reads the intent to either accept the AVChatData it carries or dial a user as an
 * audio call, and then registers observers with the call SDK, the call registry, push status,
 * login status and custom notifications. The observers share the session, chatData, callType and
 * isInCall fields. Most of them end in a session hang-up or close followed by finish(), or switch
 * the surface view between audio and video. onDestroy removes the same observers, passing false.
 */
package com.ellelor.findme.ui.avchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.ellelor.findme.R;
import com.ellelor.findme.event.TipOffEvent;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.push.PushStatusManager;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.avchat.callback.AVChatCallRegistry;
import com.ellelor.findme.ui.avchat.callback.AVChatRequestCallback;
import com.ellelor.findme.ui.avchat.callback.AVChatStateCallback;
import com.ellelor.findme.ui.avchat.callback.AVChatView;
import com.ellelor.findme.ui.avchat.controller.AVChatSession;
import com.ellelor.findme.ui.avchat.controller.AVChatSoundPlayer;
import com.ellelor.findme.ui.avchat.controller.AVChatVideoCapture;
import com.ellelor.findme.ui.avchat.controller.AVChatVideoRenderer;
import com.ellelor.findme.ui.avchat.view.AVChatCallView;
import com.ellelor.findme.ui.avchat.view.AVChatControllerView;
import com.ellelor.findme.ui.avchat.view.AVChatSurfaceView;
import com.ellelor.findme.ui.dialog.NormalDialog;
import com.ellelor.findme.util.StatusBarUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.model.Present;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.trello.rxlifecycle2.android.ActivityEvent;

public class AVChatActivity extends BaseLifecycleActivity implements AVChatView {
    // constant
    private static final String KEY_IN_CALL = "KEY_IN_CALL";
    /**
     * Only start() fills this extra and KEY_IN_CALL, and it always sets KEY_IN_CALL to true.
     */
    private static final String KEY_IN_AV_DATA = "KEY_IN_AV_DATA";
    /**
     * start() does not set this extra, so an intent that takes the dialing branch of parseIntent
     * must carry a UserInfo under this key.
     */
    private static final String KEY_USER_DATA = "KEY_USER_DATA";

    // data
    private boolean isInCall = false; // 通话方向: 主叫 or 被叫
    /**
     * Set in onPause so that onResume resumes the session only after a real pause, and not on the
     * first resume after onCreate.
     */
    private boolean needRestore;
    private AVChatData chatData;
    /**
     * Holds an AVChatType value. It is set by initCall or by a successful callPeer, and
     * switchToVideo changes it to video later; handleControl and onCallEstablished branch on it.
     */
    private int callType;
    private boolean callEstablished = false;

    // view
    private AVChatCallView callView;

    private AVChatControllerView controllerView;

    private AVChatSurfaceView surfaceView;

    // state
    private AVChatSession session;

    /**
     * Created lazily by the first filtered video frame, and released in onDestroy only if it was
     * ever created.
     */
    private AVChatVideoRenderer videoRenderer;

    /**
     * Parses the notification value as a Present in JSON and shows it in the controller view. It
     * is registered under the number 1000 in setEventObservers.
     */
    private CustomNotificationReceiver.CustomReceiveListener presentListener = (key, value) -> AVChatActivity.this.updateVideoAuth(key, value);

    private AVChatStateCallback stateCallback = new AVChatStateCallback() {
        @Override
        public void onCallEstablished() {
            resetViews();

            // 记录通话建立的时间
            if (session.getConnectedTime() == 0L) {
                session.setConnectedTime(SystemClock.elapsedRealtime());
            }
            // Stops observing the timeout once the call is up, so a late timeout can no longer
            // hang up a call that is already connected.
            AVChatCallRegistry.getInstance().observeTimeout(timeoutObserver, false, isInCall);
            if (callType == AVChatType.VIDEO.getValue()) {
                surfaceView.showLocalVideo(AVChatVideoCapture.getAccount());
            }
            callEstablished = true;
        }

        @Override
        public void onUserJoined(String account) {
            if (callType == AVChatType.VIDEO.getValue()) {
                surfaceView.showRemoteVideo(account);
            }
        }

        @Override
        public void onUserLeave(String account, int event) {
            // Any remote user leaving hangs up with code 2 and closes the screen, whatever the
            // event value is.
            session.hangUp(2);
            finish();
        }

        @Override
        public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
            // Lazily created on the first frame, so an audio-only call never builds a renderer.
            if (videoRenderer == null) {
                videoRenderer = AVChatVideoRenderer.create(AVChatActivity.this);
            }
            videoRenderer.process(frame, maybeDualInput);
            return true;
        }
    };

    /**
     * 通话过程中，收到对方挂断电话
     */
    Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent data) {
            handleHangUp(data);
        }

        private void handleHangUp(AVChatCommonEvent data) {
            // Overwrites the chatData field with the session's copy. It closes the session only
            // when the hang-up belongs to this chat id, so hang-ups for other chats are ignored.
            chatData = session.getChatData();
            if (chatData != null && chatData.getChatId() == data.getChatId()) {
                session.closeSession(2);
            }
        }
    };

    Observer<AVChatCalleeAckEvent> calleeAckObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            handleCalleeAck(ackInfo);
        }

        private void handleCalleeAck(AVChatCalleeAckEvent ackInfo) {
            AVChatData data = session.getChatData();
            // Acks for other chat ids are dropped. For a matching ack the ringback stops first;
            // busy plays the busy tone and closes with 6, reject closes with 5, and agree only
            // sets the session's callAccepted flag.
            if (data != null && data.getChatId() == ackInfo.getChatId()) {
                AVChatSoundPlayer.getInstance().stop();
                if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) { // 对方正在忙
                    AVChatSoundPlayer.getInstance().play(AVChatSoundPlayer.SoundType.PEER_BUSY);
                    session.closeSession(6);
                } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) { // 对方拒绝接听
                    session.closeSession(5);
                } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE){
                    // 对方同意接听
                    session.callAccepted.set(true);
                }
            }
        }
    };

    /**
     * 通话过程中，收到超时通知
     */
    Observer<Integer> timeoutObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            handleTimeout(integer);
        }

        private void handleTimeout(Integer integer) {
            // Every timeout, whatever its value, hangs up with code 20 and finishes.
            session.hangUp(20);
            finish();
        }
    };

    /**
     * 通话控制消息监听
     */
    Observer<AVChatControlEvent> controlObserver = (Observer<AVChatControlEvent>)  notification -> AVChatActivity.this.onControl(notification);

    Observer<Integer> pushObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer code) {
            handlePush(code);
        }

        private void handlePush(Integer code) {
            // Any push status code closes the session with code 6.
            session.closeSession(6);
        }
    };

    /**
     * 注销
     */
    Observer<StatusCode> onlineStatusObserver = (Observer<StatusCode>) code -> AVChatActivity.this.handleStatusChange(code);

    /**
     * ***************************************** 生命周期 *******************************************
     */

    public static void start(Context context, AVChatData chatData) {
        // Sets KEY_IN_CALL to true, which makes parseIntent take the initCall branch and accept
        // the passed chat instead of dialing.
        Intent intent = new Intent();
        intent.setClass(context, AVChatActivity.class);
        intent.putExtra(KEY_IN_CALL, true);
        intent.putExtra(KEY_IN_AV_DATA, chatData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the call window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_avchat);
        // The views are built before parseIntent, so they are created with a null chatData and
        // receive it later through setChatData. Observers are registered only after parseIntent,
        // because their callbacks dereference session and the timeout registration reads isInCall.
        initViews();
        parseIntent();
        setEventObservers(true);
        subscribeTipOff();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters exactly the set that onCreate registered, using the same method with false.
        setEventObservers(false);
        if (videoRenderer != null) {
            videoRenderer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needRestore = true;
        session.pause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (needRestore) {
            session.resume();
            needRestore = false;
        }
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initViews() {
        // Sets up immersive mode using the status_bar view of the layout.
        StatusBarUtils.setupImmersive(this,findViewById(R.id.status_bar));
        callView = new AVChatCallView(this, findViewById(R.id.av_call_view), chatData);
        surfaceView = new AVChatSurfaceView(this, findViewById(R.id.av_surface_view), chatData);
        controllerView =  new AVChatControllerView(this, findViewById(R.id.av_controller_view), chatData, surfaceView);
        callView.attach(this);
        controllerView.attach(this);
    }

    /**
     * Closes the controller view before finishing the activity.
     */
    private void endCall(int exitCode) {
        controllerView.close();
        finish();
    }

    private void resetViews() {
        callView.reset();
        controllerView.reset();
        surfaceView.reset();
    }

    private void onControl(AVChatControlEvent event) {
        handleControl(event);
    }

    /**
     * 无法自动登录时（如被踢下线），退出登录并结束通话
     */
    private void handleStatusChange(StatusCode code) {
        // Acts only when the client will not log in again by itself: it stops any sound, quits
        // video capture and closes the screen.
        if (code.wontAutoLogin()) {
            AVChatSoundPlayer.getInstance().stop();
            AVChatVideoCapture.getOptions().quit(this);
            finish();
        }
    }

    /**
     * 收到对端的控制指令
     */
    private void handleControl(AVChatControlEvent event) {
        // Ignores control commands that do not belong to the chat the manager currently holds.
        if (AVChatManager.getInstance().getCurrentChatId() != event.getChatId()) {
            return;
        }
        switch (event.getControlCommand()) {
            // Commands 3 and 4 change the peer video display only in video calls. Command 5 asks
            // the user through a dialog, command 6 switches to video, and command 8 falls back to
            // audio; other values do nothing.
            case 3:
                if (callType == AVChatType.VIDEO.getValue()) {
                    surfaceView.onPeerVideoOn();
                }
                break;
            case 4:
                if (callType == AVChatType.VIDEO.getValue()) {
                    surfaceView.onPeerVideoOff();
                }
                break;
            case 5:
                showVideoRequestDialog();
                break;
            case 6:
                switchToVideo(event.getAccount());
                break;
            case 8:
                surfaceView.switchToAudio();
                break;
            default:
                break;
        }
    }

    private void updateVideoAuth(String key, String value) {

        // The value must be JSON that maps onto Present. The second argument to showPresent is
        // always true here.
        Present present = JSON.parseObject(value, Present.class);
        controllerView.showPresent(present, true);

    }

    /**
     * The same calls serve both register and unregister, so every observer added here is removed
     * by the false call in onDestroy. isInCall is already set by parseIntent when the timeout
     * observer is registered.
     */
    private void setEventObservers(boolean register) {
        // 控制
        AVChatManager.getInstance().observeAVChatState(stateCallback, register);

        //主动接听方处理对方挂断的情况
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, register);

        // ack
        AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, register);

        //控制
        AVChatManager.getInstance().observeControlNotification(controlObserver, register);

        // timeout
        AVChatCallRegistry.getInstance().observeTimeout(timeoutObserver, register, isInCall);

        //push
        PushStatusManager.getInstance().observe(pushObserver, register);

        // 注销
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);

        // Routes custom notifications keyed 1000 to presentListener.
        CustomNotificationReceiver.getInstance().setListener(1000, presentListener, register);

    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent, which sends the intent down the dialing
        // branch.
        isInCall = intent.getBooleanExtra(KEY_IN_CALL, false);
        if (isInCall) {
            initCall(intent);
        } else {
            initCallee(intent);
        }
    }

    /**
     * ***************************************** 音视频通话处理 ********************************************
     */

    private void initCall(Intent intent) {
        // The extra must hold an AVChatData with a chat type, because the next two lines
        // dereference it.
        chatData = (AVChatData) intent.getSerializableExtra(KEY_IN_AV_DATA);
        session = new AVChatSession(this, chatData);
        callType = chatData.getChatType().getValue();
        callView.setChatData(chatData);
        controllerView.setChatData(chatData);
        surfaceView.setChatData(chatData);
        // Resets the views only after all three hold the chat data.
        resetViews();
        controllerView.setCallType(callType);
        controllerView.setSession(session);
        // Accepts the incoming chat using its own chat type.
        requestStart();
    }

    private void initCallee(Intent intent) {
        // Reads the peer to dial. chatData is still unset at this point, so the session is built
        // before any chat exists.
        UserInfo userData = (UserInfo) intent.getSerializableExtra(KEY_USER_DATA);
        session = new AVChatSession(this, chatData);
        callPeer(userData.getUserId());
        callView.startCalling();
    }

    private void callPeer(String account) {
        // Dialing is always audio. Video is reached later only through switchToVideo.
        session.call(account, AVChatType.AUDIO,
                new AVChatRequestCallback<AVChatData>() {
                    @Override
                    public void onSuccess(AVChatData data) {
                        callType = AVChatType.AUDIO.getValue();
                        callView.setChatData(data);
                        controllerView.setChatData(data);
                        surfaceView.setChatData(data);
                        controllerView.setSession(session);
                        controllerView.setCallType(callType);
                        // chatData is assigned only after the views have been updated, and only
                        // when the call request succeeds.
                        chatData = data;
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // A failed dial closes the controller and finishes the screen.
                        endCall(22);
                    }
                });
    }

    private void requestStart() {

        session.accept(chatData.getChatType(), new AVChatRequestCallback<Void>() {
            @Override
            public void onFailed(int code, String exception) {
                // A failed accept ends the screen in the same way as a failed dial.
                endCall(22);
            }

            @Override
            public void onSuccess(Void param) {
            }
        });
    }

    @SuppressLint("CheckResult")
    private void subscribeTipOff() {
        // bindUntilEvent disposes the subscription at DESTROY. Any TipOffEvent ends the call.
        RxBus.get().toObservable(TipOffEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(integer -> AVChatActivity.this.onTipOff(integer));
    }

    private void onTipOff(TipOffEvent tipOffEvent) {
        endCall(23);
    }

    /**
     * ***************************************** 通话过程中的交互处理 *******************************************
     */

    @Override
    public void finishWithReason(int reason) {
        finish();
    }




    /**
     * The left button only shows a rejection toast and sends nothing back to the peer. The right
     * button switches this side to video.
     */
    private void showVideoRequestDialog() {
        new NormalDialog.Builder()
                .setContext(this)
                .setTextRes(R.string.user_want_change_to_video)
                .setLeftCallback(()-> AVChatActivity.this.showRejectToast())
                .setRightCallback(() -> AVChatActivity.this.acceptVideo())
                .build()
                .show();
    }

    private void acceptVideo() {
        // Switches to video for the account stored in chatData.
        switchToVideo(chatData.getAccount());
    }

    private void showRejectToast() {
        ToastUtils.showToast(this, R.string.call_reject);
    }

    /**
     * Sets callType before switching the surface view, so later peer video on and off commands
     * take the video branch.
     */
    public void switchToVideo(String accid) {
        callType = AVChatType.VIDEO.getValue();
        surfaceView.switchToVideo(accid);
        controllerView.setCallType(callType);
    }
}
