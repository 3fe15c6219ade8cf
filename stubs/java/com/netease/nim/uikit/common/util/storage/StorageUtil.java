// Stand-in for the NetEase NIM UIKit (not served here): directories by kind under the app's files directory.
package com.netease.nim.uikit.common.util.storage;

import com.netease.nim.uikit.NimUIKit;

import java.io.File;

public class StorageUtil {
    /** The directory's path with a trailing separator; the directory is made if missing. */
    public static String getDirectoryByDirType(StorageType type) {
        File dir = new File(NimUIKit.getContext().getFilesDir(), type.path);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
