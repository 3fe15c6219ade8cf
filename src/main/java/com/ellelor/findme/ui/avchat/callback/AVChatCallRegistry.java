package com.ellelor.findme.ui.avchat.callback;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Times out unanswered calls. Incoming and outgoing calls have a timer each: it starts when the
 * first observer of its direction registers and stops when the last one leaves. When it fires,
 * that direction's observers get the timeout in seconds.
 */
public class AVChatCallRegistry {
    private static final int OUTGOING_TIMEOUT_SECONDS = 45;
    private static final int INCOMING_TIMEOUT_SECONDS = 55;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Timer outgoing = new Timer(OUTGOING_TIMEOUT_SECONDS);
    private final Timer incoming = new Timer(INCOMING_TIMEOUT_SECONDS);

    public static AVChatCallRegistry getInstance() {
        return Holder.instance;
    }

    public void observeTimeout(Observer<Integer> observer, boolean register, boolean incoming) {
        Timer timer = incoming ? this.incoming : outgoing;
        if (register) {
            if (!timer.observers.contains(observer)) {
                timer.observers.add(observer);
            }
            if (!timer.running) {
                timer.running = true;
                handler.postDelayed(timer, timer.seconds * 1000L);
            }
        } else {
            timer.observers.remove(observer);
            if (timer.observers.isEmpty()) {
                timer.running = false;
                handler.removeCallbacks(timer);
            }
        }
    }

    private static class Timer implements Runnable {
        final int seconds;
        final List<Observer<Integer>> observers = new ArrayList<>();
        boolean running;

        Timer(int seconds) {
            this.seconds = seconds;
        }

        @Override
        public void run() {
            running = false;
            for (Observer<Integer> observer : new ArrayList<>(observers)) {
                observer.onEvent(seconds);
            }
        }
    }

    static class Holder {
        static final AVChatCallRegistry instance = new AVChatCallRegistry();
    }
}
