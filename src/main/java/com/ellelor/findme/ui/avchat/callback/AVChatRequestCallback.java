package com.ellelor.findme.ui.avchat.callback;

/**
 * Answer of a call request of AVChatSession (place a call, accept one).
 */
public interface AVChatRequestCallback<T> {
    void onSuccess(T t);

    void onFailed(int code, String errorMessage);
}
