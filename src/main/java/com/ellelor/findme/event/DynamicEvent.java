/*
 * Mutable message that pairs an int type with a DynamicItem; the two constants give the type
 * values 0 and 1.
 */
package com.ellelor.findme.event;

import com.ellelor.findme.model.DynamicItem;

public class DynamicEvent {

    public static final int DYNAMIC_REFRESH = 0;
    public static final int DYNAMIC_DELETE = 1;

    private int type;
    private DynamicItem item;

    /**
     * Neither argument is checked, so any int and a null item are accepted and stored as given.
     */
    public DynamicEvent(int type, DynamicItem item) {
        this.type = type;
        this.item = item;
    }

    public DynamicItem getItem() {
        return item;
    }

    public int getType() {
        return type;
    }

    public void setItem(DynamicItem item) {
        this.item = item;
    }

    public void setType(int type) {
        this.type = type;
    }
}
