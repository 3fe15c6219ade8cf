/*
 * Serializable bean holding an advert's title, text content and two image URLs; fastjson builds it
 * from an attachment's data object and turns it back into one through these getters and setters,
 * so the JSON keys follow these property names.
 */
package com.netease.nim.uikit.model;

import java.io.Serializable;

public class AdvertMsg implements Serializable {

    private String content;
    private String imgUrl;
    private String imgContentUrl;
    private String title;


    public String getContent() {
        return content;
    }

    public String getImgContentUrl() {
        return imgContentUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgContentUrl(String imgContentUrl) {
        this.imgContentUrl = imgContentUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
