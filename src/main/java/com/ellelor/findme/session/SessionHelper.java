/*
 * Configures the NIM chat UI kit for the app and opens chat screens. init installs a session event
 * listener and the present delegate, registers view holders for custom attachments, and sets
 * revoke and forward filters. startSession always opens a P2P chat. For other accounts it uses a
 * lazily built customization with image, camera and present actions. When the account is the
 * current user's own, it passes a null customization. The customization is built on first use and
 * kept in a static field, so every later chat reuses the same object.
 */
package com.ellelor.findme.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.cache.BillCache;
import com.ellelor.findme.model.BillInfo;
import com.ellelor.findme.session.action.CameraPickAction;
import com.ellelor.findme.session.action.ImagePickAction;
import com.ellelor.findme.session.action.PresentAction;
import com.ellelor.findme.session.viewholder.AdvertViewHolder;
import com.ellelor.findme.session.viewholder.AvChatViewHolder;
import com.ellelor.findme.session.viewholder.MatchViewHolder2;
import com.ellelor.findme.session.viewholder.PresentViewHolder;
import com.ellelor.findme.session.viewholder.TipViewHolder;
import com.ellelor.findme.ui.activity.MoreInfoActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.msg.AdvertAttachment;
import com.netease.nim.uikit.msg.MatchAttachment;
import com.netease.nim.uikit.msg.PresentAttachment;
import com.netease.nim.uikit.session.AVChatCheckCallback;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.present.PresentManager;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;

public class SessionHelper {

    /**
     * Created on the first getCustomization call and reused afterwards.
     */
    private static SessionCustomization customization;

    public static void init() {
        initSessionListener();
        // 注册自定义消息的 ViewHolder
        registerViewHolders();
        // 设置消息撤回过滤器
        setRevokeFilter();
        // 消息转发过滤器
        setForwardFilter();
    }

    public static void startSession(Context context, String account) {
        startSession(context, account, null);
    }

    /**
     * Both branches pick P2P; they differ only in the customization passed to the UI kit.
     */
    public static void startSession(Context context, String account, IMMessage message) {
        SessionTypeEnum typeEnum;
        SessionCustomization customization;
        if (!AppSession.getCurrentAccount().equals(account)) {
            typeEnum = SessionTypeEnum.P2P;
            customization = getCustomization();
        } else {
            typeEnum = SessionTypeEnum.P2P;
            customization = getDefaultCustomization();
        }
        NimUIKit.startChatting(context, account, typeEnum, customization, message);
    }

    /**
     * Because && binds tighter than ||, this is true when the attachment is an AVChatAttachment,
     * or when the session id equals the current account, whatever the attachment.
     */
    private static boolean canRevoke(IMMessage message) {
        return message.getAttachment() != null
                && message.getAttachment() instanceof com.netease.nimlib.sdk.avchat.model.AVChatAttachment
                || AppSession.getCurrentAccount().equals(message.getSessionId());
    }

    /**
     * True only for an exact match with the literal; a null account gives false because equals is
     * called on the literal.
     */
    public static boolean isDdServiceAccount(String account) {
        if ("111111".equals(account)) {
            return true;
        }
        return false;
    }

    private static void initSessionListener() {
        // The listener routes avatar taps to UserActivity and the more button to MoreInfoActivity.
        // It also serves the balance from BillCache and applies the account checks below.
        NimUIKit.setSessionListener(new SessionEventListener() {

            @Override
            public void onAvatarClicked(Context context, String account) {
                UserActivity.start(context, account);
            }

            @Override
            public void onMoreClicked(Context context, String sessionId, String account, boolean intimacy) {
                MoreInfoActivity.start(context, sessionId);
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {

            }

            @Override
            public Observable<Double> getBalance() {
                // Each BillInfo the cache emits is mapped to its balance, so subscribers see every
                // later balance change.
                return BillCache.getInstance().observeBill().map(BillInfo::getBalance);
            }

            @Override
            public boolean isDDService(@NonNull String account) {
                return isDdServiceAccount(account);
            }

            @Override
            @SuppressLint("CheckResult")
            public void onAVChatCheck(Context context, BaseAction action, AVChatCheckCallback listener) {
            }

            @Override
            public boolean isEverSealed(Context context, IMMessage message) {
                return false;
            }

            @Override
            public void onMessageSentSuccess(Context context, IMMessage message) {

            }

            @Override
            public boolean messageListAccountFilter(String account) {
                return isAccountFiltered(account);
            }

            @Override
            @SuppressLint("CheckResult")
            public void updateIntimacy(String account, int offset) {
                // Only positive offsets reach the server; zero or a negative offset sends nothing.
                // Both consumers are empty, so the result is ignored and errors are consumed
                // instead of going to RxJava's global error handler.
                if (offset > 0) {
                    DataProvider.getService(UserApi.class)
                            .updateIntimacy(AppSession.getCurrentAccount(), account, 1, offset)
                            .compose(RxUtils.ioToMainTransformer())
                            .compose(RxUtils.optionalTransformer())
                            .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                }
            }
        });

        // A fresh delegate is installed on each init, so its in-memory present list starts
        // unloaded.
        PresentManager.getInstance().setDelegate(new PresentDelegateImpl());
    }

    /**
     * Returns true for incoming messages whose attachment is still transferring or has failed, and
     * for custom-type messages carrying an AVChatAttachment; an outgoing image with a failed
     * attachment, for example, gives false.
     */
    private static boolean canForward(IMMessage message) {
        if (message.getDirect() == MsgDirectionEnum.In
                && (message.getAttachStatus() == AttachStatusEnum.transferring
                || message.getAttachStatus() == AttachStatusEnum.fail)) {
            return true;
        }

        if (message.getMsgType() == MsgTypeEnum.custom
                && message.getAttachment() != null
                && message.getAttachment() instanceof AVChatAttachment) {
            return true;
        }

        return false;
    }

    /**
     * 消息forward 过滤器
     */
    private static void setForwardFilter() {
        NimUIKit.setMsgForwardFilter(message -> canForward(message));
    }

    /**
     * Used by messageListAccountFilter; only the exact literal account is matched, and null gives
     * false.
     */
    public static boolean isAccountFiltered(String account) {
        return "222222".equals(account);
    }

    /**
     * The actions list is filled only on API level 14 or higher; below that the customization has
     * no extra input actions but still enables stickers.
     */
    private static SessionCustomization getCustomization() {
        if (customization == null) {
            customization = new SessionCustomization() {

                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return null;
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }
            };

            customization.actions = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                customization.actions.add(new ImagePickAction());
                customization.actions.add(new CameraPickAction());
                customization.actions.add(new PresentAction());
            }

            customization.withSticker = true;
        }
        return customization;
    }

    private static SessionCustomization getDefaultCustomization() {
        return null;
    }

    /**
     * Binds each custom attachment class to the view holder that draws it in the message list; tip
     * messages get TipViewHolder through a separate registration.
     */
    private static void registerViewHolders() {
        NimUIKit.registerMsgItemViewHolder(com.netease.nimlib.sdk.avchat.model.AVChatAttachment.class, AvChatViewHolder.class);
        NimUIKit.registerTipMsgViewHolder(TipViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(PresentAttachment.class, PresentViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(MatchAttachment.class, MatchViewHolder2.class);
        NimUIKit.registerMsgItemViewHolder(AdvertAttachment.class, AdvertViewHolder.class);
    }

    /**
     * 消息撤回过滤器
     */
    private static void setRevokeFilter() {
        NimUIKit.setMsgRevokeFilter(message -> canRevoke(message));
    }
}
