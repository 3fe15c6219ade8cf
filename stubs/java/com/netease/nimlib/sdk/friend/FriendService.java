// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.List;
import java.util.Map;

/** Friends, blacklist and mute list of the logged-in account. */
public interface FriendService {
    InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree);

    InvocationFuture<Void> addFriend(AddFriendData data);

    InvocationFuture<Void> addToBlackList(String account);

    InvocationFuture<Void> deleteFriend(String account);

    List<String> getBlackList();

    List<String> getFriendAccounts();

    Friend getFriendByAccount(String account);

    List<Friend> getFriends();

    List<String> getMuteList();

    boolean isInBlackList(String account);

    boolean isMyFriend(String account);

    boolean isNeedMessageNotify(String account);

    InvocationFuture<Void> removeFromBlackList(String account);

    InvocationFuture<Void> setMessageNotify(String account, boolean notify);

    InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields);
}
