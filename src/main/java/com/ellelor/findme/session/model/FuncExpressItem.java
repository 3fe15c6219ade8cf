/*
 * An EXPRESS function item that holds the unread and unreply counts shown on its row.
 */
package com.ellelor.findme.session.model;

public class FuncExpressItem extends FuncContactItem {
    private int unread;
    private int unreply;

    public FuncExpressItem() {
        super(FuncTypes.EXPRESS);
    }

    /**
     * Copies only the two counts and leaves this item's func type as it is.
     */
    public void copy(FuncExpressItem data) {
        this.unread = data.unread;
        this.unreply = data.unreply;
    }

    public int getUnread() {
        return unread;
    }

    public int getUnreply() {
        return unreply;
    }

    public void setUnread(int i) {
        this.unread = i;
    }

    public void setUnreply(int i) {
        this.unreply = i;
    }
}
