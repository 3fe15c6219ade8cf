/*
 * A contact list item that carries no data, tagged with the LABEL type.
 */
package com.ellelor.findme.session.model;

public class DividerItem extends BaseContactItem {

    public DividerItem() {
        super(ContactItemTypes.LABEL);
    }
}
