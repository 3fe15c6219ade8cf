/*
 * Implements the NIM SDK friend service as one lazily created instance whose operations do
 * nothing. Every method that returns a future, a list or a Friend gives null, and every boolean
 * query gives false.
 */
package com.ellelor.findme.session;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.List;
import java.util.Map;

public class FriendServiceImpl implements FriendService {

    /**
     * Returns the single instance held by InstanceHolder; the JVM initializes that nested class
     * once, on this first call, so concurrent first callers still share one object.
     */
    public static final FriendServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public InvocationFuture<Void> ackAddFriendRequest(String s, boolean b) {
        return null;
    }

    @Override
    public InvocationFuture<Void> addFriend(AddFriendData addFriendData) {
        return null;
    }

    @Override
    public InvocationFuture<Void> addToBlackList(String s) {
        return null;
    }

    @Override
    public InvocationFuture<Void> deleteFriend(String s) {
        return null;
    }

    @Override
    public List<String> getBlackList() {
        return null;
    }

    @Override
    public List<String> getFriendAccounts() {
        return null;
    }

    @Override
    public Friend getFriendByAccount(String s) {
        return null;
    }

    @Override
    public List<Friend> getFriends() {
        return null;
    }

    @Override
    public List<String> getMuteList() {
        return null;
    }

    /**
     * The boolean queries all answer false, so a caller asking whether any account is blacklisted,
     * a friend or due a notification always gets no.
     */
    @Override
    public boolean isInBlackList(String s) {
        return false;
    }

    @Override
    public boolean isMyFriend(String s) {
        return false;
    }

    @Override
    public boolean isNeedMessageNotify(String s) {
        return false;
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String s) {
        return null;
    }

    @Override
    public InvocationFuture<Void> setMessageNotify(String s, boolean b) {
        return null;
    }

    @Override
    public InvocationFuture<Void> updateFriendFields(String s, Map<FriendFieldEnum, Object> map) {
        return null;
    }

    /**
     * A nested holder class keeps construction out of FriendServiceImpl's own class
     * initialization, deferring it until getInstance first touches INSTANCE.
     */
    static class InstanceHolder {

        static final FriendServiceImpl INSTANCE = new FriendServiceImpl();
    }
}
