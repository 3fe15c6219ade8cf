package com.ellelor.findme.ui.avchat.core;

import android.content.Context;

import com.ellelor.findme.ui.avchat.CallActivity;
import com.ellelor.findme.ui.avchat.model.AvChatOptions;
import com.ellelor.findme.ui.avchat.profile.AVChatProfile;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * Entry of the call module: holds the app context and options, and observes incoming calls,
 * each of which opens the incoming-call prompt.
 */
public class AvChatKit {

    private static Context context;

    private static AvChatOptions options;

    private static Observer<AVChatData> incomingCallObserver = data -> CallActivity.start(context, data);

    public static void init(AvChatOptions avChatOptions) {
        options = avChatOptions;
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, true);
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static AvChatOptions getOptions() {
        return options;
    }

    public static void setAccount(String account) {
        AVChatProfile.setAccount(account);
    }
}
