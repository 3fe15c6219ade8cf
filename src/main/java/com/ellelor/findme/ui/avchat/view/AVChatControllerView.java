package com.ellelor.findme.ui.avchat.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.repo.cache.FriendCache;
import com.ellelor.findme.ui.avchat.callback.AVChatView;
import com.ellelor.findme.ui.avchat.controller.AVChatSession;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.model.Present;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * The call once it is taken: the peer (shown for audio, the video covers it otherwise), the
 * time since the call connected, the last present and the hang-up button.
 */
public class AVChatControllerView {

    private final View root;

    private final AVChatSurfaceView surfaceView;

    private final HeadImageView avatarView;

    private final TextView nameText;

    private final Chronometer timeView;

    private final ImageView presentIcon;

    private final TextView presentText;

    private AVChatView chatView;

    private AVChatSession session;

    public AVChatControllerView(Activity activity, View root, AVChatData chatData, AVChatSurfaceView surfaceView) {
        this.root = root;
        this.surfaceView = surfaceView;
        avatarView = (HeadImageView) root.findViewById(R.id.avchat_peer_avatar);
        nameText = (TextView) root.findViewById(R.id.avchat_peer_name);
        timeView = (Chronometer) root.findViewById(R.id.avchat_time);
        presentIcon = (ImageView) root.findViewById(R.id.avchat_present_icon);
        presentText = (TextView) root.findViewById(R.id.avchat_present_text);
        root.findViewById(R.id.avchat_hang_up).setOnClickListener(view -> onHangUp());
        setChatData(chatData);
    }

    public void attach(AVChatView chatView) {
        this.chatView = chatView;
    }

    /** The session's call also names the peer shown (an incoming call reaches the view only so). */
    public void setSession(AVChatSession session) {
        this.session = session;
        setChatData(session.getChatData());
    }

    public void setChatData(AVChatData chatData) {
        if (chatData != null) {
            avatarView.loadBuddyAvatar(chatData.getAccount());
            nameText.setText(FriendCache.getInstance().getAlias(chatData.getAccount()));
        }
    }

    public void setCallType(int callType) {
        avatarView.setVisibility(callType == AVChatType.VIDEO.getValue() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the in-call controls, the time counted from the session's connected time (from now
     * while it is not set yet).
     */
    public void reset() {
        root.setVisibility(View.VISIBLE);
        long connectedTime = session == null ? 0L : session.getConnectedTime();
        timeView.setBase(connectedTime == 0L ? SystemClock.elapsedRealtime() : connectedTime);
        timeView.start();
        presentIcon.setVisibility(View.GONE);
        presentText.setVisibility(View.GONE);
    }

    public void showPresent(Present present, boolean received) {
        Glide.with(root.getContext()).load(present.getIcon()).into(presentIcon);
        presentText.setText(root.getContext().getString(
                received ? R.string.avchat_present_received : R.string.avchat_present_sent, present.getName()));
        presentIcon.setVisibility(View.VISIBLE);
        presentText.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the call shown: stops the clock, hides the video and hangs up.
     */
    public void close() {
        timeView.stop();
        surfaceView.reset();
        if (session != null) {
            session.hangUp(20);
        }
    }

    private void onHangUp() {
        close();
        chatView.finishWithReason(20);
    }
}
