package com.ellelor.findme.model;

import java.io.Serializable;

/**
 * A newer version of the app and where its package is downloaded.
 */
public class Version implements Serializable {

    private String versionName;
    private String url;

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }
}
