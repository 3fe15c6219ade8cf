package com.ellelor.findme.ui.avchat.model;

import android.app.Activity;
import android.content.Context;

/**
 * What the app tells the call module: its entrance screen, its notification icon, and how to
 * quit when the account is logged out during a call.
 */
public abstract class AvChatOptions {

    public Class<? extends Activity> entranceActivity;

    public int notificationIcon;

    public abstract void quit(Context context);
}
