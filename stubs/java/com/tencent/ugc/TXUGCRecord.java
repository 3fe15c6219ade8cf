// Stand-in for Tencent LiteAV's com.tencent.ugc.TXUGCRecord (camera preview and short-video
// recorder). This host has no camera and no encoder, so startRecord answers as a phone without a
// camera: onRecordComplete with retCode -1. Only a test's own call to setTestRecording(video,
// cover) gives it a recording: startRecord then reports progress every 100 ms on the main looper
// (the length of the recorded parts and the current one together) and, at stopRecord or
// maxDuration, copies those files to the paths asked for and completes with retCode 0 (1 if the
// whole is shorter than minDuration, 2 if maxDuration was reached).
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TXUGCRecord {
    private static TXUGCRecord instance;
    private static String testVideo;
    private static String testCover;

    /** Custom frame processing; nothing calls back here, as no frames are captured. */
    public interface VideoCustomProcessListener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private final Runnable tick = this::tick;
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXRecordCommon.TXUGCCustomConfig config;
    private TXCloudVideoView preview;
    private String videoPath;
    private String coverPath;
    private long startedAt = -1;

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord();
        }
        return instance;
    }

    /** For tests: the clip (and cover) that the next recordings return; null for none. */
    public static void setTestRecording(String videoFile, String coverFile) {
        testVideo = videoFile;
        testCover = coverFile;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
    }

    public void startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        this.config = config;
        this.preview = view;
    }

    public void stopCameraPreview() {
        preview = null;
    }

    public void switchCamera(boolean front) {
        if (config != null) {
            config.isFront = front;
        }
    }

    // Beauty, filter and motion settings act on camera frames; without a camera they change nothing.
    public void setBeautyDepth(int style, int beauty, int white, int ruddy) {
    }

    public void setEyeScaleLevel(int level) {
    }

    public void setFaceScaleLevel(int level) {
    }

    public void setFaceVLevel(int level) {
    }

    public void setChinLevel(int level) {
    }

    public void setFaceShortLevel(int level) {
    }

    public void setNoseSlimLevel(int level) {
    }

    public void setFilter(Bitmap filter) {
    }

    public void setMotionTmpl(String path) {
    }

    public void stopBGM() {
    }

    public void pauseBGM() {
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public int startRecord(String videoFile, String coverFile) {
        if (startedAt >= 0) {
            return -1;
        }
        if (testVideo == null || preview == null) {
            handler.post(() -> complete(-1, "没有可用的摄像头", null, null));
            return -1;
        }
        videoPath = videoFile;
        coverPath = coverFile;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(tick, 100);
        return 0;
    }

    public int stopRecord() {
        if (startedAt < 0) {
            return -1;
        }
        handler.removeCallbacks(tick);
        long duration = SystemClock.uptimeMillis() - startedAt;
        long total = partsManager.getDuration() + duration;
        startedAt = -1;
        try {
            copy(testVideo, videoPath);
            if (testCover != null && coverPath != null) {
                copy(testCover, coverPath);
            }
        } catch (IOException e) {
            handler.post(() -> complete(-1, e.getMessage(), null, null));
            return -1;
        }
        partsManager.addPart(duration);
        int code = config.maxDuration > 0 && total >= config.maxDuration ? 2
                : total < config.minDuration ? 1 : 0;
        String video = videoPath;
        String cover = coverPath;
        handler.post(() -> complete(code, "", video, cover));
        return 0;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        startedAt = -1;
        listener = null;
        preview = null;
        synchronized (TXUGCRecord.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void tick() {
        long elapsed = partsManager.getDuration() + SystemClock.uptimeMillis() - startedAt;
        if (listener != null) {
            listener.onRecordProgress(elapsed);
        }
        if (config.maxDuration > 0 && elapsed >= config.maxDuration) {
            stopRecord();
        } else {
            handler.postDelayed(tick, 100);
        }
    }

    private void complete(int code, String msg, String video, String cover) {
        if (listener == null) {
            return;
        }
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.retCode = code;
        result.descMsg = msg;
        result.videoPath = video;
        result.coverPath = cover;
        listener.onRecordComplete(result);
    }

    private static void copy(String from, String to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
