// Stand-in for the NetEase NIM UIKit (not served here): what the app answers and does for the chat screen.
package com.netease.nim.uikit.session;

import android.content.Context;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.Observable;

public interface SessionEventListener {
    void onAvatarClicked(Context context, String account);

    void onMoreClicked(Context context, String sessionId, String account, boolean intimacy);

    void onAvatarLongClicked(Context context, IMMessage message);

    /** The user's coin balance, for the gift panel. */
    Observable<Double> getBalance();

    boolean isDDService(String account);

    void onAVChatCheck(Context context, BaseAction action, AVChatCheckCallback callback);

    /** True when the message may not be sent. */
    boolean isEverSealed(Context context, IMMessage message);

    void onMessageSentSuccess(Context context, IMMessage message);

    /** True for an account whose conversation the list leaves out. */
    boolean messageListAccountFilter(String account);

    void updateIntimacy(String account, int offset);
}
