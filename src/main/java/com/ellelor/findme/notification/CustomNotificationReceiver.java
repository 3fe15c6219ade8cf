/*
 * Receives and sends IM custom notifications whose content is a JSON object with an integer "id"
 * and a "data" field. A single lazily built instance registers its observer with the NIM SDK in
 * its constructor. Each incoming notification is deduplicated by its timestamp and parsed. It is
 * then handed to the listeners registered for its id through setListener. If its id is in a fixed
 * watched set, it is also stored as a Reminder row on the database scheduler, and the unread count
 * is refreshed on the main thread. Outgoing notifications use the same id/data shape and are sent
 * peer-to-peer with push and unread counting turned off.
 */
package com.ellelor.findme.notification;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellelor.findme.ForegroundTracker;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.database.enrty.Reminder;
import com.ellelor.findme.session.SessionHelper;
import com.ellelor.findme.util.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomNotificationReceiver {

    /**
     * Listeners keyed by notification id. setListener deletes a key once its list is empty, so
     * containsKey here means at least one listener is registered.
     */
    private Map<Integer, List<CustomReceiveListener>> listenersByCode;
    /**
     * Set by getInstance on its first call and reused afterwards.
     */
    static CustomNotificationReceiver instance;

    /**
     * Timestamps of notifications already handled within roughly the last minute; onEvent checks
     * it to drop repeats and trims it through pruneRecentTimes.
     */
    private List<Long> recentTimes;

    /**
     * Ids whose notifications are saved as Reminder rows; filled once by initWatchedCodes in the
     * constructor.
     */
    private List<Integer> watchedCodes;

    private Observer<CustomNotification> observer = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            // 同一条通知可能被多次回调，按时间去重
            if (!isRecentTime(notification.getTime())) {
                // The time is recorded before parsing, so a notification whose content fails to
                // parse still counts as seen, and a repeat of it is dropped too.
                recentTimes.add(notification.getTime());
                try {
                    // Content that is not a JSON object throws into the catch below. fastjson's
                    // getIntValue gives 0 when "id" is absent, so such content reaches the
                    // listeners for id 0 rather than failing.
                    JSONObject obj = JSON.parseObject(notification.getContent());
                    int id = obj.getIntValue("id");
                    String data = obj.getString("data");

                    // Listeners run before the reminder is saved, so an exception thrown by a
                    // listener skips handleCode for that notification.
                    dispatchToListeners(notification.getFromAccount(), id,data);
                    handleCode(id, data);
                }catch (Exception e){
                    LogUtils.logInfo("push exception e:" + e.getMessage() );
                }
            }
            // Pruning runs on every event, duplicate or not. Once an entry is older than 60 s it
            // is dropped, and the same timestamp would then be handled again.
            pruneRecentTimes();
        }
    };

    private void handleCode(int code, String data) {
        if (isWatchedCode(code)) {
            saveReminder(code, data);
        }
    }

    /**
     * Runs on the main thread after the row is inserted, passing the reminder id (the notification
     * code) to NotificationCenter.
     */
    private static void refreshUnread(Reminder reminder) {
        int reminderId = reminder.reminderId;
        NotificationCenter.getInstance().refreshCount(reminderId);
    }

    /**
     * With a listener registered, 6002 goes to listeners like any other id. Only when none is
     * registered are all caches cleared instead. Other ids without listeners are ignored here.
     */
    private void dispatchToListeners(String fromAccount, int code, String data) {
        // A kick-out (6002) counts only when the system account sent it.
        if (code == 6002 && !SessionHelper.isAccountFiltered(fromAccount)) {
            return;
        }
        if (listenersByCode.containsKey(code)) {
            List<CustomReceiveListener> receiveListeners = listenersByCode.get(code);
            for (CustomReceiveListener receiveListener : receiveListeners) {
                receiveListener.onCustomReceive(fromAccount, data);
            }
        }else if (code == 6002){
            CacheCleaner.clearAll();
        }
    }

    private boolean isWatchedCode(int code) {
        return watchedCodes.contains(code);
    }

    private boolean isRecentTime(long time) {
        for(long rt : recentTimes){
            if (rt == time){
                return true;
            }
        }
        return false;
    }

    private void initWatchedCodes() {
        watchedCodes = new ArrayList<>();
        watchedCodes.add(9002);
        watchedCodes.add(9001);
        watchedCodes.add(10001);
        watchedCodes.add(8001);
    }

    /**
     * Builds an unread Reminder tagged with the current account and the overlay flag. It inserts
     * it on the DataProvider scheduler, then refreshes the unread count on the main thread. Errors
     * go to the empty consumer, so a failed insert silently skips the refresh.
     */
    @SuppressLint("CheckResult")
    private void saveReminder(int code, String data) {
        Reminder reminder = new Reminder();
        reminder.reminderId = code;
        reminder.userId = AppSession.getCurrentAccount();
        reminder.data = data;
        reminder.unread = 1;
        reminder.foreground = ForegroundTracker.shouldShowOverlay();
        Observable.just(reminder)
                .observeOn(DataProvider.getScheduler())
                .doOnNext(rmd -> insertReminder(rmd))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rmd -> refreshUnread(rmd), Functions.emptyConsumer());
    }

    private static void insertReminder(Reminder reminder) {
        DataProvider.getDatabase().reminderDao().insert(reminder);
    }

    /**
     * The fields are set before the observer is registered, because the observer reads
     * recentTimes, listenersByCode and watchedCodes.
     */
    private CustomNotificationReceiver() {
        listenersByCode = new HashMap<>();
        recentTimes = new ArrayList<>();
        initWatchedCodes();
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(this.observer, true);
    }

    /**
     * Keeps timestamps less than 60000 ms older than now. For example, at now = 100000 an entry of
     * 30000 (70 s old) is removed and one of 50000 (50 s old) stays.
     */
    private void pruneRecentTimes() {
        Iterator<Long> iterator = recentTimes.iterator();
        Long currentTime = System.currentTimeMillis();
        while (iterator.hasNext()){
            Long next = iterator.next();
            if (currentTime - next < 60000){

            }else {
                iterator.remove();
            }
        }
    }

    /**
     * Adds (add = true) or removes a listener for a code, and adding one already present does
     * nothing. Removing the last listener deletes the key, so dispatchToListeners takes its
     * no-listener path again, which for 6002 means clearing caches.
     */
    public void setListener(int code, CustomReceiveListener listener, boolean add) {
        List<CustomReceiveListener> listeners;
        if (listenersByCode.containsKey(code)) {
            listeners = listenersByCode.get(code);

        } else {
            listeners = new ArrayList<>();
        }
        if (add) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                listenersByCode.put(code, listeners);
            }
        } else {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
            if (listeners.isEmpty()) {
                listenersByCode.remove(code);
            }
        }
    }

    /**
     * Not synchronized; the first call also registers the SDK observer through the constructor.
     */
    public static CustomNotificationReceiver getInstance() {
        if (instance == null) {
            instance = new CustomNotificationReceiver();
        }
        return instance;
    }

    /**
     * Defaults onlineOnly to true, so the notification goes only to users who are online.
     */
    public <T> void sendNotification(String account, int code, T data) {
        sendNotification(account, code, true, data);
    }

    public <T> void sendNotification(String account, int code, boolean onlineOnly, T data) {

        CustomNotification notification = new CustomNotification();
        notification.setSessionId(account);

        notification.setSessionType(SessionTypeEnum.P2P);
        // Receivers deduplicate on this local send time.
        notification.setTime(System.currentTimeMillis());
        //拼装发出的json

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id", code);
        // data is put as an object and fastjson serializes it into the "data" field; receivers
        // read that field back as a string with getString.
        jsonObj.put("data", data);

        notification.setContent(jsonObj.toString());

        notification.setFromAccount(AppSession.getCurrentAccount());

        notification.setSendToOnlineUserOnly(onlineOnly);
        CustomNotificationConfig config = new CustomNotificationConfig();
        // No push and no unread badge are produced for these notifications.
        config.enablePush = false;
        config.enableUnreadCount = false;
        notification.setConfig(config);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Called with the sender account and the raw "data" string of a notification whose id the
     * listener was registered for.
     */
    public interface CustomReceiveListener {
        void onCustomReceive(String fromAccount,String jsonString);
    }
}
