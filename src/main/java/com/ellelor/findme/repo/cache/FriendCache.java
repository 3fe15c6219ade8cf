/*
 * Feeds the app's own user data into the NIM UI kit's friend cache and registers itself as the
 * kit's instance when the singleton is built. For the signed-in account, names and VIP levels come
 * from the session profile; for anyone else they come from UserCache, which may start a background
 * fetch. initForAccount resets per-account state when AppSession reports a new account. It then
 * subscribes to black list changes and seeds blackAccounts from the friend service. The kit's
 * friend and black list queries always get false.
 */
package com.ellelor.findme.repo.cache;

import android.text.TextUtils;

import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.database.enrty.BasicUser;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;

import java.util.ArrayList;
import java.util.List;

public class FriendCache extends FriendDataCache {

    private String currentAccount;
    private List<UserInfo> users = new ArrayList<>();
    private List<String> blackAccounts = new ArrayList<>();

    private Observer<BlackListChangedNotify> blackListObserver =
            this::onBlackListChanged;

    /**
     * Adds accounts without creating duplicates and removes dropped ones, keeping blackAccounts in
     * step with SDK notifications after the initial load.
     */
    private void onBlackListChanged(BlackListChangedNotify notify) {
        for (String account : notify.getAddedAccounts()) {
            if (!blackAccounts.contains(account)) {
                blackAccounts.add(account);
            }
        }
        for (String account : notify.getRemovedAccounts()) {
            blackAccounts.remove(account);
        }
    }

    private boolean isCurrentAccountChanged() {
        // An empty current account counts as unchanged, so initForAccount does nothing before
        // login.
        return !TextUtils.isEmpty(AppSession.getCurrentAccount())
                && !TextUtils.equals(AppSession.getCurrentAccount(), currentAccount);
    }

    public void initForAccount(String account) {
        if (!isCurrentAccountChanged()) {
            return;
        }
        // clear blanks currentAccount first. The argument then becomes the stored account that
        // later calls compare with AppSession.
        clear();
        currentAccount = account;

        // register black list changed observer
        NIMClient.getService(FriendServiceObserve.class)
                .observeBlackListChangedNotify(blackListObserver, true);

        // get all black list
        List<String> blackList = NIMClient.getService(FriendService.class)
                .getBlackList();
        // A null or empty result from getBlackList leaves blackAccounts empty.
        if (blackList != null && !blackList.isEmpty()) {
            blackAccounts.addAll(blackList);
        }
    }


    @Override
    public void clear() {
        currentAccount = "";
        users.clear();
        blackAccounts.clear();
    }

    @Override
    public boolean isMyFriend(String account) {
        return false;
    }

    @Override
    public boolean isInBlackList(String account) {
        return false;
    }

    @Override
    public String getAlias(String account) {
        // The service account gets a fixed alias here and VIP level 0 in getVip, before any
        // account comparison.
        if (NimUIKit.getSessionListener().isDDService(account)) {
            return "小U";
        }
        if (account.equals(AppSession.getCurrentAccount())) {
            UserInfo info = LoginSession.getCurrentUser();
            return info == null ? "" : info.getNickname();
        }

        // A cache miss returns an empty name and makes UserCache request the user, so a later call
        // can return the real nickname.
        BasicUser user = UserCache.getInstance().getUser(account);
        return user == null ? "" : user.getNickname();
    }

    @Override
    public int getVip(String account) {
        if (NimUIKit.getSessionListener().isDDService(account)) {
            return 0;
        }
        // Follows the same lookup order as getAlias; a missing profile or user gives level 0.
        if (account.equals(AppSession.getCurrentAccount())) {
            UserInfo info = LoginSession.getCurrentUser();
            return info == null ? 0 : info.getVipType();
        }

        BasicUser user = UserCache.getInstance().getUser(account);
        return user == null ? 0 : user.getVipType();
    }

    static class Holder {
        static final FriendCache instance = new FriendCache();
    }

    public static FriendCache getInstance() {

        return Holder.instance;
    }

    private FriendCache() {

        // Registers this object with the kit through setInstance as soon as the holder creates it.
        setInstance(this);
    }
}
