/*
 * Serializable entry of a photo grid with an id, url, check status and cover flag; makeAddPhoto
 * builds a placeholder entry, and compareTo ranks an album against a cover or that placeholder.
 */
package com.ellelor.findme.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;

public class PhotoAlbum implements Serializable, Comparable<PhotoAlbum> {
    public static final String ADD_PHOTO = "add_photo";

    private String id;
    private boolean isCover;
    private String url;
    private int checkStatus;

    /**
     * The placeholder has a null url, a false cover flag and check status 0, and isAddPhoto
     * recognises it by its id alone.
     */
    public static PhotoAlbum makeAddPhoto() {
        PhotoAlbum album = new PhotoAlbum();
        album.setId(ADD_PHOTO);
        return album;
    }

    /**
     * Only the argument is inspected: a cover argument gives 1, placing this album after it, and a
     * placeholder argument gives -1, placing this album before it. The cover test runs first, and
     * all other pairs compare as 0.
     */
    @Override
    public int compareTo(@NonNull PhotoAlbum o) {
        if (o.isCover) return 1;
        if (TextUtils.equals(o.id, ADD_PHOTO)) return -1;
        return 0;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAddPhoto() {
        return TextUtils.equals(id, ADD_PHOTO);
    }

    public boolean isCover() {
        return isCover;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setCover(boolean isCover) {
        this.isCover = isCover;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
