/*
 * Resolves app directories: the public DCIM/Camera folder, and a named cache subfolder on external
 * storage, with the internal cache as fallback.
 */
package com.ellelor.findme.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class StorageUtils2 {

    /**
     * 摄像头默认保存地址
     */
    public static File getCameraDir() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
        File file = new File(path);
        if (!file.exists()){
            // mkdir creates only the last level, and the File is returned whether or not that
            // succeeded.
            file.mkdir();
        }
        return file;
    }

    /**
     * SD 卡缓存目录 {xxx/android/data/xxx/cache/dir}，不可用时返回内部缓存目录
     * @param dir 存放的目录
     */
    public static File getCacheFile(Context context, String dir){
        File ret = null;

        // External storage is used only when it is mounted, WRITE_EXTERNAL_STORAGE is granted, and
        // the subfolder exists or can be created.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)){
            File f = context.getExternalCacheDir();
            if (f != null && !f.exists()){
                f.mkdir();
            }
            ret = f == null ? null : new File(f, dir);
        }

        if(ret != null && (ret.exists() || ret.mkdirs())){
            return ret;
        }
        // The fallback is the internal cache root itself, and dir is not appended.
        File f = context.getCacheDir();
        return f;
    }

    private static boolean hasStoragePermission(Context context) {
        int res = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }
}
