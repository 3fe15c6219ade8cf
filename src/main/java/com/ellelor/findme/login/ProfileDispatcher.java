/*
 * Holds profile-change listeners and delivers a list of account ids to them on the main thread.
 * dispatch posts the delivery to the main looper, so listeners run after the caller returns, and
 * adding or removing listeners is synchronized.
 */
package com.ellelor.findme.login;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ProfileDispatcher {

    private List<ProfileListener> listeners = new ArrayList<>();
    private Handler handler;

    public ProfileDispatcher(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    private void notifyListeners(List accounts) {
        // listeners may unregister themselves while being notified
        List<ProfileListener> temp = new ArrayList<>(listeners);
        for (ProfileListener profileListener : temp) {
            profileListener.onProfileChanged(accounts);
        }
    }

    public synchronized void addListener(ProfileListener profileListener) {
        // Null listeners and listeners already registered are ignored.
        if (profileListener != null && !listeners.contains(profileListener)) {
            listeners.add(profileListener);
        }
    }

    public synchronized void dispatch(List<String> accounts) {
        // The list is not copied: the listeners receive the caller's own list when the posted task
        // runs.
        handler.post(() -> notifyListeners(accounts));
    }

    public synchronized void removeListener(ProfileListener profileListener) {
        if (profileListener != null) {
            listeners.remove(profileListener);
        }
    }

    public interface ProfileListener {
        void onProfileChanged(List<String> user);
    }

}
