package com.ellelor.findme.ui.avchat.manager;

import com.netease.nimlib.sdk.avchat.AVChatManager;

/**
 * The call state of this device for screens outside the call module.
 */
public class AvChatManager {

    public static AvChatManager getInstance() {
        return Holder.instance;
    }

    /** True while a call is up on this device, ringing or connected. */
    public boolean isInCall() {
        return AVChatManager.getInstance().getCurrentChatId() != 0;
    }

    static class Holder {
        static final AvChatManager instance = new AvChatManager();
    }
}
