// Stand-in for the NetEase NIM UIKit (not served here): the extras of the picker's result.
package com.netease.nim.uikit.common.media.picker.model;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PickerContract {
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_PHOTO_LIST = "photo_list";

    /** The picked photos of a result, or null when it has none. */
    @SuppressWarnings("unchecked")
    public static List<PhotoInfo> getPhotos(Intent data) {
        Serializable photos = data == null ? null : data.getSerializableExtra(EXTRA_PHOTO_LIST);
        return photos instanceof List ? (List<PhotoInfo>) photos : null;
    }

    public static Intent makeResult(String path) {
        PhotoInfo photo = new PhotoInfo();
        photo.setAbsolutePath(path);
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(photo);
        return new Intent().putExtra(EXTRA_FILE_PATH, path).putExtra(EXTRA_PHOTO_LIST, photos);
    }
}
