/*
 * Runs the countdown on the view's own message queue. start posts a tick one second out, and each
 * tick reposts itself until the number reaches 0. The listener hears each number after the first,
 * then the finish. cancel removes the pending tick, so no callback follows it.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A large number counting down once a second. It is shown while it runs and hidden when it
 * finishes or is cancelled.
 */
public class CountDownView extends AppCompatTextView {
    private CountDownListener listener;
    private int remaining;
    private boolean running;
    private final Runnable tick = this::onTick;

    public interface CountDownListener {
        void onCountDownTick(int remaining);

        void onCountDownFinish();
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(72);
    }

    public void setCountDownStatusListener(CountDownListener listener) {
        this.listener = listener;
    }

    /** Shows seconds, then counts down to 0 and tells the listener it finished. */
    public void start(int seconds) {
        // Removing any pending tick first means start can be called again in the middle of a count
        // without two ticks running at once.
        removeCallbacks(tick);
        remaining = seconds;
        running = true;
        setText(String.valueOf(remaining));
        setVisibility(View.VISIBLE);
        postDelayed(tick, 1000);
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        removeCallbacks(tick);
        running = false;
        setVisibility(View.GONE);
    }

    private void onTick() {
        remaining--;
        // From start(3), the listener gets 2, then 1, then the finish about three seconds in.
        // start(0) or a negative value finishes on the first tick.
        if (remaining > 0) {
            setText(String.valueOf(remaining));
            if (listener != null) listener.onCountDownTick(remaining);
            postDelayed(tick, 1000);
        } else {
            running = false;
            setVisibility(View.GONE);
            if (listener != null) listener.onCountDownFinish();
        }
    }
}
