/*
 * Chooses a notification item for an incoming IM message. Messages from a filtered account become
 * system items, and other incoming messages from another account become text items. Outgoing
 * messages and ones from the current account yield null, so callers must handle null.
 */
package com.ellelor.findme.notification;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.session.SessionHelper;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NotificationFactory {

    public static NotificationItem create(IMMessage message) {
        String account = message.getFromAccount();
        if (message.getDirect() == MsgDirectionEnum.In && !AppSession.isCurrentAccount(account)) {
            if (SessionHelper.isAccountFiltered(account)) {
                return new SystemNotificationItem(message);
            } else {
                return new TextNotificationItem(message);
            }
        }
        return null;
    }
}
