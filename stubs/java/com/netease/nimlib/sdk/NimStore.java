// Stand-in for the NetEase NIM SDK (not served here): the IM cloud and this device's client.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NetEase NIM SDK: the IM cloud and this device's IM client, in one
 * process-wide in-memory store. The app reaches it through {@link NIMClient#getService}; the
 * server side (the app's server stand-in, tests) through the public static methods here:
 * <ul>
 * <li>{@link #registerAccount}: the token that a login must present for an account;</li>
 * <li>{@link #putUser}: an account's name and avatar, as UserService answers them;</li>
 * <li>{@link #sendCustomNotification(String, String, String, boolean)}: a custom notification
 * from the server (or another account) to an account;</li>
 * <li>{@link #sendMessageFrom}: a message that another account sends;</li>
 * <li>{@link #kickOut}: ends an account's login with {@link StatusCode#KICKOUT};</li>
 * <li>{@link #loggedInAccount}; {@link #reset} empties the store (statics outlive a test).</li>
 * </ul>
 * AV calls from the other side: AVChatManager's remoteCall, remoteAck, remoteHangUp, remoteControl.
 * <p>
 * The process is one device: its observers belong to whichever account is logged in. Every other
 * account is offline: its messages wait in its box and its custom notifications that are not
 * online-only wait until it logs in. Events and callbacks are posted to the main looper.
 */
public final class NimStore {
    /**
     * All of the IM state sits in these static in-memory maps for the life of the process. Nothing
     * is sent over a network or written to disk, while the real SDK keeps message history in a
     * local database on the device and syncs it with its server.
     */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, List<Message>> boxes = new HashMap<>();
    private static final Map<String, Map<String, Recent>> recents = new HashMap<>();
    private static final Map<String, List<CustomNotification>> pending = new HashMap<>();
    private static final Map<String, Map<String, Friend>> friends = new HashMap<>();
    private static final Map<String, Set<String>> blackLists = new HashMap<>();
    private static final Map<String, Set<String>> muteLists = new HashMap<>();
    private static String loggedIn;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String chatting;
    private static MsgAttachmentParser parser;
    private static long lastTime;
    private static Handler main;

    static final Observers<StatusCode> statusObservers = new Observers<>();
    static final Observers<List<IMMessage>> receiveObservers = new Observers<>();
    static final Observers<List<RecentContact>> recentObservers = new Observers<>();
    static final Observers<IMMessage> msgStatusObservers = new Observers<>();
    static final Observers<RecentContact> recentDeletedObservers = new Observers<>();
    static final Observers<CustomNotification> customObservers = new Observers<>();
    static final Observers<List<NimUserInfo>> userObservers = new Observers<>();
    static final Observers<BlackListChangedNotify> blackListObservers = new Observers<>();

    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        Auth auth = new Auth();
        Msg msg = new Msg();
        Users userService = new Users();
        Friends friendService = new Friends();
        services.put(AuthService.class, auth);
        services.put(AuthServiceObserver.class, auth);
        services.put(MsgService.class, msg);
        services.put(MsgServiceObserve.class, msg);
        services.put(UserService.class, userService);
        services.put(UserServiceObserve.class, userService);
        services.put(FriendService.class, friendService);
        services.put(FriendServiceObserve.class, friendService);
    }

    private NimStore() {
    }

    // ---- server side ----

    /** Sets the token with which the account logs in (the server does this on register and login). */
    public static synchronized void registerAccount(String account, String token) {
        tokens.put(account, token);
        if (!users.containsKey(account)) {
            users.put(account, new User(account, null, null));
        }
    }

    /** Sets the account's name and avatar; user-info observers hear of it. */
    public static synchronized void putUser(String account, String name, String avatar) {
        User user = new User(account, name, avatar);
        users.put(account, user);
        userObservers.fire(Collections.singletonList(user));
    }

    /** A custom notification (the app reads content as JSON {id, data}) from fromAccount to toAccount. */
    public static void sendCustomNotification(String fromAccount, String toAccount, String content, boolean onlineOnly) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(toAccount);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setFromAccount(fromAccount);
        notification.setContent(content);
        notification.setSendToOnlineUserOnly(onlineOnly);
        deliver(notification);
    }

    /** Sends a message built by MessageBuilder from the given account, logged in or not. */
    public static void sendMessageFrom(String fromAccount, IMMessage message) {
        send(fromAccount, (Message) message);
    }

    /** MessageBuilder.createEmptyMessage: a message of the session with nothing in it, as received from its account. */
    public static Message emptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        Message message = new Message(sessionId, sessionType, MsgTypeEnum.text, null, null);
        message.fromAccount = sessionId;
        message.direct = MsgDirectionEnum.In;
        message.time = time;
        return message;
    }

    /** Ends the account's login on this device, as when the server kicks it out. */
    public static synchronized void kickOut(String account) {
        if (account != null && account.equals(loggedIn)) {
            loggedIn = null;
            chatting = null;
            setStatus(StatusCode.KICKOUT);
        }
    }

    /** The account logged in on this device, or null. */
    public static synchronized String loggedInAccount() {
        return loggedIn;
    }

    /**
     * Forgets every account, message, notification and call, and logs out without an event. The
     * observers and the attachment parser stay: the app's singletons registered them once.
     */
    public static void reset() {
        AVChatManager.getInstance().dropCall();
        synchronized (NimStore.class) {
            clear();
        }
    }

    private static void clear() {
        tokens.clear();
        users.clear();
        boxes.clear();
        recents.clear();
        pending.clear();
        friends.clear();
        blackLists.clear();
        muteLists.clear();
        loggedIn = null;
        chatting = null;
        status = StatusCode.UNLOGIN;
    }

    /** Runs the task on the main looper, where the SDK delivers its events. */
    public static void post(Runnable task) {
        synchronized (NimStore.class) {
            if (main == null || main.getLooper() != Looper.getMainLooper()) {
                main = new Handler(Looper.getMainLooper());
            }
        }
        main.post(task);
    }

    // ---- client side ----

    static <T> T service(Class<T> type) {
        return type.cast(services.get(type));
    }

    static synchronized StatusCode status() {
        return status;
    }

    /** The login NIMClient.init starts: a wrong token leaves the status at PWD_ERROR. */
    static void autoLogin(LoginInfo info) {
        post(() -> {
            if (!login(info.getAccount(), info.getToken())) {
                setStatus(StatusCode.PWD_ERROR);
            }
        });
    }

    private static synchronized boolean login(String account, String token) {
        if (account == null || token == null || !token.equals(tokens.get(account))) {
            return false;
        }
        loggedIn = account;
        chatting = null;
        setStatus(StatusCode.LOGINED);
        List<CustomNotification> waiting = pending.remove(account);
        if (waiting != null) {
            for (CustomNotification notification : waiting) {
                customObservers.fire(notification);
            }
        }
        return true;
    }

    private static void setStatus(StatusCode code) {
        status = code;
        statusObservers.fire(code);
    }

    private static synchronized long clock() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String key(String contactId, SessionTypeEnum type) {
        return type + "/" + contactId;
    }

    private static <V> Map<String, V> mapOf(Map<String, Map<String, V>> all, String account) {
        if (account == null) {
            return new LinkedHashMap<>();
        }
        Map<String, V> map = all.get(account);
        if (map == null) {
            map = new LinkedHashMap<>();
            all.put(account, map);
        }
        return map;
    }

    private static <V> List<V> listOf(Map<String, List<V>> all, String account) {
        if (account == null) {
            return new ArrayList<>();
        }
        List<V> list = all.get(account);
        if (list == null) {
            list = new ArrayList<>();
            all.put(account, list);
        }
        return list;
    }

    private static Set<String> setOf(Map<String, Set<String>> all, String account) {
        if (account == null) {
            return new LinkedHashSet<>();
        }
        Set<String> set = all.get(account);
        if (set == null) {
            set = new LinkedHashSet<>();
            all.put(account, set);
        }
        return set;
    }

    static MsgAttachment parseAttachment(MsgTypeEnum type, String json) {
        if (json == null) {
            return null;
        }
        switch (type) {
            case custom:
                MsgAttachmentParser p;
                synchronized (NimStore.class) {
                    p = parser;
                }
                return p == null ? null : p.parse(json);
            case image:
                return ImageAttachment.fromJson(json);
            case avchat:
                return AVChatAttachment.fromJson(json);
            default:
                return null;
        }
    }

    private static synchronized void send(String from, Message message) {
        User user = users.get(from);
        message.fromAccount = from;
        message.fromNick = user == null ? null : user.name;
        message.direct = MsgDirectionEnum.Out;
        message.time = clock();
        message.status = MsgStatusEnum.success;
        String outJson = null;
        String inJson = null;
        MsgAttachment attachment = message.getAttachment();
        if (attachment != null) {
            outJson = attachment.toJson(false);
            inJson = attachment.toJson(true);
            if (message.msgType != MsgTypeEnum.custom) {
                message.attachStatus = AttachStatusEnum.transferred;
            }
        }
        Message out = message.copy();
        out.attachJson = outJson;
        Recent outRecent = store(from, out);
        if (from.equals(loggedIn)) {
            msgStatusObservers.fire(out.copy());
            recentObservers.fire(Collections.singletonList(outRecent.copy()));
        }
        String to = message.sessionId;
        // Only P2P messages reach another account here. A team message is stored in the sender's
        // box alone and no member receives it, whereas the real SDK delivers team messages to the
        // team's members.
        if (message.sessionType == SessionTypeEnum.P2P && !from.equals(to)) {
            Message in = message.copy();
            in.attachJson = inJson;
            in.direct = MsgDirectionEnum.In;
            in.sessionId = from;
            Recent inRecent = store(to, in);
            if (to.equals(loggedIn)) {
                receiveObservers.fire(Collections.singletonList(in.copy()));
                recentObservers.fire(Collections.singletonList(inRecent.copy()));
            }
        }
    }

    /** Puts the message in the account's box and brings its conversation up to date. */
    private static Recent store(String account, Message message) {
        listOf(boxes, account).add(message);
        String key = key(message.sessionId, message.sessionType);
        Map<String, Recent> map = mapOf(recents, account);
        Recent recent = map.get(key);
        if (recent == null) {
            recent = new Recent(message.sessionId, message.sessionType);
            map.put(key, recent);
        }
        recent.recentMessageId = message.uuid;
        recent.fromAccount = message.fromAccount;
        recent.fromNick = message.fromNick;
        recent.msgStatus = message.status;
        recent.msgType = message.msgType;
        recent.content = message.content;
        recent.time = message.time;
        recent.attachJson = message.attachJson;
        recent.attachment = null;
        if (message.direct == MsgDirectionEnum.In && !(account.equals(loggedIn) && key.equals(chatting))) {
            recent.unreadCount++;
        }
        return recent;
    }

    private static synchronized void deliver(CustomNotification notification) {
        if (notification.getTime() == 0) {
            notification.setTime(clock());
        }
        String to = notification.getSessionId();
        if (to != null && to.equals(loggedIn)) {
            customObservers.fire(notification);
        } else if (to != null && !notification.isSendToOnlineUserOnly()) {
            listOf(pending, to).add(notification);
        }
    }

    private static <T> Result<T> done(boolean ok, T value) {
        Result<T> result = new Result<>();
        if (ok) {
            result.succeed(value);
        } else {
            result.fail(1000);
        }
        return result;
    }

    // ---- models ----

    /** A message: the one MessageBuilder makes, and each copy the store keeps and hands out. */
    public static class Message implements IMMessage {
        String uuid = UUID.randomUUID().toString();
        String sessionId;
        SessionTypeEnum sessionType;
        MsgTypeEnum msgType;
        String content;
        String fromAccount;
        String fromNick;
        MsgDirectionEnum direct = MsgDirectionEnum.Out;
        /** Set by MessageBuilder.createEmptyMessage; sending sets the send time. */
        public long time;
        MsgStatusEnum status = MsgStatusEnum.sending;
        AttachStatusEnum attachStatus = AttachStatusEnum.def;
        String attachJson;
        transient MsgAttachment attachment;
        Map<String, Object> remoteExtension;
        String pushContent;
        Map<String, Object> pushPayload;

        public Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                       MsgAttachment attachment) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
        }

        Message copy() {
            Message copy = new Message(sessionId, sessionType, msgType, content, null);
            copy.uuid = uuid;
            copy.fromAccount = fromAccount;
            copy.fromNick = fromNick;
            copy.direct = direct;
            copy.time = time;
            copy.status = status;
            copy.attachStatus = attachStatus;
            copy.attachJson = attachJson;
            copy.remoteExtension = remoteExtension == null ? null : new HashMap<>(remoteExtension);
            copy.pushContent = pushContent;
            copy.pushPayload = pushPayload == null ? null : new HashMap<>(pushPayload);
            return copy;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public MsgAttachment getAttachment() {
            if (attachment == null) {
                attachment = parseAttachment(msgType, attachJson);
            }
            return attachment;
        }

        @Override
        public AttachStatusEnum getAttachStatus() {
            return attachStatus;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        @Override
        public void setRemoteExtension(Map<String, Object> remoteExtension) {
            this.remoteExtension = remoteExtension;
        }

        @Override
        public String getPushContent() {
            return pushContent;
        }

        @Override
        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }

        @Override
        public Map<String, Object> getPushPayload() {
            return pushPayload;
        }

        @Override
        public void setPushPayload(Map<String, Object> pushPayload) {
            this.pushPayload = pushPayload;
        }
    }

    /** A conversation, kept per account and handed out as copies. */
    static class Recent implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        String recentMessageId;
        String fromAccount;
        String fromNick;
        MsgStatusEnum msgStatus;
        MsgTypeEnum msgType;
        String content;
        long time;
        int unreadCount;
        String attachJson;
        MsgAttachment attachment;
        long tag;
        Map<String, Object> extension;

        Recent(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        Recent copy() {
            Recent copy = new Recent(contactId, sessionType);
            copy.recentMessageId = recentMessageId;
            copy.fromAccount = fromAccount;
            copy.fromNick = fromNick;
            copy.msgStatus = msgStatus;
            copy.msgType = msgType;
            copy.content = content;
            copy.time = time;
            copy.unreadCount = unreadCount;
            copy.attachJson = attachJson;
            copy.tag = tag;
            copy.extension = extension == null ? null : new HashMap<>(extension);
            return copy;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            return msgStatus;
        }

        @Override
        public void setMsgStatus(MsgStatusEnum msgStatus) {
            this.msgStatus = msgStatus;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public MsgAttachment getAttachment() {
            if (attachment == null) {
                attachment = parseAttachment(msgType, attachJson);
            }
            return attachment;
        }

        @Override
        public long getTag() {
            return tag;
        }

        @Override
        public void setTag(long tag) {
            this.tag = tag;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }

        @Override
        public void setExtension(Map<String, Object> extension) {
            this.extension = extension;
        }
    }

    static class User implements NimUserInfo {
        final String account;
        final String name;
        final String avatar;

        User(String account, String name, String avatar) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }

    /** Observers of one event; each event is posted to the main looper. */
    static class Observers<T> {
        final List<Observer<T>> list = new CopyOnWriteArrayList<>();

        void register(Observer<T> observer, boolean register) {
            if (!register) {
                list.remove(observer);
            } else if (!list.contains(observer)) {
                list.add(observer);
            }
        }

        void fire(T event) {
            post(() -> {
                for (Observer<T> observer : list) {
                    observer.onEvent(event);
                }
            });
        }
    }

    /** The answer of a request; its callback is called on the main looper. */
    static class Result<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private boolean ok;
        private boolean aborted;
        private boolean delivered;
        private T value;
        private int code;

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            deliver();
        }

        @Override
        public synchronized boolean abort() {
            aborted = true;
            return true;
        }

        synchronized boolean isAborted() {
            return aborted;
        }

        synchronized void succeed(T value) {
            this.done = true;
            this.ok = true;
            this.value = value;
            deliver();
        }

        synchronized void fail(int code) {
            this.done = true;
            this.code = code;
            deliver();
        }

        private void deliver() {
            if (!done || callback == null || delivered) {
                return;
            }
            delivered = true;
            RequestCallback<T> target = callback;
            post(() -> {
                if (isAborted()) {
                    return;
                }
                if (ok) {
                    target.onSuccess(value);
                } else {
                    target.onFailed(code);
                }
            });
        }
    }

    // ---- services ----

    static class Auth implements AuthService, AuthServiceObserver {
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            Result<LoginInfo> result = new Result<>();
            post(() -> {
                if (result.isAborted()) {
                    return;
                }
                if (info != null && NimStore.login(info.getAccount(), info.getToken())) {
                    result.succeed(info);
                } else {
                    result.fail(302);
                }
            });
            return result;
        }

        @Override
        public void logout() {
            synchronized (NimStore.class) {
                if (loggedIn != null) {
                    loggedIn = null;
                    chatting = null;
                    setStatus(StatusCode.UNLOGIN);
                }
            }
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            statusObservers.register(observer, register);
        }
    }

    static class Msg implements MsgService, MsgServiceObserve {
        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            // The resend flag is ignored. The message's status is set to success inside this call,
            // before it returns, while the real SDK sends in the background and reports the
            // outcome later.
            String from = loggedInAccount();
            if (from == null) {
                ((Message) message).status = MsgStatusEnum.fail;
                return done(false, null);
            }
            send(from, (Message) message);
            return done(true, null);
        }

        @Override
        public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
            String from = loggedInAccount();
            if (from == null) {
                return done(false, null);
            }
            CustomNotification copy = new CustomNotification();
            copy.setSessionId(notification.getSessionId());
            copy.setSessionType(notification.getSessionType());
            copy.setFromAccount(from);
            copy.setTime(notification.getTime());
            copy.setContent(notification.getContent());
            copy.setSendToOnlineUserOnly(notification.isSendToOnlineUserOnly());
            copy.setConfig(notification.getConfig());
            deliver(copy);
            return done(true, null);
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser attachmentParser) {
            synchronized (NimStore.class) {
                parser = attachmentParser;
            }
        }

        @Override
        public List<RecentContact> queryRecentContactsBlock() {
            List<RecentContact> list = new ArrayList<>();
            synchronized (NimStore.class) {
                for (Recent recent : mapOf(recents, loggedIn).values()) {
                    list.add(recent.copy());
                }
            }
            Collections.sort(list, (l, r) -> Long.compare(r.getTime(), l.getTime()));
            return list;
        }

        @Override
        public void updateRecent(RecentContact contact) {
            synchronized (NimStore.class) {
                Recent recent = mapOf(recents, loggedIn).get(key(contact.getContactId(), contact.getSessionType()));
                if (recent != null) {
                    recent.tag = contact.getTag();
                    recent.extension = contact.getExtension();
                }
            }
        }

        @Override
        public void deleteRecentContact(RecentContact recent) {
            deleteRecentContact2(recent.getContactId(), recent.getSessionType());
        }

        @Override
        public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
            synchronized (NimStore.class) {
                Recent removed = mapOf(recents, loggedIn).remove(key(account, sessionType));
                if (removed != null) {
                    recentDeletedObservers.fire(removed.copy());
                }
            }
        }

        @Override
        public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
            synchronized (NimStore.class) {
                String key = key(account, sessionType);
                listOf(boxes, loggedIn).removeIf(m -> key.equals(key(m.sessionId, m.sessionType)));
            }
        }

        @Override
        public int getTotalUnreadCount() {
            int count = 0;
            synchronized (NimStore.class) {
                for (Recent recent : mapOf(recents, loggedIn).values()) {
                    count += recent.unreadCount;
                }
            }
            return count;
        }

        @Override
        public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
            List<IMMessage> list = new ArrayList<>();
            synchronized (NimStore.class) {
                for (Message message : listOf(boxes, loggedIn)) {
                    if (uuids.contains(message.uuid)) {
                        list.add(message.copy());
                    }
                }
            }
            return list;
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType,
                                                                  long offset, int limit) {
            List<IMMessage> session = new ArrayList<>();
            synchronized (NimStore.class) {
                String key = key(account, sessionType);
                for (Message message : listOf(boxes, loggedIn)) {
                    if (key.equals(key(message.sessionId, message.sessionType))) {
                        session.add(message.copy());
                    }
                }
            }
            int end = (int) Math.max(0, session.size() - offset);
            return done(true, new ArrayList<>(session.subList(Math.max(0, end - limit), end)));
        }

        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            synchronized (NimStore.class) {
                chatting = account == null ? null : key(account, sessionType);
            }
            if (account != null) {
                clearUnreadCount(account, sessionType);
            }
        }

        @Override
        public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
            synchronized (NimStore.class) {
                Recent recent = mapOf(recents, loggedIn).get(key(account, sessionType));
                if (recent != null && recent.unreadCount > 0) {
                    recent.unreadCount = 0;
                    recentObservers.fire(Collections.singletonList(recent.copy()));
                }
            }
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            receiveObservers.register(observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            recentObservers.register(observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
            msgStatusObservers.register(observer, register);
        }

        @Override
        public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
            recentDeletedObservers.register(observer, register);
        }

        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            customObservers.register(observer, register);
        }
    }

    static class Users implements UserService, UserServiceObserve {
        @Override
        public NimUserInfo getUserInfo(String account) {
            synchronized (NimStore.class) {
                return users.get(account);
            }
        }

        @Override
        public List<NimUserInfo> getUserInfoList(List<String> accounts) {
            List<NimUserInfo> list = new ArrayList<>();
            synchronized (NimStore.class) {
                for (String account : accounts) {
                    if (users.containsKey(account)) {
                        list.add(users.get(account));
                    }
                }
            }
            return list;
        }

        @Override
        public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
            // The answer comes from this store's user map at once, and accounts it holds no record
            // for are left out of the list. The real SDK asks its server for the users' info.
            return done(true, getUserInfoList(accounts));
        }

        @Override
        public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
            userObservers.register(observer, register);
        }
    }

    /** Friends, blacklist and mute list of the logged-in account; nothing is kept while logged out. */
    static class Friends implements FriendService, FriendServiceObserve {
        private InvocationFuture<Void> befriend(String account, boolean add) {
            synchronized (NimStore.class) {
                if (loggedIn == null) {
                    return done(false, null);
                }
                if (add) {
                    mapOf(friends, loggedIn).put(account, new Friend(account));
                    mapOf(friends, account).put(loggedIn, new Friend(loggedIn));
                } else {
                    mapOf(friends, loggedIn).remove(account);
                    mapOf(friends, account).remove(loggedIn);
                }
                return done(true, null);
            }
        }

        private InvocationFuture<Void> black(String account, boolean add) {
            synchronized (NimStore.class) {
                if (loggedIn == null) {
                    return done(false, null);
                }
                Set<String> set = setOf(blackLists, loggedIn);
                if (add ? set.add(account) : set.remove(account)) {
                    List<String> changed = Collections.singletonList(account);
                    List<String> none = Collections.emptyList();
                    blackListObservers.fire(new BlackListChangedNotify(add ? changed : none, add ? none : changed));
                }
                return done(true, null);
            }
        }

        @Override
        public InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree) {
            return agree ? befriend(account, true) : done(loggedInAccount() != null, null);
        }

        @Override
        public InvocationFuture<Void> addFriend(AddFriendData data) {
            // The verify type and the request message in data are ignored, so both accounts become
            // friends at once. In the real SDK, a verify request only asks the other account,
            // which becomes a friend when it agrees.
            return befriend(data.getAccount(), true);
        }

        @Override
        public InvocationFuture<Void> addToBlackList(String account) {
            return black(account, true);
        }

        @Override
        public InvocationFuture<Void> deleteFriend(String account) {
            return befriend(account, false);
        }

        @Override
        public List<String> getBlackList() {
            synchronized (NimStore.class) {
                return new ArrayList<>(setOf(blackLists, loggedIn));
            }
        }

        @Override
        public List<String> getFriendAccounts() {
            synchronized (NimStore.class) {
                return new ArrayList<>(mapOf(friends, loggedIn).keySet());
            }
        }

        @Override
        public Friend getFriendByAccount(String account) {
            synchronized (NimStore.class) {
                return mapOf(friends, loggedIn).get(account);
            }
        }

        @Override
        public List<Friend> getFriends() {
            synchronized (NimStore.class) {
                return new ArrayList<>(mapOf(friends, loggedIn).values());
            }
        }

        @Override
        public List<String> getMuteList() {
            synchronized (NimStore.class) {
                return new ArrayList<>(setOf(muteLists, loggedIn));
            }
        }

        @Override
        public boolean isInBlackList(String account) {
            synchronized (NimStore.class) {
                return setOf(blackLists, loggedIn).contains(account);
            }
        }

        @Override
        public boolean isMyFriend(String account) {
            synchronized (NimStore.class) {
                return mapOf(friends, loggedIn).containsKey(account);
            }
        }

        @Override
        public boolean isNeedMessageNotify(String account) {
            synchronized (NimStore.class) {
                return !setOf(muteLists, loggedIn).contains(account);
            }
        }

        @Override
        public InvocationFuture<Void> removeFromBlackList(String account) {
            return black(account, false);
        }

        @Override
        public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
            synchronized (NimStore.class) {
                if (loggedIn == null) {
                    return done(false, null);
                }
                if (notify) {
                    setOf(muteLists, loggedIn).remove(account);
                } else {
                    setOf(muteLists, loggedIn).add(account);
                }
                return done(true, null);
            }
        }

        @Override
        public InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
            synchronized (NimStore.class) {
                Friend friend = mapOf(friends, loggedIn).get(account);
                if (friend == null) {
                    return done(false, null);
                }
                // Only ALIAS is applied. Any other field in the map is ignored while the call
                // still reports success, whereas the real SDK updates the friend fields it is
                // given.
                if (fields.containsKey(FriendFieldEnum.ALIAS)) {
                    friend.setAlias((String) fields.get(FriendFieldEnum.ALIAS));
                }
                return done(true, null);
            }
        }

        @Override
        public void observeBlackListChangedNotify(Observer<BlackListChangedNotify> observer, boolean register) {
            blackListObservers.register(observer, register);
        }
    }
}
