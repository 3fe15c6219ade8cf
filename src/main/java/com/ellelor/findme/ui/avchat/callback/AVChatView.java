package com.ellelor.findme.ui.avchat.callback;

/**
 * The call screen as its views see it: a view that ends the call asks the screen to close.
 */
public interface AVChatView {
    void finishWithReason(int reason);
}
