// Stand-in for the NetEase NIM UIKit (not served here): the app's source of its friends' names, given to NimUIKit.init.
package com.netease.nim.uikit.contact;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

public interface ContactProvider {
    List<UserInfo> getUserInfoOfMyFriends();

    String getUserDisplayName(String account);

    int getMyFriendsCount();
}
