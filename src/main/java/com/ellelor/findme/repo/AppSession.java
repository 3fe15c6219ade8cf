/*
 * Process-wide static session state: the application context, the current account, a device id and
 * a sync delay. Changing the account notifies LoginListenerHub, and loadSession fills the caches
 * for that account. onAppExit clears the account and caches, then wipes the local tables on the
 * database thread.
 */
package com.ellelor.findme.repo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.ellelor.findme.login.LoginListenerHub;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.cache.BillCache;
import com.ellelor.findme.repo.cache.CurrentUserCache;
import com.ellelor.findme.repo.cache.FriendCache;
import com.ellelor.findme.repo.cache.UserCache;
import com.ellelor.findme.repo.prefs.PrefsStore;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

public class AppSession {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private static long syncDelay;

    public static void setSyncDelay(long syncDelay) {
        AppSession.syncDelay = syncDelay;
    }

    public static void init(Context appContext) {
        // Storing the application context rather than the caller's keeps this static field from
        // holding an Activity; getAppContext returns null until init runs.
        AppSession.appContext = appContext.getApplicationContext();
    }

    /**
     * The Integer argument is ignored; it only lets the method serve as the consumer of
     * Observable.just(0) in onAppExit.
     */
    private static void resetAllRepos(Integer result) {
        DataProvider.getDatabase().userDao().deleteAll();
        DataProvider.getDatabase().basicUserDao().deleteAll();
        DataProvider.getDatabase().reportDao().deleteAll();
        DataProvider.getDatabase().recordDao().deleteAll();
        DataProvider.getDatabase().reminderDao().deleteAll();
        DataProvider.getDatabase().matchItemDao().deleteAll();
    }

    private static String currentAccount;

    public static void setCurrentAccount(String currentAccount) {
        // TextUtils.equals treats two nulls as equal, so listeners are dispatched only when the
        // account actually changes, including to or from null.
        if (TextUtils.equals(AppSession.currentAccount, currentAccount)) {
            return;
        }
        AppSession.currentAccount = currentAccount;
        LoginListenerHub.dispatch();
    }

    public static String getCurrentAccount() {
        return currentAccount;
    }

    public static boolean isCurrentAccount(String account) {
        return !TextUtils.isEmpty(account) && TextUtils.equals(currentAccount, account);
    }

    /**
     * Does nothing when no account is set; otherwise it refreshes the device id from stored
     * authorization before the caches load.
     */
    public static void loadSession() {
        if (TextUtils.isEmpty(currentAccount)) {
            return;
        }
        setDeviceId(PrefsStore.getAuthorization());
        CurrentUserCache.getInstance().load(currentAccount);
        UserCache.getInstance().ensureLoaded();

        FriendCache.getInstance().initForAccount(currentAccount);
        BillCache.getInstance().updateBill(new Optional<>(null));
    }

    private static String deviceId;

    public static void setDeviceId(String deviceId) {
        AppSession.deviceId = deviceId;
    }

    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PrefsStore.getAuthorization();
        }
        return deviceId;
    }

    /**
     * Reads the deviceId field directly, without the fallback in getDeviceId, so it stays false
     * until something has set or fetched the device id.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(currentAccount) && !TextUtils.isEmpty(deviceId);
    }

    @SuppressLint("CheckResult")
    public static void onAppExit() {
        setCurrentAccount(null);
        CurrentUserCache.getInstance().reset();
        UserCache.getInstance().reset();
        // 在数据库线程上清空本地数据
        Observable.just(0).observeOn(DataProvider.getScheduler())
                .subscribe(AppSession::resetAllRepos, Functions.emptyConsumer());
    }

    /**
     * Strict comparison: a delay of 2500 is not slow, but 2501 is.
     */
    public static boolean isSlowSync() {
        return syncDelay > 2500;
    }
}
