// Stand-in for the NetEase NIM UIKit (not served here): the phone's gallery (from 1) and camera (from 2). This phone has no photos and no
// camera: every pick ends cancelled, unless a test has set the file it returns (setPickedFile).
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nim.uikit.common.media.picker.model.PickerContract;

import java.io.File;

public class PickImageActivity extends Activity {
    private static File pickedFile;

    /** The file each later pick returns (as "file_path" and a one-photo "photo_list"); null to cancel again. */
    public static void setPickedFile(File file) {
        pickedFile = file;
    }

    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect,
                             int maxCount, boolean supportOriginal, boolean crop, int outputX, int outputY) {
        activity.startActivityForResult(new Intent(activity, PickImageActivity.class), requestCode);
    }

    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect,
                             int maxCount, boolean supportOriginal, boolean crop, int outputX, int outputY,
                             boolean video) {
        start(activity, requestCode, from, outPath, multiSelect, maxCount, supportOriginal, crop, outputX, outputY);
    }

    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect,
                             int maxCount, boolean supportOriginal, boolean crop, int outputX, int outputY,
                             int quality) {
        start(activity, requestCode, from, outPath, multiSelect, maxCount, supportOriginal, crop, outputX, outputY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = pickedFile;
        if (file != null) {
            setResult(RESULT_OK, PickerContract.makeResult(file.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
