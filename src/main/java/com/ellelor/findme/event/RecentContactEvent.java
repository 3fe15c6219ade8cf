/*
 * Mutable message that pairs an int type, 0 for refresh or 1 for delete by the constants, with a
 * RecentContactItem.
 */
package com.ellelor.findme.event;

import com.ellelor.findme.session.model.RecentContactItem;

public class RecentContactEvent {
    public static final int EVENT_REFRESH = 0;
    public static final int EVENT_DELETE = 1;

    private int type;
    private RecentContactItem recentContactItem;

    /**
     * Nothing ties type to those two constants, and a null item is accepted and later returned as
     * is by the getter.
     */
    public RecentContactEvent(int type, RecentContactItem recentContactItem) {
        this.type = type;
        this.recentContactItem = recentContactItem;
    }

    public RecentContactItem getRecentContactItem() {
        return recentContactItem;
    }

    public int getType() {
        return type;
    }

    public void setRecentContactItem(RecentContactItem recentContactItem) {
        this.recentContactItem = recentContactItem;
    }

    public void setType(int type) {
        this.type = type;
    }
}
