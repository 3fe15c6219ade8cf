package com.ellelor.findme.ui.avchat.view;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.avchat.controller.AVChatVideoCapture;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * The video of a call: the peer's picture full size and this side's in a corner. Shown only
 * for video. This device has no camera and no video channel, so the surfaces stay empty.
 */
public class AVChatSurfaceView {

    private final View root;

    private final SurfaceView remoteSurface;

    private final SurfaceView localSurface;

    private final View peerVideoOffText;

    public AVChatSurfaceView(Activity activity, View root, AVChatData chatData) {
        this.root = root;
        remoteSurface = (SurfaceView) root.findViewById(R.id.avchat_remote_surface);
        localSurface = (SurfaceView) root.findViewById(R.id.avchat_local_surface);
        peerVideoOffText = root.findViewById(R.id.avchat_peer_video_off);
    }

    public void showLocalVideo(String account) {
        root.setVisibility(View.VISIBLE);
        localSurface.setVisibility(View.VISIBLE);
    }

    public void showRemoteVideo(String account) {
        root.setVisibility(View.VISIBLE);
        onPeerVideoOn();
    }

    public void onPeerVideoOn() {
        remoteSurface.setVisibility(View.VISIBLE);
        peerVideoOffText.setVisibility(View.GONE);
    }

    public void onPeerVideoOff() {
        remoteSurface.setVisibility(View.INVISIBLE);
        peerVideoOffText.setVisibility(View.VISIBLE);
    }

    public void switchToVideo(String account) {
        showLocalVideo(AVChatVideoCapture.getAccount());
        showRemoteVideo(account);
    }

    public void switchToAudio() {
        reset();
    }

    public void reset() {
        root.setVisibility(View.GONE);
        remoteSurface.setVisibility(View.INVISIBLE);
        localSurface.setVisibility(View.INVISIBLE);
        peerVideoOffText.setVisibility(View.GONE);
    }

    public void setChatData(AVChatData chatData) {
        // The surfaces show whatever the channel carries: the call's data changes nothing here.
    }
}
