// Stand-in for the NetEase NIM UIKit (not served here): the image loader set-up (Universal-Image-Loader) and its cached bitmaps.
package com.netease.nim.uikit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

public class ImageLoaderKit {
    static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** The image of the URL if the loader holds it in memory or on disk, else null. */
    public static Bitmap getNotificationBitmapFromCache(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (TextUtils.isEmpty(url) || !loader.isInited()) {
            return null;
        }
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
        if (!cached.isEmpty()) {
            return cached.get(0);
        }
        File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
