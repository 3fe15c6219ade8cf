// Stand-in for the NetEase NIM UIKit (not served here): names of users for titles, and the user-info observers.
package com.netease.nim.uikit.uinfo;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class UserInfoHelper {
    /** The name shown for the session: the user's display name (the stand-in has no teams). */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        return NimUserInfoCache.getInstance().getUserDisplayName(id);
    }

    public static void registerObserver(UserInfoObservable.UserInfoObserver observer, boolean register) {
        NimUIKit.getUserInfoObservable().registerObserver(observer, register);
    }
}
