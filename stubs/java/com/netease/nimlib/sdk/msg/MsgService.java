// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** Messages and conversations of the logged-in account. */
public interface MsgService {
    /** Sends from the logged-in account; fails with code 1000 when nobody is logged in. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Delivers to the session id's account; an online-only one is dropped when that account is not logged in. */
    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /** The conversations, newest first. */
    List<RecentContact> queryRecentContactsBlock();

    /** Saves the contact's tag and extension on the stored conversation. */
    void updateRecent(RecentContact recent);

    void deleteRecentContact(RecentContact recent);

    void deleteRecentContact2(String account, SessionTypeEnum sessionType);

    /** Deletes the session's messages; the conversation stays. */
    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    /** The session's messages, oldest first: at most limit of them, before the offset newest ones. */
    InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, long offset, int limit);

    /** The open chat: its messages arrive read. Null for none. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);
}
