package com.ellelor.findme.model;

/**
 * A friend shared with a recommended user, stored with the match item.
 */
public class SameFriend {

    private String userId;
    private String avatar;
    private String url;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
