/*
 * Base for notification entries built from one IM message; subclasses supply the title, content,
 * type and launch intent.
 */
package com.ellelor.findme.notification;

import android.content.Intent;
import android.text.TextUtils;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class NotificationItem {

    protected IMMessage message;

    public NotificationItem(IMMessage message) {
        this.message = message;
    }

    public abstract String getTitle();

    public abstract String getContent();

    public abstract int getNotifyType();

    public abstract Intent createIntent();

    public String getDisplayName() {
        // Prefers the name from the UIKit user info provider and falls back to the sender's
        // nickname when that name is empty.
        String name = NimUIKit.getUserInfoProvider().getDisplayNameForMessageNotifier(message.getFromAccount(), message.getSessionId(), message.getSessionType());
        return TextUtils.isEmpty(name) ? message.getFromNick() : name;
    }

    public boolean isDisplayable() {
        // A type of -1 marks an item that should not be shown; any other value, including 0 and
        // 100, counts as displayable.
        return (getNotifyType() != -1);
    }
}
