package com.ellelor.findme.ui.avchat.callback;

import com.netease.nimlib.sdk.avchat.AVChatStateObserver;

/**
 * The call channel's states, as the call screen observes them through
 * AVChatManager.observeAVChatState.
 */
public abstract class AVChatStateCallback implements AVChatStateObserver {
}
