// Stand-in for the NetEase NIM UIKit (not served here): file helpers: extension of a name, unzipping.
package com.netease.nim.uikit.common.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
    /** The text after the last dot of the name, or "" when it has none. */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        int slash = filename.lastIndexOf('/');
        return dot > slash ? filename.substring(dot + 1) : "";
    }

    /**
     * Unpacks the zip into a directory of targetDir named as the zip without its extension
     * (".../fire.zip" gives targetDir/fire) and returns that directory. Every file lands
     * directly in it, whatever folder the zip kept it in.
     */
    public static File unZipFile(String zipFile, String targetDir) throws IOException {
        String name = new File(zipFile).getName();
        int dot = name.lastIndexOf('.');
        File dir = new File(targetDir, dot > 0 ? name.substring(0, dot) : name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = new File(entry.getName()).getName();
                if (entry.isDirectory() || entryName.isEmpty()) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(dir, entryName))) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return dir;
    }
}
