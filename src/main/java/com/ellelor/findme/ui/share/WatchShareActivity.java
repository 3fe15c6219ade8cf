/*
 * Full-screen viewer for the share image. ImageShareHandler starts it with the path of its cached
 * PNG. initViews decodes that file into a bitmap and shows it, and tapping the image closes the
 * screen. The download button writes the held bitmap under the camera directory with a .jpg name,
 * then broadcasts a media-scan request for the new file.
 */
package com.ellelor.findme.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.util.BitmapUtil;
import com.ellelor.findme.util.FastClickChecker;
import com.ellelor.findme.util.StatusBarUtils;
import com.ellelor.findme.util.StorageUtils2;
import com.ellelor.findme.util.ToastUtils;

import java.io.File;

public class WatchShareActivity extends BaseLifecycleActivity {

    private static final String KEY_FILE = "KEY_FILE";

    private ImageView imageView;
    private ImageView downloadView;
    private String filePath;
    private Bitmap bitmap;

    /**
     * Only the file path is passed, so the bitmap itself is never put into the intent.
     */
    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, WatchShareActivity.class);
        intent.putExtra(KEY_FILE, filePath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_large_activity);

        filePath = getIntent().getStringExtra(KEY_FILE);

        initViews();
    }

   private void initViews(){

        StatusBarUtils.setupImmersive(this, findViewById(R.id.status_bar));

       imageView = findViewById(R.id.share_img);
       downloadView = findViewById(R.id.share_download);

       // Decoding runs on the main thread. BitmapFactory.decodeFile returns null when the file is
       // missing or cannot be decoded.
       bitmap = BitmapFactory.decodeFile(filePath);
       imageView.setOnClickListener(this::onBackClick);
       imageView.setImageBitmap(bitmap);

       downloadView.setOnClickListener(this::onDownloadClick);

    }

    private void onDownloadClick(View view) {
        saveToGallery();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void saveToGallery() {
        // Debounces double taps so one press does not write two copies.
        if (FastClickChecker.isFastClick()) {
            return;
        }
        // The name comes from uptime in milliseconds, for example 98765.jpg. Saves in different
        // milliseconds therefore get distinct files.
        String picName = (SystemClock.uptimeMillis() + ".jpg");

        File dir = StorageUtils2.getCameraDir();
        File picFile = new File(dir, picName);
        String path = picFile.getAbsolutePath();
        // Saves the bitmap decoded in initViews, not the cached file itself.
        BitmapUtil.saveBitmap(bitmap, path);
        // 通知系统图库扫描该文件
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(intent);
        ToastUtils.showMessage(this,"图片保存成功");

    }





    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
