package com.ellelor.findme.notification;

import android.annotation.SuppressLint;

import com.ellelor.findme.repo.DataProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter {

    private static NotificationCenter instance;

    private List<CountListener> listeners = new ArrayList<>();

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    private static void clearNotification(Integer reminderId) {
        DataProvider.getDatabase().reminderDao().markRead(reminderId);
    }

    public int getUnreadCount(int... reminderId) {
        int count = DataProvider.getDatabase().reminderDao().getUnreadCount(reminderId);
        return count;
    }

    public void refreshCount(int reminderId) {
        int count = DataProvider.getDatabase().reminderDao().getUnreadCount(new int[]{reminderId});
        notifyCountChanged(reminderId, count);
    }

    public final void notifyCountChanged(int reminderId, int unreadCount) {
        for (CountListener listener : listeners) {
            listener.onCountChanged(reminderId, unreadCount);
        }
    }

    public void addListener(CountListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @SuppressLint("CheckResult")
    public void refreshCountAsync(int reminderId) {

        Observable.just(reminderId)
                .observeOn(DataProvider.getScheduler())
                .doOnNext(intt -> clearNotification(intt))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshCount, Functions.emptyConsumer());
    }

    public void removeListener(CountListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    public interface CountListener {
        void onCountChanged(int reminderId, int unreadCount);
    }
}
