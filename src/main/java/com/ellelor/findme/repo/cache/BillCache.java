/*
 * Keeps the current user's bill in memory and offers two ways to fill it from the billing service.
 * fetchBill always sends a request and reports the outcome through a callback. observeBill returns
 * the held bill first and only sends a request when that value does not pass the isPresent filter.
 * Both paths store their result in the shared bill field, which getBill returns without any I/O.
 */
package com.ellelor.findme.repo.cache;

import android.annotation.SuppressLint;

import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.BillInfo;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.BillingApi;
import com.ellelor.findme.util.RxUtils;

import io.reactivex.Observable;

public class BillCache {

    public interface BillCallback {

        void onSuccess(BillInfo info);

        void onFailure();
    }

    private BillInfo bill;

    public static BillCache getInstance() {
        return Holder.instance;
    }

    /**
     * Runs on the main thread because of ioToMainTransformer. The cached bill is overwritten
     * before the callback fires, so getBill inside onSuccess already returns the new value.
     */
    private void onBillLoaded(BillCallback callback, Optional<BillInfo> result) {
        bill = result.get();
        if (callback != null) {
            callback.onSuccess(bill);
        }
    }

    /**
     * The throwable is dropped, so callers only learn that the request failed.
     */
    private static void onBillError(BillCallback callback, Throwable throwable) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    private static boolean isPresent(Optional<BillInfo> info) {
        return info.isNotEmpty();
    }

    private Observable<Optional<BillInfo>> localBill() {
        return Observable.just(new Optional<>(bill));
    }

    private Observable<Optional<BillInfo>> remoteBill() {
        // Request errors become an empty Optional instead of an error signal, so the filter in
        // observeBill drops it and the stream completes without a value instead of failing.
        return DataProvider.getService(BillingApi.class)
                .getBillInfo(LoginSession.getCurrentUser().getUserId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .onErrorReturn(BillCache::emptyOnError);
    }

    private static Optional<BillInfo> emptyOnError(Throwable throwable) {
        return new Optional<>(null);
    }

    @SuppressLint("CheckResult")
    public void fetchBill(BillCallback callback) {
        DataProvider.getService(BillingApi.class)
                .getBillInfo(AppSession.getCurrentAccount())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(result -> onBillLoaded(callback, result), throwable -> onBillError(callback, throwable));
    }

    public Observable<BillInfo> observeBill() {
        // concat subscribes to the remote source only after the local one completes, and
        // firstElement disposes after the first item that passes the filter. A held bill that
        // passes isPresent therefore means no network call.
        return Observable.concat(localBill(), remoteBill())
                .filter(BillCache::isPresent)
                .firstElement()
                .toObservable()
                .map(this::updateBill);
    }

    /**
     * Public, so outside code can also replace the cached bill; it returns the value that was
     * stored.
     */
    public BillInfo updateBill(Optional<BillInfo> info) {
        bill = info.get();
        return bill;
    }

    public BillInfo getBill() {
        return bill;
    }

    static class Holder {
        static final BillCache instance = new BillCache();
    }
}
