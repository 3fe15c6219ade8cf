/*
 * Shows an outgoing call while it rings: the peer's avatar and name from the call data, a calling
 * state and a cancel button. The owning screen passes itself through attach, then shows or hides
 * the panel with startCalling and reset. setChatData can be called again once the call data is
 * known. Cancelling hangs up the call and asks the screen to close.
 */
package com.ellelor.findme.ui.avchat.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.repo.cache.FriendCache;
import com.ellelor.findme.ui.avchat.callback.AVChatView;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * The outgoing call while it rings: the peer's avatar and name, and a button that cancels it.
 */
public class AVChatCallView {

    private final View root;

    private final HeadImageView avatarView;

    private final TextView nameText;

    private final TextView stateText;

    private AVChatData chatData;

    private AVChatView chatView;

    public AVChatCallView(Activity activity, View root, AVChatData chatData) {
        this.root = root;
        avatarView = (HeadImageView) root.findViewById(R.id.avchat_call_avatar);
        nameText = (TextView) root.findViewById(R.id.avchat_call_name);
        stateText = (TextView) root.findViewById(R.id.avchat_call_state);
        root.findViewById(R.id.avchat_call_hang_up).setOnClickListener(view -> onCancel());
        // With null call data, the avatar and name keep their layout defaults until setChatData
        // gets data.
        setChatData(chatData);
    }

    /**
     * This must be called before the cancel button is tapped, since onCancel calls chatView
     * directly.
     */
    public void attach(AVChatView chatView) {
        this.chatView = chatView;
    }

    public void reset() {
        root.setVisibility(View.GONE);
    }

    public void startCalling() {
        stateText.setText(R.string.avchat_calling);
        root.setVisibility(View.VISIBLE);
    }

    public void setChatData(AVChatData chatData) {
        this.chatData = chatData;
        if (chatData != null) {
            avatarView.loadBuddyAvatar(chatData.getAccount());
            nameText.setText(FriendCache.getInstance().getAlias(chatData.getAccount()));
        }
    }

    private void onCancel() {
        if (chatData != null) {
            AVChatManager.getInstance().hangUp2(chatData.getChatId(), null);
        }
        // The screen is closed even when there was no call to hang up. Reason 20 is the same one
        // the in-call hang-up in AVChatControllerView passes.
        chatView.finishWithReason(20);
    }
}
