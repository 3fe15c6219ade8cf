// Stand-in for the NetEase NIM UIKit (not served here): a button of the chat screen's action row.
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.view.View;

import com.netease.nim.uikit.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public abstract class BaseAction implements Serializable {
    private final int iconResId;
    private final int titleId;
    private transient Container container;
    private transient int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public abstract void onClick();

    /** Called with the action's button once the row is built. */
    public void onInit(View view) {
    }

    /** The chat screen hands the action its container and its place in the row. */
    public void setContainer(Container container, int index) {
        this.container = container;
        this.index = index;
    }

    /** A result of a request made with makeRequestCode, the code as it was given. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    public void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }

    /** The request code (0..255) tagged with this action's place, so its result comes back here. */
    protected int makeRequestCode(int requestCode) {
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }
}
