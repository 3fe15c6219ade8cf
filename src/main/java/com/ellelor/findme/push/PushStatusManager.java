package com.ellelor.findme.push;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ellelor.findme.repo.AppSession;
import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its observers when a phone call of this device rings or goes off hook, with the
 * TelephonyManager call state, so that a running AV chat can close. The phone state is listened to
 * only while someone observes; call observe on the main thread.
 */
public class PushStatusManager {

    private static PushStatusManager instance;

    private final List<Observer<Integer>> observers = new ArrayList<>();

    private PhoneStateListener phoneStateListener;

    public static synchronized PushStatusManager getInstance() {
        if (instance == null) {
            instance = new PushStatusManager();
        }
        return instance;
    }

    public void observe(Observer<Integer> observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }

        TelephonyManager manager = (TelephonyManager) AppSession.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (!observers.isEmpty() && phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    if (state != TelephonyManager.CALL_STATE_IDLE) {
                        notifyObservers(state);
                    }
                }
            };
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else if (observers.isEmpty() && phoneStateListener != null) {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    private void notifyObservers(int state) {
        for (Observer<Integer> observer : new ArrayList<>(observers)) {
            observer.onEvent(state);
        }
    }
}
