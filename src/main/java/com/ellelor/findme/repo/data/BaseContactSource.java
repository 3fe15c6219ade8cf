/*
 * Base type for contact loaders: subclasses return rows from loadContacts and set the loaded flag
 * that isLoaded reports.
 */
package com.ellelor.findme.repo.data;

import com.ellelor.findme.session.model.BaseContactItem;

import java.util.List;

public abstract class BaseContactSource {
    protected boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public abstract List<BaseContactItem> loadContacts();
}
