/*
 * Keeps basic profiles of other users in a concurrent map, backed by a database table and
 * refreshed from the misc service. getUser answers from memory and starts a request on a miss.
 * requestedIds tracks ids in flight so a repeated miss does not resend them. Successful responses
 * go through cacheUsers, which updates the map, writes rows on the data scheduler and tells the
 * NIM UI kit which users changed. ensureLoaded seeds the map once from the database and then asks
 * the network for every stored user.
 */
package com.ellelor.findme.repo.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.MiscApi;
import com.ellelor.findme.repo.database.enrty.BasicUser;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.NimUIKit;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserCache {

    /**
     * Guards ensureLoaded. reset clears it along with the map but leaves requestedIds as it is.
     */
    private boolean loaded = false;
    private Map<String, BasicUser> userMap = new ConcurrentHashMap<>();
    private List<String> requestedIds = new ArrayList<>();


    public static UserCache getInstance() {
        return Holder.instance;
    }

    private void onFetched(List<String> ids, List<BasicUser> users) {
        onRequestSuccess(users, ids);
    }

    /**
     * requestedIds is released whether or not users came back, so a missing user can be requested
     * again.
     */
    private void onRequestSuccess(List<BasicUser> users, List<String> ids) {
        if (users != null && !users.isEmpty()) {
            cacheUsers(users);
        }
        removeRequested(ids);
    }

    private void onRequestError(List<String> ids, Throwable throwable) {
        removeRequested(ids);
    }

    @SuppressLint("CheckResult")
    private void cacheUsers(List<BasicUser> users) {

        // Users with a null id are left out of the map but still listed in the change notification
        // below.
        for (BasicUser user : users) {
            if (user.getUserId() != null) {
                userMap.put(user.getUserId(), user);
            }
        }
        // The database write runs on the data scheduler. Entries with empty ids are dropped, and
        // an empty batch is not written.
        Observable.just(users)
                .observeOn(DataProvider.getScheduler())
                .flatMap(Observable::fromIterable)
                .filter(UserCache::hasUserId)
                .toList()
                .filter(UserCache::hasItems)
                .subscribe(UserCache::saveToDatabase, Functions.emptyConsumer());
        List<String> ids = extractIds(users);
        if (ids != null && !ids.isEmpty()) {
            NimUIKit.notifyUserInfoChanged(ids);
        }
    }

    private static boolean hasUserId(BasicUser user) {
        return !TextUtils.isEmpty(user.getUserId());
    }

    private List<String> extractIds(List<BasicUser> users) {
        if (users == null || users.isEmpty()) {
            return null;
        }
        List<String> ids = new ArrayList<>(users.size());
        for (BasicUser user : users) {
            ids.add(user.getUserId());
        }
        return ids;
    }

    /**
     * Removes at most one element: the first id in list that also appears in contain. Example:
     * list [a, b] with only a already requested becomes [b]; with both requested it also becomes
     * [b].
     */
    private void removeFirstContained(List<String> list, List<String> contain) {

        for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
            String requestedId = iterator.next();
            if (contain.contains(requestedId)) {
                iterator.remove();
                break;
            }
        }
    }

    @SuppressLint("CheckResult")
    private void requestUsers(List<String> ids) {
        // Needs a non-empty list, which fetchMissing checks before calling. For example, [a, b, c]
        // is sent as "a,b,c".
        StringBuilder builder = new StringBuilder(ids.get(0));
        for (int i = 1; i < ids.size(); i++) {
            builder.append(",").append(ids.get(i));
        }
        // ids is the same list object added to requestedIds, so the callbacks release exactly the
        // ids that were sent.
        DataProvider.getService(MiscApi.class)
                .getUsersByIds(builder.toString())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(users -> onFetched(ids, users), throwable -> onRequestError(ids, throwable));

    }

    private void removeRequested(List<String> ids) {
        // ArrayList.remove drops one occurrence per call, so an id added twice needs two releases.
        for (String id : ids) {
            requestedIds.remove(id);
        }
    }

    private static void saveToDatabase(List<BasicUser> users) {
        DataProvider.getDatabase().basicUserDao().insert(users);
    }

    private void fetchMissing(List<String> ids) {

        removeFirstContained(ids, requestedIds);
        // Sends a request only when ids remain after the in-flight check.
        if (!ids.isEmpty()) {
            requestedIds.addAll(ids);
            requestUsers(ids);
        }
    }

    private static boolean hasItems(List<?> list) {
        return !list.isEmpty();
    }

    public BasicUser getUser(String id) {
        BasicUser user = userMap.get(id);
        // A miss returns null immediately. Callers see the user on a later call, once the request
        // has filled the map.
        if (user == null && !TextUtils.isEmpty(id)) {
            // Cache未命中
            List<String> ids = new ArrayList<>(1);
            ids.add(id);
            fetchMissing(ids);
        }
        return user;
    }

    public void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Reads the whole table synchronously on the calling thread.
        List<BasicUser> users = DataProvider.getDatabase().basicUserDao().getAll();
        if (users != null && !users.isEmpty()) {
            cacheUsers(users);
            // Every stored id is requested again so the cached rows get refreshed.
            fetchMissing(extractIds(users));
        }

     }

     public void reset() {
        loaded = false;
        userMap.clear();
     }

    static class Holder {
        static final UserCache instance = new UserCache();
    }

}
