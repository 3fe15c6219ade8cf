// Stand-in for the NetEase NIM UIKit (not served here): picking a video from the phone's gallery, through PickImageActivity (cancelled unless a test set a file).
package com.netease.nim.uikit.session.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;

import java.io.File;

public class VideoMessageHelper {
    public interface VideoMessageHelperListener {
        void onVideoPicked(File file, String displayName);
    }

    private final Activity activity;
    private final int requestCode;
    private final VideoMessageHelperListener listener;

    public VideoMessageHelper(Activity activity, int requestCode, VideoMessageHelperListener listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void chooseVideoFromLocal() {
        PickImageActivity.start(activity, requestCode, 1, null, false, 1, false, false, 0, 0);
    }

    /** The picked video goes to the listener; a cancelled pick (no data) does nothing. */
    public void onGetLocalVideoResult(Intent data) {
        String path = data == null ? null : data.getStringExtra(PickerContract.EXTRA_FILE_PATH);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        File file = new File(path);
        listener.onVideoPicked(file, file.getName());
    }
}
