// Stand-in for the NetEase NIM UIKit (not served here): texts of team notifications; the NIM stand-in has no teams, so every one reads the same.
package com.netease.nim.uikit.session.helper;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

public class TeamNotificationHelper {
    public static String getTeamNotificationText(String tid, String fromAccount, NotificationAttachment attachment) {
        return "[群通知]";
    }
}
