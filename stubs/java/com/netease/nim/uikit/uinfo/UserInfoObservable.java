// Stand-in for the NetEase NIM UIKit (not served here): the observers told when users' names or avatars change.
package com.netease.nim.uikit.uinfo;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UserInfoObservable {
    public interface UserInfoObserver {
        void onUserInfoChanged(List<String> accounts);
    }

    private final List<UserInfoObserver> observers = new ArrayList<>();

    public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    /** Tells each observer on the main looper. */
    public void notifyObservers(List<String> accounts) {
        final List<UserInfoObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (UserInfoObserver observer : copy) {
                observer.onUserInfoChanged(accounts);
            }
        });
    }
}
