/*
 * Holder of two strings, an avatar and an image url, both null until their setters run.
 */
package com.ellelor.findme.model;

public class VideoAuth {

    private String avatar;
    private String imageUrl;

    public String getAvatar() {
        return avatar;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
