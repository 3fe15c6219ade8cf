package com.ellelor.findme.ui.avchat.controller;

import com.ellelor.findme.ui.avchat.core.AvChatKit;
import com.ellelor.findme.ui.avchat.model.AvChatOptions;
import com.ellelor.findme.ui.avchat.profile.AVChatProfile;

/**
 * The local side of a call: whose camera it is and the app's options for the call screens.
 */
public class AVChatVideoCapture {

    /** The logged-in account, the one AvChatKit and AVChatProfile set. */
    public static String getAccount() {
        return AVChatProfile.getAccount();
    }

    public static AvChatOptions getOptions() {
        return AvChatKit.getOptions();
    }
}
