/*
 * Item kind tags that select each row's layout and click action.
 */
package com.ellelor.findme.session.model;

public interface ContactItemTypes {
    int FUNC = 0;
    int FRIEND = 1;
    int LABEL = 2;
    int RECENT = 3;
}
