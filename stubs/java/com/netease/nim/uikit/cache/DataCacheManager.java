// Stand-in for the NetEase NIM UIKit (not served here): fills the user cache after login, off the main thread.
package com.netease.nim.uikit.cache;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.friend.FriendService;

public class DataCacheManager {
    public static void buildDataCacheAsync() {
        new Thread(() -> {
            FriendService service = NimUIKit.getFriendService();
            NimUserInfoCache.getInstance().buildCache(service == null ? null : service.getFriendAccounts());
        }, "DataCacheManager").start();
    }
}
