package com.ellelor.findme.model;

/**
 * A dynamic theme (topic) that posts can be filed under.
 */
public class ThemeInfo {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
