/*
 * A conversation-list row of type ContactItemTypes.FRIEND that carries one friend's account.
 */
package com.ellelor.findme.session.model;

public class FriendContactItem extends BaseContactItem {

    private String account;

    public FriendContactItem(String account) {
        super(ContactItemTypes.FRIEND);
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
