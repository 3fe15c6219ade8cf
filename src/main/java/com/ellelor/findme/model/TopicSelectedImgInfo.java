/*
 * Pairs an image url with an added flag; both are set by the constructor and can be changed later
 * through setters.
 */
package com.ellelor.findme.model;

public class TopicSelectedImgInfo {
    private String imgUrl;       // 图片链接
    private boolean isAdded;

    public TopicSelectedImgInfo(String imgUrl, boolean isAdded) {
        this.imgUrl = imgUrl;
        this.isAdded = isAdded;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
