package com.ellelor.findme.model;

/**
 * One banner: the image shown and the page that a tap opens under the title.
 */
public class Banner {

    private String title;
    private String imageUrl;
    private String contentUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
