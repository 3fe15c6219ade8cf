package com.ellelor.findme.ui.avchat.constant;

/**
 * Intent extras that open the chat with a call's peer.
 */
public class AvChatExtras {
    public static final String EXTRA_SESSION_FLAG = "EXTRA_SESSION_FLAG";
    public static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
}
