/*
 * Wraps the shared TXUGCRecord instance to show a camera preview, record video and apply beauty
 * settings saved in PrefsStore. The constructor loads the beauty levels. startPreview installs the
 * record callbacks, opens the preview with a custom config and then applies those levels, while
 * startRecord and stopRecord drive a recording. Progress and completion reach the RecordListener
 * and other record events are dropped. After release the recorder is null, and only the methods
 * that check for null may still be called.
 */
package com.ellelor.findme.util;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.ellelor.findme.repo.prefs.PrefsStore;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

public class VideoRecorder {

    private TXUGCRecord recorder;
    /**
     * Sets the facing for each new preview config. It starts front-facing and goes back to front
     * on release.
     */
    private boolean frontCamera = true;
    private RecordListener listener;

    public interface RecordListener {
        void onRecordComplete(int result, String msg, String coverImagePath, String videoPath);

        void onRecordProgress(long milliSecond);

    }

    public VideoRecorder(Context context) {
        recorder = TXUGCRecord.getInstance(context.getApplicationContext());

        // 初始化美颜配置
        loadBeautyLevels();
    }

    private boolean isRecording;
    private boolean isStarted;
    /**
     * Keys 0–8 hold the values read in loadBeautyLevels, and applyBeautyLevels reads them back by
     * the same keys, so both must change together.
     */
    private SparseArray<Integer> beautyLevels;

    private void applyBeautyLevels() {
        recorder.setBeautyDepth(0, beautyLevels.get(0), beautyLevels.get(1), beautyLevels.get(2));            //磨皮等级，美白等级，红润等级
        recorder.setEyeScaleLevel(beautyLevels.get(4));            //大眼等级
        recorder.setFaceScaleLevel(beautyLevels.get(3));           //瘦脸等级
        recorder.setFaceVLevel(beautyLevels.get(5));               //V脸等级
        recorder.setChinLevel(beautyLevels.get(6));                //下巴调整
        recorder.setFaceShortLevel(beautyLevels.get(7));           //短脸
        recorder.setNoseSlimLevel(beautyLevels.get(8));            //瘦鼻
    }

    /**
     * Reads each level from PrefsStore under its own key, passing 3 or 0 as the second argument,
     * and stores it under its index.
     */
    private void loadBeautyLevels() {
        beautyLevels = new SparseArray<>();
        int beauty = PrefsStore.getInt("KEY_BEAUTY_BEAUTY", 3);
        beautyLevels.put(0, beauty);
        int white = PrefsStore.getInt("KEY_BEAUTY_WHITE", 3);
        beautyLevels.put(1, white);
        int ruddy = PrefsStore.getInt("KEY_BEAUTY_RUDDY", 0);
        beautyLevels.put(2, ruddy);
        int faceScale = PrefsStore.getInt("KEY_BEAUTY_FACE_SCALE", 3);
        beautyLevels.put(3, faceScale);
        int eyeScale = PrefsStore.getInt("KEY_BEAUTY_EYE_SCALE", 3);
        beautyLevels.put(4, eyeScale);
        int faceV = PrefsStore.getInt("KEY_BEAUTY_FACE_V", 0);
        beautyLevels.put(5, faceV);
        int chin = PrefsStore.getInt("KEY_BEAUTY_CHIN", 0);
        beautyLevels.put(6, chin);
        int faceShort = PrefsStore.getInt("KEY_BEAUTY_FACE_SHORT", 0);
        beautyLevels.put(7, faceShort);
        int noseSlim = PrefsStore.getInt("KEY_BEAUTY_NOSE_SLIM", 0);
        beautyLevels.put(8, noseSlim);
    }

    public void stopPreview(){
        if (recorder != null){
            // Removes the video process listener before stopping the preview. The record listener
            // stays installed.
            recorder.setVideoProcessListener(null);
            recorder.stopCameraPreview();
        }
    }

    public void setRecordListener(RecordListener listener){
        this.listener = listener;
    }

    public void startPreview(TXCloudVideoView preView, int videoResolution, int videoBitrate) {
        // Installed on every startPreview call. It reads the listener field when each callback
        // fires, so a listener set after this still receives events.
        recorder.setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int event, Bundle param) {

            }

            @Override
            public void onRecordProgress(long milliSecond) {
                if (listener != null){
                    listener.onRecordProgress(milliSecond);
                }
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
                if (listener != null){
                    listener.onRecordComplete(result.retCode, result.descMsg, result.coverPath, result.videoPath);
                }
            }
        });
        preView.enableHardwareDecode(false);


        TXRecordCommon.TXUGCCustomConfig customConfig = new TXRecordCommon.TXUGCCustomConfig();
        customConfig.videoResolution = videoResolution;

        // Recordings are held between 1 s and 360 s, given in milliseconds.
        customConfig.minDuration = 1 * 1000;
        customConfig.maxDuration = 360 * 1000;
        customConfig.videoBitrate = videoBitrate;

        customConfig.isFront = frontCamera;
        customConfig.needEdit = false;
        recorder.startCameraCustomPreview(customConfig, preView);

        // Beauty levels are applied after the preview has started, on every call.
        applyBeautyLevels();
    }

    public void startRecord(String videoPath, String coverPath) {
        isRecording = true;
        isStarted = true;
        recorder.startRecord(videoPath, coverPath);
    }

    public void stopRecord() {
        // The SDK is told to stop only after startRecord has set the flag. Both flags clear in
        // every case, so a second stopRecord does nothing.
        if (isRecording) {
            recorder.stopRecord();
            recorder.stopBGM();
        }
        isStarted = false;
        isRecording = false;
    }

    public void pauseBgm(){
        if (recorder != null){
            recorder.pauseBGM();
        }
    }

    public void deleteLastPart(){
        recorder.getPartsManager().deleteLastPart();
    }


    public void deleteAllParts(){
        recorder.getPartsManager().deleteAllParts();
    }

    public void switchCamera(){
        // The flag flips first, so the SDK gets the new facing and later previews start with it.
        frontCamera = !frontCamera;
        recorder.switchCamera(frontCamera);
    }

    public void release() {
        if (recorder != null) {
            // Clears the filter and motion template, stops music and preview and detaches the
            // listener, then releases the SDK and nulls the field so the null checks elsewhere
            // skip it.
            recorder.setFilter(null);
            recorder.setMotionTmpl(null);

            recorder.stopBGM();
            recorder.stopCameraPreview();
            recorder.setVideoRecordListener(null);
            recorder.release();
            recorder = null;
        }
        frontCamera = true;
    }
}
