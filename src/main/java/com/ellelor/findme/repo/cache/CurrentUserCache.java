/*
 * Holds the signed-in user's profile by combining a local database row with a network refresh.
 * load records the target id, broadcasts any stored row, then calls fetchUser. fetchUser skips ids
 * already in pendingIds and ignores responses whose id no longer matches userId. Each accepted
 * profile goes through updateUserInfo, which broadcasts the id through LoginSession and saves the
 * row on the data scheduler. reset and errors for the current id clear the held state and
 * broadcast, while preload and getUserInfo fill the field from the database.
 */
package com.ellelor.findme.repo.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class CurrentUserCache {

    /**
     * Set by load and cleared by reset. While it is true and a profile is held, further load calls
     * only re-broadcast instead of reloading.
     */
    private boolean loading = false;
    private UserInfo userInfo;
    private String userId;
    /**
     * Ids with a request in flight. Each is removed on success or on error, so the same id can be
     * fetched again later.
     */
    private List<String> pendingIds = new ArrayList<>();

    public static CurrentUserCache getInstance() {
        return Holder.instance;
    }

    private static Optional<UserInfo> findUser(String id) {
        return new Optional<>(DataProvider.getDatabase().userDao().findByUserId(id));
    }
    private static void saveToDb(UserInfo info) {
        DataProvider.getDatabase().userDao().insert(info);
    }
    private static UserInfo loadFromDb(String id) {
        return DataProvider.getDatabase().userDao().findByUserId(id);
    }

    /**
     * reset broadcasts with the id it is about to clear. The notifyListeners call that follows
     * runs after userId is null, so its list holds null.
     */
    private void resetOnError(String id) {
        reset();
        notifyListeners();
        pendingIds.remove(id);
    }

    @SuppressLint("CheckResult")
    private void saveInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        Observable.just(userInfo)
                .observeOn(DataProvider.getScheduler())
                .subscribe(CurrentUserCache::saveToDb, Functions.emptyConsumer());
    }

    @SuppressLint("CheckResult")
    private void fetchUser() {
        // Copied to a local so the callbacks compare against the id that was requested, not
        // whatever userId holds when the response arrives.
        final String id = userId;
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // 正在加载时不重复加载
        if (pendingIds.contains(id)) {
            return;
        }
        pendingIds.add(id);
        DataProvider.getService(UserApi.class)
                .getOwnInfo(id)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(user -> onFetched(id, user),
                        throwable -> onLoadError(id, throwable));
    }

    private void onFetched(String requestId, UserInfo fetched) {
        onUserLoaded(requestId, fetched);
    }

    private void onLoadError(String id, Throwable throwable) {
        // A failure for a user who is no longer current only releases its pending slot and keeps
        // the current profile.
        if (!TextUtils.equals(userId, id)) {
            pendingIds.remove(id);
            return;
        }
        resetOnError(id);
    }


    /**
     * 可能存在这种情况 在加载数据时 先改变userId请求了其余用户
     */
    private void onUserLoaded(final String requestId, final UserInfo fetched) {
        pendingIds.remove(requestId);
        if (!TextUtils.isEmpty(userId) && userId.equals(requestId)) {
            updateUserInfo (fetched);
        }
    }

    public void updateUserInfo(UserInfo info) {
        userInfo = info;
        // The broadcast carries userId, not any id read from info.
        List<String> ids = new ArrayList<>(1);
        ids.add(userId);
        LoginSession.notifyProfileChanged(ids);
        saveInfo(userInfo);
    }

    private void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @SuppressLint("CheckResult")
    public void load(String userId) {
        // Example: calling load("a") and then load("b") while a profile is held re-broadcasts and
        // re-saves that profile; the id "b" is ignored.
        if (loading && userInfo != null) {
            updateUserInfo(userInfo);
        } else {
            loading = true;
            this.userId = userId;
            // The lookup runs on the database looper. An absent row is filtered out, so nothing is
            // broadcast until the network answers.
            Observable.just(userId)
                    .map(CurrentUserCache::findUser)
                    .compose(RxUtils.looperTransformer(DataProvider.getDbLooper()))
                    .filter(Optional::isNotEmpty)
                    .map(Optional::get)
                    .subscribe(this::updateUserInfo, Functions.emptyConsumer());
            fetch();
        }
    }

    @SuppressLint("CheckResult")
    public void preload(String userId) {
        // Only fills an empty cache, and it goes through setUserInfo, so no listeners are
        // notified.
        if (userInfo != null) {
            return;
        }
        Observable.just(userId)
                .map(CurrentUserCache::loadFromDb)
                .compose(RxUtils.looperTransformer(DataProvider.getDbLooper()))
                .subscribe(CurrentUserCache.this::setUserInfo, Functions.emptyConsumer());
    }

    /**
     * 重新进行拉取profile数据
     */
    public void fetch() {
        fetchUser();
    }

    public UserInfo getUserInfo() {
        // This fallback reads the database synchronously on the calling thread. It takes the
        // account from AppSession when load has not set an id.
        if (userInfo == null) {
            if (TextUtils.isEmpty(userId)) {
                userId = AppSession.getCurrentAccount();
            }
            userInfo = DataProvider.getDatabase().userDao().findByUserId(userId);
        }
        return userInfo;
    }

    public void reset() {
        loading = false;
        userInfo = null;
        // Notifies after clearing the profile but before clearing userId, so listeners receive the
        // id that was just dropped.
        notifyListeners();
        userId = null;
    }

    private void notifyListeners() {

        List<String> changedUserIds = new ArrayList<>(1);
        changedUserIds.add(userId);
        LoginSession.notifyProfileChanged(changedUserIds);

    }

    static class Holder {
        static final CurrentUserCache instance = new CurrentUserCache();
    }

}
