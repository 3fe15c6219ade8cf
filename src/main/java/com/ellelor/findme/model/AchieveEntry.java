package com.ellelor.findme.model;

import java.io.Serializable;

/**
 * One achievement row of a user's home page: the auth flag, the texts and the icon address.
 */
public class AchieveEntry implements Serializable {

    private boolean auth;
    private String title;
    private String subTitle;
    private String icon;

    public boolean isAuth() {
        return auth;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getIcon() {
        return icon;
    }
}
