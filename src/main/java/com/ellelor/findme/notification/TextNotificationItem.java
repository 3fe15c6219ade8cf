/*
 * Notification item for messages from ordinary accounts. It is titled with the sender's display
 * name, picks its content line by message type, and is always displayable with type 0. Its intent
 * carries the message itself to the splash screen.
 */
package com.ellelor.findme.notification;

import android.content.Intent;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.ui.activity.SplashActivity;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TextNotificationItem extends NotificationItem {

    public TextNotificationItem(IMMessage message) {
        super(message);
    }

    @Override
    public String getTitle() {
        return getDisplayName();
    }

    @Override
    public String getContent() {
        // Custom messages use their push content; every other type goes through getTextContent.
        if (message.getMsgType() == MsgTypeEnum.custom) {
            return message.getPushContent();
        }
        return getTextContent();
    }

    @Override
    public int getNotifyType() {
        return 0;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(AppSession.getAppContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The whole message is passed as an extra under this key so the splash screen can read it
        // back.
        intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message);
        return intent;
    }

    /**
     * Plain text returns the message body as-is. Image, video, audio, location and file messages
     * get the sender's display name followed by a fixed phrase for that type. A video call request
     * gets a fixed label with no name. Any other type keeps the generic default line set below.
     */
    public String getTextContent() {
        String rt = "发来一条新的消息";
        switch (message.getMsgType()) {
            case text:
                return message.getContent();
            case image:
                rt = getDisplayName() + "发来一条图片消息";
                break;
            case avchat:
                rt = "【视频通话请求】";
                break;
            case video:
                rt = getDisplayName() + "发来一条视频消息";
                break;
            case audio:
                rt = getDisplayName() + "发来一条语音消息";
                break;
            case location:
                rt = getDisplayName() + "分享了一个地理位置";
                break;
            case file:
                rt = getDisplayName() + "发来一条文件消息";
                break;
            default:
                break;
        }

        return rt;
    }

}
