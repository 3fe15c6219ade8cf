// Stand-in for the NetEase NIM UIKit (not served here): an action that picks images and hands each picked file to onPicked.
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.util.List;

public abstract class PickImageAction extends BaseAction {
    protected boolean multiSelect;
    protected boolean crop = false;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected abstract void onPicked(File file);

    /** A new file path in the temp directory for the picked image. */
    protected String tempFile() {
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP) + System.currentTimeMillis() + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<PhotoInfo> photos = PickerContract.getPhotos(data);
        if (photos != null && !photos.isEmpty()) {
            for (PhotoInfo photo : photos) {
                onPicked(new File(photo.getAbsolutePath()));
            }
        } else if (!TextUtils.isEmpty(data.getStringExtra(PickerContract.EXTRA_FILE_PATH))) {
            onPicked(new File(data.getStringExtra(PickerContract.EXTRA_FILE_PATH)));
        }
    }
}
