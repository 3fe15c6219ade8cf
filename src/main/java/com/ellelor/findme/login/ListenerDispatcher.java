/*
 * Keeps a list of change listeners and notifies them on the main thread. Any thread may call
 * addListener, removeListener or dispatch. Each dispatch posts one notification pass to the main
 * looper, so onChanged always runs there, after the caller has returned.
 */
package com.ellelor.findme.login;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ListenerDispatcher {

    private List<ChangeListener> listeners = new ArrayList<>();
    private Handler handler;

    public ListenerDispatcher(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    private void notifyListeners() {
        // The loop walks a copy, so a listener that removes itself from inside onChanged does not
        // break the iteration.
        List<ChangeListener> temp = new ArrayList<>(listeners.size());
        temp.addAll(listeners);
        for (ChangeListener listener : temp) {
            listener.onChanged();
        }
    }

    public synchronized void dispatch() {
        handler.post(this::notifyListeners);
    }

    public synchronized void addListener(ChangeListener changeListener) {
        // A null listener is ignored, and so is one already in the list, so registering twice
        // still means one callback per dispatch.
        if (changeListener != null && !listeners.contains(changeListener)) {
            listeners.add(changeListener);
        }
    }

    public synchronized void removeListener(ChangeListener changeListener) {
        if (changeListener != null) {
            listeners.remove(changeListener);
        }
    }

    public interface ChangeListener {
        void onChanged();
    }
}
