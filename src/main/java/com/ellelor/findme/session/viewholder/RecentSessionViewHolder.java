/*
 * Builds the one-line summary shown under each recent session. getMessageText returns the raw
 * content for text messages. For tip messages it returns the "content" entry of the stored
 * message's remote extension. For anything else with an attachment it uses a per-type label built
 * by bindUnread, and otherwise it returns an empty string.
 */
package com.ellelor.findme.session.viewholder;

import android.view.View;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.msg.AdvertAttachment;
import com.netease.nim.uikit.msg.MatchAttachment;
import com.netease.nim.uikit.msg.PresentAttachment;
import com.netease.nim.uikit.session.helper.TeamNotificationHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会话列表界面，会话数据和消息数据整理布局
 */
public class RecentSessionViewHolder extends RecentContactViewHolder {

    public RecentSessionViewHolder(View view) {
        super(view);
    }

    /**
     * Returns the text summary from bindUnread, not an image or URL.
     */
    public String loadAvatar(RecentContact recent) {
        return bindUnread(recent);
    }

    @Override
    protected String getMessageText(RecentContact recent) {
        return bindMessage(recent);
    }

    /**
     * Maps the message type to a short label. For a tip, the stored message is looked up by the
     * recent message id and its content is used, falling back to a label when none is found.
     * Notifications get team notification text, and custom attachments are told apart by class.
     */
    private String bindUnread(RecentContact recent) {
        MsgAttachment attachment = recent.getAttachment();
        String summary;
        switch (recent.getMsgType()) {
            case text:
                summary = recent.getContent();
                break;
            case image:
                summary = "[图片]";
                break;
            case video:
                summary = "[视频]";
                break;
            case audio:
                summary = "[语音消息]";
                break;
            case location:
                summary = "[位置]";
                break;
            case notification:
                summary = TeamNotificationHelper.getTeamNotificationText(recent.getContactId(), recent.getFromAccount(),
                        (NotificationAttachment) recent.getAttachment());
                break;
            case file:
                summary = "[文件]";
                break;
            case tip:
                List<String> ids = new ArrayList<>();
                ids.add(recent.getRecentMessageId());
                List<IMMessage> messages = NIMClient.getService(MsgService.class)
                        .queryMessageListByUuidBlock(ids);
                if (messages != null && messages.size() > 0) {
                    summary = messages.get(0).getContent();
                } else {
                    summary = "[通知提醒]";
                }
                break;
            case avchat:
                AVChatAttachment avchat = (AVChatAttachment) attachment;
                String text;
                // The "missed" wording is used only when the call was missed and the sender is not
                // the logged-in account, so for example a missed incoming video call reads
                // "[未接视频聊天]". A missed call this user placed gets the plain label.
                if (avchat.getState() == AVChatRecordState.Missed && !recent.getFromAccount().equals(NimUIKit.getAccount())) {
                    text = "[未接";
                    text += avchat.getType() == AVChatType.VIDEO ? "视频聊天]" : "音频聊天]";
                } else {
                    text = avchat.getType() == AVChatType.VIDEO ? "[视频聊天]" : "[音频聊天]";
                }

                // Only successful calls get a duration, for example "[音频聊天]: " followed by
                // secToTime of the seconds.
                if (avchat.getState() == AVChatRecordState.Success) {
                    text += ": " + TimeUtil.secToTime(avchat.getDuration());
                }
                summary = text;
                break;
            case custom:
                if (attachment instanceof PresentAttachment) {
                    summary = "[礼物]";
                } else if (attachment instanceof MatchAttachment) {
                    summary = ((MatchAttachment) attachment).getName() + "和你配对成功";
                } else if (attachment instanceof AdvertAttachment) {
                    summary = ((AdvertAttachment) attachment).getTitle();
                } else {
                    summary = "[自定义消息]";
                }
                break;
            default:
                summary = "[自定义消息]";
                break;
        }
        return summary;
    }

    /**
     * Text is checked first, so bindUnread's text branch is reached only through a direct
     * loadAvatar call. A null type with a null attachment ends at the empty string.
     */
    private String bindMessage(RecentContact recent) {
        if (recent.getMsgType() == MsgTypeEnum.text) {
            return recent.getContent();
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            return bindSwipe(recent);
        } else if (recent.getAttachment() != null) {
            return loadAvatar(recent);
        }
        return "";
    }


    /**
     * Returns null when no message matches the id or its remote extension is null or empty. It
     * also returns null when the "content" key is missing, and a non-String value under that key
     * throws ClassCastException.
     */
    private String bindSwipe(RecentContact recentContact) {
        String recentMessageId = recentContact.getRecentMessageId();
        List<String> uuids = new ArrayList<String>(1);
        uuids.add(recentMessageId);
        List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if (msgs != null && !msgs.isEmpty()) {
            IMMessage msg = msgs.get(0);
            Map<String, Object> content = msg.getRemoteExtension();
            if (content != null && !content.isEmpty()) {

                return (String) content.get("content");
            }
        }
        return null;
    }
}
