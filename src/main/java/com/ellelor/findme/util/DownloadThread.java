/*
 * Downloads a URL to entry.downloadFile on its own thread and reports through a callback.
 * startDownload sets the running flag and starts the thread, and run calls download. download
 * reports the entry once at the start and again each time the whole-percent progress changes. It
 * then reports a fresh entry for success (state 2, progress 100) or for failure (state 3). Any
 * exception instead sets state 3 on the original entry and reports that.
 */
package com.ellelor.findme.util;

import com.ellelor.findme.model.DownloadEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private String url;
    private DownloadEntry entry;
    private DownloadCallback callback;
    /**
     * Checked on every loop pass; the copy loop stops as soon as it is false.
     */
    private boolean running ;

    public DownloadThread(String url, DownloadEntry entry, DownloadCallback callback) {
        this.url = url;
        this.entry = entry;
        this.callback = callback;
    }

    private void download(final String url, DownloadEntry entry) throws IOException {
        // The first callback carries the entry as passed in, before any connection is made.
        callback.onCallback(entry);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            conn.connect();
            // getContentLength returns -1 when the server sends no length; progress then stays at
            // entry.progress while bytes are copied.
            long fileSize = conn.getContentLength();
            long downloadSize = 0L;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bis = new BufferedInputStream(conn.getInputStream());
                bos = new BufferedOutputStream(new FileOutputStream(entry.downloadFile));

                byte[] buffer = new byte[4096];
                int size = 0;
                entry.state = 1;
                // Copies until end of stream (read returns -1) or until running is false.
                while ((size = bis.read(buffer)) > 0 && running) {
                    bos.write(buffer, 0, size);
                    downloadSize += size;
                    // Whole-percent progress; for example, 204800 of 409600 bytes gives 50. The
                    // callback fires only when this number changes.
                    long progress = fileSize > 0 ? downloadSize * 100 / fileSize : entry.progress;
                    if (entry.progress != progress) {
                        entry.progress = progress;
                        callback.onCallback(entry);
                    }
                }

                DownloadEntry downloadEntry;
                // Success when every announced byte arrived, or when the length was unknown and
                // the stream reached its end (size -1). Anything else deletes the partial file and
                // reports failure.
                if (fileSize == downloadSize || (fileSize < 0 && size < 0)) {
                    // download success
                    downloadEntry = new DownloadEntry();
                    downloadEntry.state = 2;
                    downloadEntry.downloadFile = entry.downloadFile;
                    downloadEntry.progress = 100;
                    callback.onCallback(downloadEntry);
                } else {
                    downloadEntry = new DownloadEntry();
                    downloadEntry.state = 3;
                    downloadEntry.progress = 0;
                    entry.downloadFile.delete();
                    callback.onCallback(downloadEntry);
                }
            } else {
                // http request failed.
                callback.onCallback(new DownloadEntry(3));
            }
        } finally {
            // Runs on success and on failure; the streams are only non-null once the response was
            // HTTP 200.
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * running is set before start so the copy loop sees it as true on its first pass.
     */
    public void startDownload() {
        synchronized (DownloadThread.class) {
            running = true;
        }
        start();
    }

    @Override
    public void run() {
        try {
            download(url, entry);
        } catch (Exception ex) {
            entry.state = 3;
            callback.onCallback(entry);
        }
    }

    public interface DownloadCallback {
        void onCallback(DownloadEntry entry);
    }
}
