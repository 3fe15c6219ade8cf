// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.avchat;

import android.os.SystemClock;

import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls of this device, one at a time. The signalling is real: a call placed here waits for the
 * other party's answer, and a call to the logged-in account (remoteCall, from the server stand-in
 * or a test) reaches the incoming-call observers. There is no camera, microphone or media channel:
 * an established call carries nothing, startVideoPreview answers false and no video frame is ever
 * delivered. Each call ends with an avchat message recording it in both accounts' chats.
 * Events and callbacks come on the main looper.
 */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();

    private final List<Observer<AVChatData>> incomingObservers = new CopyOnWriteArrayList<>();
    private final List<AVChatStateObserver> stateObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatCalleeAckEvent>> ackObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatControlEvent>> controlObservers = new CopyOnWriteArrayList<>();

    private long nextChatId = 1;
    private Call current;

    private static class Call {
        final AVChatData data;
        final String caller;
        final String callee;
        long establishedAt;

        Call(AVChatData data, String caller, String callee) {
            this.data = data;
            this.caller = caller;
            this.callee = callee;
        }

        boolean outgoing() {
            return !data.getAccount().equals(caller);
        }
    }

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        update(incomingObservers, observer, register);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        update(stateObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        update(hangUpObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        update(ackObservers, observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        update(controlObservers, observer, register);
    }

    /** The id of the call in progress, 0 for none. */
    public synchronized long getCurrentChatId() {
        return current == null ? 0 : current.data.getChatId();
    }

    /** No camera here: the preview never starts. */
    public boolean startVideoPreview() {
        return false;
    }

    /** Calls the account from the logged-in one; fails (1000) when logged out or already in a call. */
    public synchronized void call2(String account, AVChatType type, AVChatCallback<AVChatData> callback) {
        String me = NimStore.loggedInAccount();
        if (me == null || current != null || account == null || account.equals(me)) {
            answer(callback, false, null);
            return;
        }
        current = new Call(new AVChatData(nextChatId++, account, type), me, account);
        answer(callback, true, current.data);
    }

    /** Takes the incoming call: the call is established (with no media). */
    public synchronized void accept2(long chatId, AVChatCallback<Void> callback) {
        if (!isCurrent(chatId) || current.outgoing() || current.establishedAt != 0) {
            answer(callback, false, null);
            return;
        }
        establish();
        answer(callback, true, null);
    }

    /** Ends the call: an unanswered incoming one is rejected, an unanswered outgoing one is missed. */
    public synchronized void hangUp2(long chatId, AVChatCallback<Void> callback) {
        if (!isCurrent(chatId)) {
            answer(callback, false, null);
            return;
        }
        end(current.establishedAt == 0 && !current.outgoing() ? AVChatRecordState.Rejected : null);
        answer(callback, true, null);
    }

    /** Sends a control command to the other party, who is off this device. */
    public synchronized void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        answer(callback, isCurrent(chatId), null);
    }

    // ---- the other party (the server stand-in, tests) ----

    /**
     * The account calls the logged-in one: the incoming-call observers get the call. Returns null,
     * reaching no one, when nobody is logged in or this device is in a call.
     */
    public synchronized AVChatData remoteCall(String fromAccount, AVChatType type) {
        String me = NimStore.loggedInAccount();
        if (me == null || current != null) {
            return null;
        }
        current = new Call(new AVChatData(nextChatId++, fromAccount, type), fromAccount, me);
        fire(incomingObservers, current.data);
        return current.data;
    }

    /** The callee of this device's call answers: agree establishes it, reject or busy ends it. */
    public synchronized void remoteAck(long chatId, AVChatEventType event) {
        if (!isCurrent(chatId) || !current.outgoing() || current.establishedAt != 0) {
            return;
        }
        fire(ackObservers, new AVChatCalleeAckEvent(chatId, current.data.getAccount(), event));
        if (event == AVChatEventType.CALLEE_ACK_AGREE) {
            establish();
        } else {
            end(AVChatRecordState.Rejected);
        }
    }

    /** The other party hangs up. */
    public synchronized void remoteHangUp(long chatId) {
        if (!isCurrent(chatId)) {
            return;
        }
        String peer = current.data.getAccount();
        fire(hangUpObservers, new AVChatCommonEvent(chatId, peer));
        if (current.establishedAt != 0) {
            NimStore.post(() -> {
                for (AVChatStateObserver observer : stateObservers) {
                    observer.onUserLeave(peer, 0);
                }
            });
        }
        end(null);
    }

    /** The other party sends a control command (see AVChatControlEvent). */
    public synchronized void remoteControl(long chatId, byte command) {
        if (isCurrent(chatId)) {
            fire(controlObservers, new AVChatControlEvent(chatId, current.data.getAccount(), command));
        }
    }

    /** Forgets the call in progress without a record (NimStore.reset). */
    public synchronized void dropCall() {
        current = null;
    }

    private boolean isCurrent(long chatId) {
        return current != null && current.data.getChatId() == chatId;
    }

    private void establish() {
        current.establishedAt = SystemClock.elapsedRealtime();
        String peer = current.data.getAccount();
        NimStore.post(() -> {
            for (AVChatStateObserver observer : stateObservers) {
                observer.onCallEstablished();
                observer.onUserJoined(peer);
            }
        });
    }

    /** Records the call from the caller to the callee and forgets it; a null state is worked out. */
    private void end(AVChatRecordState state) {
        Call call = current;
        current = null;
        int duration = 0;
        if (call.establishedAt != 0) {
            duration = (int) ((SystemClock.elapsedRealtime() - call.establishedAt) / 1000);
            state = AVChatRecordState.Success;
        } else if (state == null) {
            state = AVChatRecordState.Missed;
        }
        NimStore.sendMessageFrom(call.caller, new NimStore.Message(call.callee, SessionTypeEnum.P2P,
                MsgTypeEnum.avchat, null, new AVChatAttachment(call.data.getChatType(), state, duration)));
    }

    private static <T> void update(List<T> list, T observer, boolean register) {
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    private static <T> void fire(List<Observer<T>> list, T event) {
        NimStore.post(() -> {
            for (Observer<T> observer : list) {
                observer.onEvent(event);
            }
        });
    }

    private static <T> void answer(AVChatCallback<T> callback, boolean ok, T value) {
        if (callback == null) {
            return;
        }
        NimStore.post(() -> {
            if (ok) {
                callback.onSuccess(value);
            } else {
                callback.onFailed(1000);
            }
        });
    }
}
