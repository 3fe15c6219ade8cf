// Stand-in for the NetEase NIM UIKit (not served here): friend data, read from the FriendService given to NimUIKit.init; the app may set its own subclass.
package com.netease.nim.uikit.cache;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;

public class FriendDataCache {
    private static FriendDataCache instance;

    public static synchronized FriendDataCache getInstance() {
        if (instance == null) {
            instance = new FriendDataCache();
        }
        return instance;
    }

    public static synchronized void setInstance(FriendDataCache cache) {
        instance = cache;
    }

    public void clear() {
    }

    public boolean isMyFriend(String account) {
        FriendService service = NimUIKit.getFriendService();
        return service != null && service.isMyFriend(account);
    }

    public boolean isInBlackList(String account) {
        FriendService service = NimUIKit.getFriendService();
        return service != null && service.isInBlackList(account);
    }

    /** The friend's alias, or null. */
    public String getAlias(String account) {
        FriendService service = NimUIKit.getFriendService();
        Friend friend = service == null ? null : service.getFriendByAccount(account);
        return friend == null ? null : friend.getAlias();
    }

    /** The VIP level; the IM side knows none. */
    public int getVip(String account) {
        return 0;
    }
}
