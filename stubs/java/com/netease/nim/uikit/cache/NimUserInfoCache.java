// Stand-in for the NetEase NIM UIKit (not served here): users' names and avatars, cached from the UserService given to NimUIKit.init.
package com.netease.nim.uikit.cache;

import android.text.TextUtils;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NimUserInfoCache {
    private static final NimUserInfoCache INSTANCE = new NimUserInfoCache();

    private final Map<String, NimUserInfo> users = new ConcurrentHashMap<>();

    /** Keeps updated users and tells the UIKit's user-info observers. */
    private final Observer<List<NimUserInfo>> updateObserver = list -> {
        List<String> accounts = new ArrayList<>();
        for (NimUserInfo user : list) {
            users.put(user.getAccount(), user);
            accounts.add(user.getAccount());
        }
        NimUIKit.notifyUserInfoChanged(accounts);
    };

    public static NimUserInfoCache getInstance() {
        return INSTANCE;
    }

    /** Follows the updates of the UserServiceObserve given to NimUIKit.init. */
    public void registerObservers(boolean register) {
        if (NimUIKit.getUserServiceObserve() != null) {
            NimUIKit.getUserServiceObserve().observeUserInfoUpdate(updateObserver, register);
        }
    }

    /** Loads the friends' users into the cache. */
    void buildCache(List<String> accounts) {
        UserService service = NimUIKit.getUserService();
        if (service == null || accounts == null) {
            return;
        }
        for (NimUserInfo user : service.getUserInfoList(accounts)) {
            users.put(user.getAccount(), user);
        }
    }

    /** The cached user, else the one the UserService holds, else null. */
    public NimUserInfo getUserInfo(String account) {
        if (account == null) {
            return null;
        }
        NimUserInfo user = users.get(account);
        UserService service = NimUIKit.getUserService();
        if (user == null && service != null) {
            user = service.getUserInfo(account);
            if (user != null) {
                users.put(account, user);
            }
        }
        return user;
    }

    /** Fetches the user; the callback, if any, gets it, or onFailed(404) when nobody has that account. */
    public void getUserInfoFromRemote(String account, RequestCallback<NimUserInfo> callback) {
        UserService service = NimUIKit.getUserService();
        if (service == null || account == null) {
            if (callback != null) {
                callback.onFailed(404);
            }
            return;
        }
        service.fetchUserInfo(Collections.singletonList(account)).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> list) {
                NimUserInfo user = list == null || list.isEmpty() ? null : list.get(0);
                if (user != null) {
                    users.put(account, user);
                }
                if (callback == null) {
                    return;
                }
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(404);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }

    /** The friend alias of the account (FriendDataCache), or null. */
    public String getAlias(String account) {
        return FriendDataCache.getInstance().getAlias(account);
    }

    /** The alias, else the user's name, else the account. */
    public String getUserDisplayName(String account) {
        String alias = getAlias(account);
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        NimUserInfo user = getUserInfo(account);
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : account;
    }
}
