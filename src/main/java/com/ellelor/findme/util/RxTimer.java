/*
 * Runs main-thread countdowns and one-shot delays with RxJava, and keeps the subscription of the
 * timer started last in one static field, which cancelTimer disposes. Both start methods store
 * their Disposable in onSubscribe, so a later start overwrites the handle and an earlier timer
 * runs on until it ends. Disposing emits no terminal event, so CancelListener is not called on
 * cancel.
 */
package com.ellelor.findme.util;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * @see #cancelTimer
 */
public class RxTimer {

    private static Disposable disposable;

    public static void cancelTimer(){
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 倒计时定时器
     * @see #cancelTimer 取消计时器
     */
    public static void startCountdown(final int count, final long period, final TickListener listener,
                                      final CancelListener cancelListener) {
        // The first tick comes after one period, not at once, and the stream stops after count
        // ticks. With count 0, take completes at once and only CancelListener runs.
        Observable.interval(period, TimeUnit.MILLISECONDS)
                .take(count)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override public void onNext(@NonNull Long aLong) {
                        if (listener != null) {
                            // interval emits 0, 1, 2…, so count − aLong counts down: a count of 3
                            // delivers 3, 2, 1 and never 0.
                            listener.doNext(count - aLong);
                        }
                    }

                    @Override public void onError(@NonNull Throwable e) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }

                    @Override public void onComplete() {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                });
    }

    /**
     * 延时任务
     */
    public static void startDelay(final long millis, final TickListener listener){
        // timer emits a single 0 after millis, so doNext always receives 0 here.
        Observable.timer(millis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Long>() {
                    private Disposable self;

                    @Override
                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable disposable1) {
                        self = disposable1;
                        disposable = disposable1;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (listener != null){
                            listener.doNext(aLong);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        cancelTimer();
                    }

                    @Override
                    public void onComplete() {
                        // This only acts while the shared handle is still this subscription, so
                        // finishing this delay never disposes a timer started after it.
                        if (disposable == self) {
                            cancelTimer();
                        }
                    }
                });
    }




    /**
     * Receives the remaining count from startCountdown, or 0 from startDelay.
     */
    public interface TickListener {

        void doNext(long number);
    }

    public interface CancelListener {

        void onCancel();
    }
}
