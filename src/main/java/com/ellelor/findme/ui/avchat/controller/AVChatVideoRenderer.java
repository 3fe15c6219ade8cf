package com.ellelor.findme.ui.avchat.controller;

import android.content.Context;

import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

/**
 * Processes the call's video frames before they are drawn. This device has no camera and no
 * frame processor, so no frame arrives and any frame given passes unchanged.
 */
public class AVChatVideoRenderer {

    private AVChatVideoRenderer() {
    }

    public static AVChatVideoRenderer create(Context context) {
        return new AVChatVideoRenderer();
    }

    public void process(AVChatVideoFrame frame, boolean maybeDualInput) {
        // no frame processor: the frame is left as it is
    }

    public void release() {
        // nothing was allocated
    }
}
