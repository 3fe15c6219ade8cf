package com.ellelor.findme.ui.avchat.profile;

/**
 * The account the call module acts for: set at start-up from the saved login and at each login.
 */
public class AVChatProfile {

    private static String account;

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        AVChatProfile.account = account;
    }
}
