package com.ellelor.findme.model;

import java.io.Serializable;

/**
 * One option of a list (university, company, income, interest...): an id and its text. Id -1
 * marks a text the user typed.
 */
public class RelatedInfo implements Serializable, Comparable<RelatedInfo> {

    private int id;
    private String description;

    public RelatedInfo() {
    }

    public RelatedInfo(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(RelatedInfo other) {
        return Integer.compare(id, other.id);
    }
}
