// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions) under the obfuscated
// name the app calls: a(permission) isGranted, c(permissions...) request (one Boolean: all
// granted), d(permissions...) requestEach (one Boolean per permission). Granted state is the
// Activity's real one (ContextCompat.checkSelfPermission). Permissions not yet granted are asked
// for with the Activity's real permission request; the answer is read when the Activity resumes
// after the system dialog has paused it, and is emitted then (the stream completes empty if the
// Activity is destroyed first).
package com.e.a;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class b {
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    public boolean a(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> c(String... permissions) {
        return d(permissions).buffer(Math.max(1, permissions.length)).map(granted -> !granted.contains(false));
    }

    public Observable<Boolean> d(String... permissions) {
        return Observable.create(emitter -> {
            boolean all = true;
            for (String permission : permissions) {
                all &= a(permission);
            }
            if (all) {
                emit(emitter, permissions);
                return;
            }
            Application app = activity.getApplication();
            Application.ActivityLifecycleCallbacks callbacks = new LifecycleAdapter() {
                private boolean paused;

                @Override
                public void onActivityPaused(Activity any) {
                    paused |= any == activity;
                }

                @Override
                public void onActivityResumed(Activity resumed) {
                    // The system dialog pauses the Activity; the answer is in once it resumes.
                    if (resumed == activity && paused) {
                        app.unregisterActivityLifecycleCallbacks(this);
                        emit(emitter, permissions);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    if (destroyed == activity) {
                        app.unregisterActivityLifecycleCallbacks(this);
                        emitter.onComplete();
                    }
                }
            };
            app.registerActivityLifecycleCallbacks(callbacks);
            emitter.setCancellable(() -> app.unregisterActivityLifecycleCallbacks(callbacks));
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        });
    }

    private void emit(ObservableEmitter<Boolean> emitter, String[] permissions) {
        for (String permission : permissions) {
            emitter.onNext(a(permission));
        }
        emitter.onComplete();
    }

    private abstract static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
