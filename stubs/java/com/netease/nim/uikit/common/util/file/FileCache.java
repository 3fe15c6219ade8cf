// Stand-in for the NetEase NIM UIKit (not served here): string values kept by key in a file under the app's files directory.
package com.netease.nim.uikit.common.util.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class FileCache {
    private static final FileCache INSTANCE = new FileCache();

    private final Properties values = new Properties();
    private File file;

    public static FileCache getInstance() {
        return INSTANCE;
    }

    /** Reads the values kept by earlier runs; before this, values are kept in memory only. */
    public synchronized void init(Context context) {
        file = new File(context.getFilesDir(), "file_cache.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ignored) {
            }
        }
    }

    public synchronized String getValue(String key) {
        return key == null ? null : values.getProperty(key);
    }

    public synchronized void cache(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        values.setProperty(key, value);
        save();
    }

    public synchronized void removeValue(String key) {
        if (key != null && values.remove(key) != null) {
            save();
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException ignored) {
        }
    }
}
