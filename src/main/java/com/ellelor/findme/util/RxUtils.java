/*
 * Supplies ObservableTransformers that set threads and unwrap server Result envelopes.
 * resultTransformer and optionalTransformer flatMap each Result into its payload or an
 * ApiException, then pass every error, network or envelope, through handleKickOut. handleKickOut
 * opens the login screen on status 401 and lets the error continue downstream. These two set no
 * threads, so callers pair them with ioToMainTransformer or looperTransformer.
 */
package com.ellelor.findme.util;

import android.os.Looper;

import com.ellelor.findme.model.KickOutInfo;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.ui.activity.LoginListActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class RxUtils {

    /**
     * State 200 with data emits the data once. State 200 with null data completes without
     * emitting, so onNext never runs. Any other state fails with an ApiException that carries the
     * state, message and data.
     */
    public static <T> Observable checkResult(final Result<T> result) {
        if (result.state() == 200) {
            if (result.data() == null) {
                return Observable.empty();
            } else {
                return Observable.just(result.data());
            }
        } else {
            return Observable.error( new ApiException(result.state(), result.message(), result.data()));
        }
    }

    /**
     * Upstream work subscribes on the given Looper's thread, and results are delivered on the main
     * thread.
     */
    private static ObservableSource subscribeOnLooper(Looper looper, Observable api) {
        return api.subscribeOn(AndroidSchedulers.from(looper))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * doOnError sits after flatMap, so it sees upstream errors and the ApiException built by
     * unwrapOptional.
     */
    private static ObservableSource handleErrors(Observable api) {
        return api
                .flatMap((Function<Result, ObservableSource>) RxUtils::unwrapOptional)
                .doOnError((Consumer<Throwable>) RxUtils::handleKickOut);
    }

    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return api -> RxUtils.ioToMainSchedule(api);
    }

    public static <T> ObservableTransformer<T, T> looperTransformer(Looper looper) {
        return api -> subscribeOnLooper(looper, api);
    }

    // 401 时跳转登录页
    private static void handleKickOut(Throwable t) {
        // A 401 from HTTP and a 401 in the envelope lead to the same login start. Other codes pass
        // through untouched.
        if (t instanceof HttpException) {
            int code = ((HttpException) t).code();
            switch (code) {
                case 401:
                    LoginListActivity.start(AppSession.getAppContext(),new KickOutInfo());
                    break;
            }
        }else if (t instanceof ApiException){
            int code = ((ApiException) t).getState();
            switch (code) {
                case 401:
                    LoginListActivity.start(AppSession.getAppContext(), new KickOutInfo());
                    break;
            }
        }
    }

    /**
     * Unlike checkResult, 204 also counts as success, and the emitted item is result.optional()
     * rather than the raw data.
     */
    public static <T> Observable unwrapOptional(final Result<T> result) {
        if (result.state() == 200 || result.state() == 204) {
            return Observable.just(result.optional());
        } else {
            return Observable.error(new ApiException(result.state(), result.message(), result.data()));
        }
    }

    /**
     * The same ordering holds here: ApiException from checkResult reaches handleKickOut.
     */
    private static ObservableSource checkResultErrors(Observable api) {
        return api
                .flatMap((Function<Result, ObservableSource>) RxUtils::checkResult)
                .doOnError((Consumer<Throwable>) RxUtils::handleKickOut);
    }

    public static <T> ObservableTransformer<Result<T>, T> resultTransformer() {
        return api -> checkResultErrors(api);
    }

    /**
     * Upstream work runs on the IO scheduler, and downstream observes on the main thread.
     */
    private static ObservableSource ioToMainSchedule(Observable api) {
        return api.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<Result<T>, Optional<T>> optionalTransformer() {
        return api -> handleErrors(api);
    }


}
