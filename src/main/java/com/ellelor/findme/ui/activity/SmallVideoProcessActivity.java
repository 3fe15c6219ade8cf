/*
 * Previews a recorded video in a looping player and lets the user choose a cover frame and
 * background music before going on to the release screen. On creation it reads the intent extras,
 * sets up the player and editor, and sizes the preview from the video's rotated dimensions. It
 * then samples ten frames evenly across the duration on a background task and saves them as temp
 * JPEGs whose paths fill coverPaths. When extraction ends, message 0 on the handler picks the
 * default cover, opens the cover dialog if the user asked for it earlier, and completes a "next"
 * tap made before frames were ready. A music id passed in the intent preselects the music and
 * locks it.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.dialog.CoverSelectDialog;
import com.ellelor.findme.ui.dialog.HintDialog;
import com.ellelor.findme.ui.widget.CircleAngleImageView;
import com.ellelor.findme.ui.widget.CircleVideoView;
import com.ellelor.findme.ui.widget.MusicSelectDialog;
import com.ellelor.findme.util.BitmapUtil;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoProcessActivity extends TitleActivity implements View.OnClickListener, MusicSelectDialog.MusicSelectListener, ITXVodPlayListener, TXVideoEditer.TXVideoGenerateListener {

    private CircleAngleImageView coverPreview;
    private CircleVideoView previewView;
    private ImageView playButton;
    private View centerLayout;

    private ImageView pictureButton, musicButton;
    private MusicSelectDialog musicPicker;
    private CoverSelectDialog coverDialog;

    private TXVodPlayer player;
    private TXVideoEditer editor;

    private String videoPath;
    private String themeId;
    private String themeName;
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    /**
     * musicSelected is true while a positive music id is chosen. musicLocked is set only when the
     * intent supplies a music id, and it blocks the music picker.
     */
    private boolean musicSelected, musicLocked;
    private String firstCoverPath;
    /**
     * Index into coverPaths of the chosen cover; -1 means none.
     */
    private int selectedCoverIndex = -1;
    private List<String> coverPaths;
    /**
     * -1 means no music.
     */
    private int musicId = -1;
    private int initialMusicId = -1;
    /**
     * coverPickRequested: the cover button was tapped. processReady: message 0 has run.
     * submitPending: the right action was tapped before processReady.
     */
    private boolean coverPickRequested, processReady, submitPending;
    private boolean anchorAuth;
    private boolean framesExtracted;

    /**
     * Runs on the main thread, because the field is initialised while the activity is constructed
     * there. Message 0 means extraction finished, 1 means the processed file is ready, and 2
     * restarts playback.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //图片提取完成
                    // The first extracted frame becomes the default cover; -1 remains only when
                    // no frame was saved.
                    selectedCoverIndex = coverPaths.isEmpty() ? -1 : 0;
                    if (coverPickRequested) {
                        coverPickRequested = false;
                        coverPreview.setVisibility(View.VISIBLE);
                        coverDialog.show();
                        dismissProgress();
                    }
                    processReady = true;
                    if (submitPending) {
                        goToRelease();
                    }
                    if (!anchorAuth){

                        dismissProgress();
                    }
                    showFirstCover();
                    break;
                case 1:
                    // Acts only once extraction is done. In the upload mode the processed temp
                    // file goes to updateVideoAuth; otherwise the release screen is opened with
                    // that file and this screen closes.
                    if (processReady) {
                        dismissProgress();
                        if (selectedCoverIndex != -1) {
                            if (anchorAuth){
                                updateVideoAuth(StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP)
                                        + "VID_process.mp4", coverPaths.get(selectedCoverIndex));
                            }else {
                                SmallVideoReleaseActivity.start(SmallVideoProcessActivity.this,
                                        themeName, themeId, coverPaths.get(selectedCoverIndex),
                                        StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP)
                                                + "VID_process.mp4", videoWidth, videoHeight);
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(SmallVideoProcessActivity.this, R.string.get_cover_fail);
                        }
                    }
                    break;
                case 2:
                    startPlayback();
                    break;
            }
        }
    };

    /**
     * Extra keys must match those read in onCreate.
     */
    public static void start(Activity context, String filePath, String themeId, String themeName, int musicId, boolean anchorAuth, boolean remark) {
        Intent intent = new Intent(context, SmallVideoProcessActivity.class);
        intent.putExtra("file", filePath);
        intent.putExtra("themeId", themeId);
        intent.putExtra("themeName", themeName);
        intent.putExtra("musicId", musicId);
        intent.putExtra("isAnchorAuth", anchorAuth);
        intent.putExtra("isRemark", remark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video_process);
        setTitle(getString(R.string.process_video));
        videoPath = getIntent().getStringExtra("file");
        themeId = getIntent().getStringExtra("themeId");
        themeName = getIntent().getStringExtra("themeName");
        initialMusicId = getIntent().getIntExtra("musicId", -1);
        anchorAuth = getIntent().getBooleanExtra("isAnchorAuth", false);
        setRightText(getString(anchorAuth ? R.string.upload : R.string.next_step));
        setTitleTextColor(getResources().getColor(R.color.mq_color_333333));
        setRightTextColor(getResources().getColor(R.color.mq_main_color));
        // A supplied music id counts as chosen and cannot be changed on this screen.
        if (initialMusicId != -1) {
            musicId = initialMusicId;
            musicSelected = true;
            musicLocked = true;
        }
        initViews();
        initPlayer();
        initEditor();
        // Must follow initEditor, because it reads the editor's video info.
        computePreviewSize();

        // Frame sampling runs off the main thread; results arrive in onPostExecute and then in
        // handler message 0.
        FrameExtractTask task = new FrameExtractTask();
        task.execute(videoPath);
    }


    private void updateVideoAuth(String videoFile, String coverFile) {
    }

    private void initViews() {
        previewView =  findViewById(R.id.video_preview);
        coverPaths = new ArrayList<>();
        pictureButton = findViewById(R.id.set_picture_iv);
        pictureButton.setOnClickListener(this);
        coverPreview = findViewById(R.id.fengmian_preview);
        musicButton =  findViewById(R.id.set_music_iv);
        musicButton.setOnClickListener(this);
        centerLayout = findViewById(R.id.layout_center);

        if (initialMusicId != -1) {
            musicButton.setImageResource(R.drawable.small_video_set_success);
        }

        musicPicker = new MusicSelectDialog(this);
        musicPicker.setListener(this);
        coverDialog = new CoverSelectDialog(this);
        coverDialog.setListener(new CoverSelectDialog.CoverSelectListener() {
            @Override
            public void onDismiss() {
                coverPreview.setVisibility(View.GONE);
            }

            @Override
            public void onTouchUp(int coverIndex) {
                Bitmap bitmap = BitmapFactory.decodeFile(coverPaths.get(coverIndex));
                coverPreview.setImageBitmap(bitmap);
            }

            @Override
            public void onConfirm(int coverIndex) {
                selectedCoverIndex = coverIndex;
                coverPreview.setVisibility(View.GONE);
                pictureButton.setImageResource(R.drawable.small_video_set_success);
                startPlayback();
            }
        });
        playButton = findViewById(R.id.play_button);
        previewView.requestFocus();
    }

    private void initPlayer() {
        player = new TXVodPlayer(this);
        player.setPlayerView(previewView);
        player.setAutoPlay(true);
        player.setVodListener(this);
        player.setRenderRotation(0);
        player.setRenderMode(1);
    }

    private void initEditor() {
        // The null check makes repeated calls reuse the first editor.
        if (editor == null) {
            editor = new TXVideoEditer(this);
            editor.setVideoPath(videoPath);
        }
    }

    /**
     * Example: a 1280x720 stream tagged 90° becomes 720x1280, giving a ratio of 0.5625 (≤ 0.8). On
     * a 1080 px wide screen the preview is then 1080*0.65 = 702 wide and 702/0.5625 = 1248 high. A
     * 1280x720 video with no rotation has a ratio of 1.78 and gets 918x516.
     */
    private void computePreviewSize() {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            videoWidth = editor.getTXVideoInfo().width;
            videoHeight = editor.getTXVideoInfo().height;

            String rotation = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A missing rotation tag is treated as 0°.
            int rotationDegrees = rotation == null ? 0 : Integer.valueOf(rotation);
            if (rotationDegrees == 90 || rotationDegrees == 270) {
                videoWidth = editor.getTXVideoInfo().height;
                videoHeight = editor.getTXVideoInfo().width;
            } else {
                videoWidth = editor.getTXVideoInfo().width;
                videoHeight = editor.getTXVideoInfo().height;
            }
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            float ratio;
            // When either dimension is 0, the preview keeps its layout size and no ratio is
            // computed.
            if (videoHeight > 0 && videoWidth > 0) {
                ratio = videoWidth / ((float) videoHeight);
                int width = (int) (ratio > 0.8 ? wm.getDefaultDisplay().getWidth() * 0.85 : wm.getDefaultDisplay().getWidth() * 0.65);
                videoWidth = width;
                videoHeight = (int) (videoWidth / ratio);
                previewView.setVideoSize(videoWidth, videoHeight);
                previewView.setCricle(10);
                previewView.requestLayout();
            }
        } finally {
            try {
                r.release();
            } catch (Exception ex) {
            }
        }
    }

    private void startPlayback() {
        // Skips startPlay while playing, so taps and focus changes do not restart the video from
        // the beginning.
        if (!player.isPlaying()) {
            player.startPlay(videoPath);
        }
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, brings back the overlay and resumes
        // the preview.
        if (hasFocus) {
            // 视频播放操作浮层显示
            centerLayout.setVisibility(View.VISIBLE);
            startPlayback();
        }
    }

    @Override
    public void onDefaultChosen() {

    }

    @Override
    public void onItemChosen(int id) {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onConfirmed(int id) {
        // An id of 0 or less means "no music" and is stored as -1. A positive id is kept and marks
        // music as chosen.
        if (id <= 0) {
            musicButton.setImageResource(R.drawable.small_video_set_music);
            musicSelected = false;
            id = -1;
        } else {
            musicButton.setImageResource(R.drawable.small_video_set_success);
            musicSelected = true;
        }
        musicId = id;
        startPlayback();
        // Playback is triggered again 100 ms later through message 2.
        messageHandler.sendEmptyMessageDelayed(2, 100);
    }

    @Override
    public void onBack() {
        showCancelDialog();
    }

    /**
     * Confirming closes the screen and drops this video; cancelling only closes the dialog.
     */
    private void showCancelDialog() {
        HintDialog dialog = new HintDialog(SmallVideoProcessActivity.this, getString(R.string.cancel_work_video));
        dialog.setCloseVisible(false);
        dialog.setListener(new HintDialog.Listener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 停止播放器
     */
    private void releasePlayer() {
        // Clears the listener first so that no further play events, such as the end-of-play loop,
        // reach the activity during teardown.
        player.setVodListener(null);
        player.stopPlay(true);
        previewView.onDestroy();
    }

    private void goToRelease() {
        // Requires a cover; without one the user gets the cover-failure toast and stays here. This
        // path passes the original videoPath.
        if (selectedCoverIndex != -1) {
            SmallVideoReleaseActivity.start(this, themeName, themeId, coverPaths.get(selectedCoverIndex),
                    videoPath, videoWidth, videoHeight);
            finish();
        } else {
            ToastUtils.showToast(SmallVideoProcessActivity.this, R.string.get_cover_fail);
        }
    }

    private void showFirstCover() {
        // Shows the first frame as the preview image when at least one frame was saved.
        if (!coverPaths.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(coverPaths.get(0));
            coverPreview.setImageBitmap(bitmap);
        }
        coverDialog.setImages(coverPaths);
    }

    @Override
    protected void onRightAction() {
        // Before extraction finishes, the tap is remembered and handler message 0 completes it.
        if (processReady) {
            goToRelease();
        } else {
            submitPending = true;
            showCancelableProgress("",false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_music_iv:
                if (musicLocked) {
                    ToastUtils.showMessage(this, getString(R.string.toast_music_cannot_select));
                    return;
                }
                // Passes the current music id, -1 when none, so the picker can mark it.
                musicPicker.setSelectedIndex(musicId != -1 ? musicId : -1);
                musicPicker.setListener(this);
                musicPicker.show();
                break;
            case R.id.set_picture_iv:
                // Until extraction has finished, a progress indicator is shown instead. The
                // dialog then opens when extraction completes, because coverPickRequested is set.
                if (!framesExtracted) {
                    showProgress("");
                } else {
                    coverPreview.setVisibility(View.VISIBLE);
                    coverDialog.show();
                }
                // Set in both branches. When frames are not ready yet, onPostExecute and message 0
                // see it and open the dialog.
                coverPickRequested = true;
                break;
            case R.id.fengmian_ok_view:
                // Hides the cover preview and resumes the video.
                coverPreview.setVisibility(View.GONE);
                startPlayback();
                break;
        }
    }

    @Override
    public void onGenerateProgress(float progress) {

    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {

    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle bundle) {

    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
        switch (event) {
            // When playback ends, seeking to 0 and resuming loops the preview.
            case TXLiveConstants.PLAY_EVT_PLAY_END:
                this.player.seek(0);
                this.player.resume();
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the video toggles between pause and play.
     */
    public void videoViewOnClick(View view) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending messages and nulls the handler. onPostExecute checks for null so it does
        // nothing once the activity is destroyed.
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(1);
            messageHandler.removeMessages(2);
            messageHandler = null;
        }
        if (editor != null) {
            editor.setVideoGenerateListener(null);
            editor.release();
        }
        releasePlayer();
    }

    @SuppressLint("StaticFieldLeak")
    private class FrameExtractTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {

            // frameCount: 总共需要提取的图片数量
            int frameCount = 10;
            TXVideoInfoReader videoInfoReader = TXVideoInfoReader.getInstance();
            videoDuration = editor.getTXVideoInfo().duration;

            for (int i = 0; i < frameCount; i++) {
                Bitmap bitmap = null;
                // 计算获取每张图片的起始时间
                long time = (long) (videoDuration * (i / (float) frameCount));
                bitmap = videoInfoReader.getSampleImage(time, strings[0]);
                if (bitmap != null) {
                    saveFrame(bitmap, i);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The activity was destroyed while frames were being extracted.
            if (messageHandler == null) {
                return;
            }
            coverDialog.setImages(coverPaths);
            dismissProgress();
            framesExtracted = true;
            // Stays null when no frame was saved.
            firstCoverPath = coverPaths.isEmpty() ? null : coverPaths.get(0);
            // The user tapped the cover button during extraction, so the dialog opens now and the
            // video pauses.
            if (coverPickRequested) {
                coverPreview.setVisibility(View.VISIBLE);
                coverDialog.show();
                player.pause();
            }
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(0);
            }

        }

        /**
         * 保存图片
         */
        private void saveFrame(Bitmap bitmap, int index) {
            // Files are named by frame number in the temp record directory, so each run overwrites
            // the files of the previous one.
            String savePath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP) + index + ".jpg";
            BitmapUtil.saveBitmap(bitmap, savePath);
            coverPaths.add(savePath);
        }
    }
}
