package com.ellelor.findme.ui.avchat.controller;

import android.app.Activity;
import android.content.Context;

import com.ellelor.findme.ui.avchat.callback.AVChatRequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One call as a screen drives it: places or accepts it, hangs it up, and closes the screen that
 * owns it (the context) when the call ends.
 */
public class AVChatSession {

    /** True once the call is taken, by this side or by the callee. */
    public final AtomicBoolean callAccepted = new AtomicBoolean(false);

    private final Context context;

    private AVChatData chatData;

    private long connectedTime;

    public AVChatSession(Context context, AVChatData chatData) {
        this.context = context;
        this.chatData = chatData;
    }

    public AVChatData getChatData() {
        return chatData;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }

    public void call(String account, AVChatType type, AVChatRequestCallback<AVChatData> callback) {
        AVChatManager.getInstance().call2(account, type, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                chatData = data;
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code, null);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onFailed(-1, exception.getMessage());
            }
        });
    }

    public void accept(AVChatType type, AVChatRequestCallback<Void> callback) {
        if (type == AVChatType.VIDEO) {
            // A phone without a camera answers the video call with no picture.
            AVChatManager.getInstance().startVideoPreview();
        }
        AVChatManager.getInstance().accept2(chatData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                callAccepted.set(true);
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code, null);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onFailed(-1, exception.getMessage());
            }
        });
    }

    /**
     * Hangs up the call (an incoming one not yet taken is rejected) and closes the session.
     */
    public void hangUp(int exitCode) {
        if (chatData != null) {
            AVChatManager.getInstance().hangUp2(chatData.getChatId(), null);
        }
        closeSession(exitCode);
    }

    /**
     * Stops the ringing and closes the screen. A call still up on this device is hung up, so
     * none is left behind.
     */
    public void closeSession(int exitCode) {
        AVChatSoundPlayer.getInstance().stop();
        if (chatData != null && AVChatManager.getInstance().getCurrentChatId() == chatData.getChatId()) {
            AVChatManager.getInstance().hangUp2(chatData.getChatId(), null);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** The screen left the foreground: the peer is told this side's video is off (command 4). */
    public void pause() {
        sendControl((byte) 4);
    }

    /** The screen is back: the peer is told this side's video is on again (command 3). */
    public void resume() {
        sendControl((byte) 3);
    }

    private void sendControl(byte command) {
        if (callAccepted.get() && chatData != null) {
            AVChatManager.getInstance().sendControlCommand(chatData.getChatId(), command, null);
        }
    }
}
