/*
 * Tracks whether the app is in the foreground by counting activity lifecycle events, and is
 * registered once by the application. Resume and pause counts answer isAppForeground. A separate
 * start/stop count detects a return from the background and notifies registered listeners. A flag
 * follows whether the small-video recording screen is resumed, and shouldShowOverlay combines it
 * with the foreground state and a slow-sync flag.
 */
package com.ellelor.findme;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onForeground();
    }

    private static ForegroundTracker instance;

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static ForegroundTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundTracker();
        }

        return instance;
    }

    private List<ForegroundListener> listeners = new ArrayList<>();

    private boolean inBackground;

    private static boolean recordingSmallVideo;
    private int visibleCount;
    private int createdCount;
    private static int resumedCount;
    private static int pausedCount;
    private static int startedCount;
    private static int stoppedCount;

    private void updateRecordingState(Activity activity, boolean recording) {
        // Matches by simple class name, so any activity class named SmallVideoRecordActivity sets
        // the flag.
        if (TextUtils.equals(activity.getClass().getSimpleName(), "SmallVideoRecordActivity")) {
            recordingSmallVideo = recording;
        }
    }

    public static boolean isAppForeground() {
        // True while resumes outnumber pauses, for example after three resumes and two pauses.
        return resumedCount > pausedCount;
    }

    public static boolean shouldShowOverlay() {
        return ForegroundTracker.isAppForeground() && AppSession.isSlowSync()
                && !recordingSmallVideo;
    }

    public void updateListener(ForegroundListener listener, boolean attach) {
        if (attach) {
            // Attaching the same listener twice keeps a single entry.
            if (!listeners.contains(listener))
                listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    public void onAppBackgrounded() {
        visibleCount--;
        if (visibleCount == 0) {
            inBackground = true;
        }
    }

    public void onAppForegrounded() {
        visibleCount++;
        // Listeners fire only after the visible count has dropped to zero, so the first start
        // after launch does not notify. A start gives 1; a stop gives 0 and sets inBackground; the
        // next start gives 1 and fires the listeners.
        if (inBackground) {
            LogUtils.logInfo("application to foreground");

            for (ForegroundListener listener : listeners) {
                listener.onForeground();
            }
            inBackground = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        // When the last activity is destroyed, the pending background state is cleared, so
        // reopening the app from scratch does not fire listeners.
        if (createdCount == 0) {
            inBackground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        updateRecordingState(activity, false);
        pausedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        updateRecordingState(activity, true);
        resumedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        onAppForegrounded();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        onAppBackgrounded();
    }
}
