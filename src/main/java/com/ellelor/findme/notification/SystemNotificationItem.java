/*
 * Notification item for messages from filtered system accounts. It has a fixed title, shows the
 * push content, takes its type from the push payload and opens the splash screen.
 */
package com.ellelor.findme.notification;

import android.content.Intent;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.ui.activity.SplashActivity;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public class SystemNotificationItem extends NotificationItem {

    public SystemNotificationItem(IMMessage message) {
        super(message);
    }

    @Override
    public String getTitle() {
        return "系统消息";
    }

    @Override
    public String getContent() {
        return message.getPushContent();
    }

    @Override
    public int getNotifyType() {
        // With no payload, an empty payload or no "type" key, the type defaults to 100.
        Map<String, Object> payload = message.getPushPayload();
        if (payload == null || payload.isEmpty()) {
            return 100;
        }
        if (payload.get("type") == null) {
            return 100;
        }

        // The value goes through its string form, so numeric and string payload values both work.
        // Non-numeric text throws NumberFormatException, and a value of -1 makes the item not
        // displayable.
        int type = Integer.valueOf(String.valueOf(payload.get("type")));
        return type;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(AppSession.getAppContext(), SplashActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing splash activity at the top of the task
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
