// Stand-in for the NetEase NIM UIKit (not served here): the UIKit's entry point: the app's providers and services, the session listener, the
// message view holders, user-info observers, and the chat screen (session.activity.P2PMessageActivity).
package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NimUIKit {
    public interface LoginAccountChangedListener {
        void onLoginAccountChanged();
    }

    /** Tells whether a message may not be forwarded. */
    public interface MsgForwardFilter {
        boolean shouldIgnore(IMMessage message);
    }

    /** Tells whether a message may not be revoked. */
    public interface MsgRevokeFilter {
        boolean shouldIgnore(IMMessage message);
    }

    private static Context context;
    private static UserInfoProvider userInfoProvider;
    private static ContactProvider contactProvider;
    private static UserService userService;
    private static UserServiceObserve userServiceObserve;
    private static FriendService friendService;
    private static int defaultAvatarId;
    private static SessionEventListener sessionListener;
    private static MsgForwardFilter msgForwardFilter;
    private static MsgRevokeFilter msgRevokeFilter;
    private static String lastAccount;
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    private static final List<LoginAccountChangedListener> accountListeners = new ArrayList<>();
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();
    private static Class<? extends MsgViewHolderBase> tipViewHolder;
    private static final Observer<StatusCode> statusObserver = NimUIKit::onStatus;

    private NimUIKit() {
    }

    public static void init(Context context, UserInfoProvider userInfoProvider, ContactProvider contactProvider,
                            UserService userService, UserServiceObserve userServiceObserve, FriendService friendService) {
        NimUIKit.context = context.getApplicationContext();
        NimUIKit.userInfoProvider = userInfoProvider;
        NimUIKit.contactProvider = contactProvider;
        NimUIKit.userService = userService;
        NimUIKit.userServiceObserve = userServiceObserve;
        NimUIKit.friendService = friendService;
        ImageLoaderKit.init(NimUIKit.context);
        NimUserInfoCache.getInstance().registerObservers(true);
        lastAccount = getAccount();
        AuthServiceObserver auth = NIMClient.getService(AuthServiceObserver.class);
        if (auth != null) {
            auth.observeOnlineStatus(statusObserver, true);
        }
    }

    /** A login under another account than before tells the login-account listeners. */
    private static void onStatus(StatusCode code) {
        String account = getAccount();
        if (code == StatusCode.LOGINED && account != null && !account.equals(lastAccount)) {
            lastAccount = account;
            for (LoginAccountChangedListener listener : new ArrayList<>(accountListeners)) {
                listener.onLoginAccountChanged();
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    /** The account logged in to the IM service, or null. */
    public static String getAccount() {
        return NimStore.loggedInAccount();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static UserService getUserService() {
        return userService;
    }

    public static UserServiceObserve getUserServiceObserve() {
        return userServiceObserve;
    }

    public static FriendService getFriendService() {
        return friendService;
    }

    public static void setDefaultAvatarId(int id) {
        defaultAvatarId = id;
    }

    public static int getDefaultAvatarId() {
        return defaultAvatarId;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    /**
     * The filter is only stored, and with no getter here nothing ever reads it. In the UIKit,
     * message handling consults it.
     */
    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        msgForwardFilter = filter;
    }

    /**
     * Like the forward filter, this is only stored and nothing reads it, unlike in the UIKit.
     */
    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        msgRevokeFilter = filter;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    /** Tells the observers registered through UserInfoHelper that these users changed. */
    public static void notifyUserInfoChanged(List<String> accounts) {
        userInfoObservable.notifyObservers(accounts);
    }

    public static void registerLoginAccountChangedListener(LoginAccountChangedListener listener, boolean register) {
        accountListeners.remove(listener);
        if (register) {
            accountListeners.add(listener);
        }
    }

    /** The chat screen shows messages with an attachment of this class through the holder. */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment,
                                                 Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attachment, viewHolder);
    }

    /** The chat screen shows tip messages through the holder. */
    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipViewHolder = viewHolder;
    }

    /** The holder class for the message, or null to show it as text. */
    public static Class<? extends MsgViewHolderBase> getViewHolder(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.tip && tipViewHolder != null) {
            return tipViewHolder;
        }
        MsgAttachment attachment = message.getAttachment();
        return attachment == null ? null : viewHolders.get(attachment.getClass());
    }

    /** Opens the chat with the account; the anchor message, if any, is scrolled to. */
    public static void startChatting(Context context, String account, SessionTypeEnum sessionType,
                                     SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(P2PMessageActivity.EXTRA_ACCOUNT, account);
        intent.putExtra(P2PMessageActivity.EXTRA_TYPE, sessionType);
        intent.putExtra(P2PMessageActivity.EXTRA_CUSTOMIZATION, customization);
        intent.putExtra(P2PMessageActivity.EXTRA_ANCHOR, anchor);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
