// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

/** The call's channel. */
public interface AVChatStateObserver {
    void onCallEstablished();

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    /** Never called by the stand-in: there is no camera, so no frame. */
    boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput);
}
