/*
 * A RECENT-type contact item that wraps one recent contact from the messaging SDK.
 */
package com.ellelor.findme.session.model;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public class RecentContactItem extends BaseContactItem {

    private RecentContact mRecentContact;

    /**
     * Leaves the contact null. RecentContactViewHolder.bindItem skips binding until
     * setRecentContact supplies a contact.
     */
    public RecentContactItem() {
        super(ContactItemTypes.RECENT);
    }

    public RecentContactItem(RecentContact contact) {
        super(ContactItemTypes.RECENT);
        this.mRecentContact = contact;
    }

    public RecentContact getRecentContact() {
        return this.mRecentContact;
    }

    public void setRecentContact(RecentContact recentContact) {
        this.mRecentContact = recentContact;
    }
}
