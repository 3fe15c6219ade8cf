// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Builds messages to a session; MsgService.sendMessage sends them. */
public class MessageBuilder {
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return NimStore.emptyMessage(sessionId, sessionType, time);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new NimStore.Message(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    /**
     * Keeps only the file's path and display name, while the SDK's image attachment also carries
     * the image's width, height and uploaded URL.
     */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new NimStore.Message(sessionId, sessionType, MsgTypeEnum.image, null,
                new ImageAttachment(file.getPath(), displayName));
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        return new NimStore.Message(sessionId, sessionType, MsgTypeEnum.custom, content, attachment);
    }
}
