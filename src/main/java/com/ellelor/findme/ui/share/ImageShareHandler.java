/*
 * Base class for handlers whose share content is a generated bitmap. attachTo inflates the preview
 * into the host container. A subclass's onInfoLoaded later produces the bitmap and calls
 * showBitmap, which shows it, notifies the listener and writes a PNG copy to the cache "shareDir"
 * on a worker thread. That one file is what the enlarged preview opens and what release deletes,
 * while createShareContent wraps the in-memory bitmap.
 */
package com.ellelor.findme.ui.share;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.util.BitmapUtil;
import com.ellelor.findme.util.FastClickChecker;
import com.ellelor.findme.util.StorageUtils2;
import com.ellelor.social.content.ImageShareContent;
import com.ellelor.social.content.ShareContent;

import java.io.File;

public abstract class ImageShareHandler extends ShareHandler {

    private ImageView imageView;
    private View shareView;

    private File imageFile;
    private Bitmap bitmap;

    public ImageShareHandler(BaseLifecycleActivity activity) {
        super(activity);
    }

    @Override
    public void attachTo(ViewGroup container) {
        // Because attachToRoot is true, inflate returns the container itself, so the child views
        // are found through it.
        View iner = LayoutInflater.from(activity).inflate(R.layout.share_user_dialog_layout, container, true);
        imageView = (ImageView) iner.findViewById(R.id.share_img);
        shareView = (View) iner.findViewById(R.id.share_view);
        if (supportsWatchShare()) {
            imageView.setOnClickListener(this::onImageClick);
        } else {
            shareView.setVisibility(View.GONE);
        }
    }

    protected abstract boolean supportsWatchShare();

    @SuppressLint("CheckResult")
    protected void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        onBitmapReady(bitmap);

        // Writing happens off the main thread so a large bitmap does not block the UI. A preview
        // click during the write waits on the synchronized method and reuses the same file.
        new Thread(()->{
            ensureImageFile();
        }).start();
    }

    private void onImageClick(View view) {
        openWatchShare();
    }

    @Override
    public void release() {
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }
    }

    private void openWatchShare() {
        if (FastClickChecker.isFastClick()) {
            return;
        }

        ensureImageFile();
        WatchShareActivity.start(activity, imageFile.getAbsolutePath());
    }

    /**
     * Creates the cache file at most once per handler, named by uptime, for example 5021337.png.
     * Later calls return that file unchanged.
     */
    private synchronized File ensureImageFile() {
        if (imageFile == null) {
            String name = SystemClock.uptimeMillis() + ".png";
            imageFile = new File(StorageUtils2.getCacheFile(activity, "shareDir"), name);
            BitmapUtil.saveBitmap(bitmap,imageFile.getAbsolutePath());
        }
        return imageFile;
    }

    @Override
    public ShareContent createShareContent() {
        return new ImageShareContent(bitmap);
    }
}
