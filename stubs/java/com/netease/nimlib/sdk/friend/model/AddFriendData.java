// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.friend.model;

/** A request to add the account as a friend (the stand-in adds directly, with no verification). */
public class AddFriendData {
    private final String account;

    public AddFriendData(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
