package com.ellelor.findme.model;

/**
 * What the server gives for a share: the page address, the background picture and the texts.
 */
public class ShareInfo {

    private String url;
    private String background;
    private String subTitle;
    private String desc;

    public String getUrl() {
        return url;
    }

    public String getBackground() {
        return background;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDesc() {
        return desc;
    }
}
