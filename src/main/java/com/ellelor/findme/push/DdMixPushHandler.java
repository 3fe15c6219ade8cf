/*
 * Handles taps on mixed-push notifications from the NIM SDK. onNotificationClicked turns the
 * payload map into an empty IMMessage for the named session and lets NotificationFactory build a
 * NotificationItem from it. It starts that item's Intent only when the item is displayable.
 */
package com.ellelor.findme.push;

import android.content.Context;
import android.content.Intent;

import com.ellelor.findme.notification.NotificationFactory;
import com.ellelor.findme.notification.NotificationItem;
import com.ellelor.findme.util.LogUtils;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 点击通知
 */
public class DdMixPushHandler implements MixPushMessageHandler {
    /**
     * Returns null when the payload is null, empty or has no sessionID; otherwise it returns
     * whatever NotificationFactory.create gives for the rebuilt message.
     */
    private NotificationItem parsePayload(Map<String, String> payload) {
        LogUtils.logInfo("DDMixPushMessageHandler payload--" + payload);
        if (payload == null || payload.isEmpty()) {
            return null;
        }
        String sessionId = payload.get("sessionID");
        if (sessionId == null) {
            return null;
        }
        String sessionTypeStr = payload.get("sessionType");
        // A missing sessionType falls back to 1; a value that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        int sessionType = sessionTypeStr != null ? Integer.valueOf(sessionTypeStr): 1;
        SessionTypeEnum sessionTypeEnum = SessionTypeEnum.typeOfValue(sessionType);
        IMMessage message = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, 0);
        message.setPushPayload(new HashMap<>(payload));
        return NotificationFactory.create(message);
    }

    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        NotificationItem notification = parsePayload(payload);
        if (notification == null || !notification.isDisplayable()) {
            return false;
        }
        Intent intent = notification.createIntent();
        // The given context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        return false;
    }
}
