package com.ellelor.findme.session.model;

/**
 * One row of the conversation list. The type is a ContactItemTypes value and picks the row's view.
 */
public class BaseContactItem {

    private int type;

    public BaseContactItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
