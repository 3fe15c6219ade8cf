/*
 * Records a short video in pause-and-resume segments on a camera preview, or lets the user pick a
 * local video instead, and hands the result to SmallVideoProcessActivity together with the chosen
 * theme and music index. Recording starts after a three-second countdown. Each later tap on the
 * record button toggles between pausing and resuming, while the recorder reports elapsed time back
 * through onRecordProgress and onRecordComplete. mDuration, mRecordFiles and the section progress
 * bar are kept in step, so deleting the last segment rolls all three back together. A picked local
 * video is compressed to a fixed result path before the hand-off, and the camera preview is
 * started in onStart and stopped in onStop once permissions are granted.
 */
package com.ellelor.findme.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.ThemeInfo;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.DynamicApi;
import com.ellelor.findme.ui.adapter.ThemeAdapter;
import com.ellelor.findme.ui.dialog.CircleProgressDialog;
import com.ellelor.findme.ui.dialog.HintDialog;
import com.ellelor.findme.ui.widget.CountDownView;
import com.ellelor.findme.ui.widget.MusicSelectDialog;
import com.ellelor.findme.ui.widget.SectionProgressBar;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.ellelor.findme.util.VideoMetaUtils;
import com.ellelor.findme.util.VideoRecorder;
import com.ellelor.media.compress.VideoCompressor;
import com.ellelor.media.compress.config.CompressConfigs;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.session.helper.VideoMessageHelper;
import com.permission.request.PermissionRequester;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler, recorder listener and music dialog listener, so the callbacks
 * below share this activity's fields directly.
 */
public class SmallVideoRecordActivity extends BaseLifecycleActivity implements
        View.OnClickListener, VideoRecorder.RecordListener, MusicSelectDialog.MusicSelectListener {
    private VideoRecorder mRecorder;
    /**
     * Holds one output path per started segment, in recording order. The delete step removes from
     * the end, and completion passes on the last entry.
     */
    private List<String> mRecordFiles;
    /**
     * Elapsed recording time in milliseconds. Zero means nothing has been recorded yet, which
     * makes the record button run the countdown instead of toggling pause and resume.
     */
    private long mDuration = 0;
    private boolean mRecording = false;
    private String mCurrentRecordFile;
    /**
     * Not read or written by any method shown here.
     */
    private int mState = 0;

    private ImageView startRecordView;
    private ImageView deleteButton;
    private TextView deleteText;
    private TextView recordStateText;
    private TextView recordTimeText;
    private ImageView setMusicButton;
    private ListPopupWindow mThemePopup;
    private TextView themeTypeText;
    private LinearLayout themeBgLayout;
    private View twoUpLayoutFirst;
    private View twoUpLayoutSecond;
    private View deleteLayout;
    private View submitLayout;
    private View twoDownLayout;
    private MusicSelectDialog musicDialog;
    private LinearLayout selectThemeView;
    private ImageView overlayView;

    /**
     * Set by the music dialog's confirm callback. It is true only when a non-zero entry was
     * confirmed, and it decides whether mSelectedThemeIndex reaches the next screen.
     */
    private boolean hasTheme;
    private static String anchorAuthKey = "is_anchor_auth";
    private static String remarkKey = "is_remark";

    /**
     * Guards against starting a second countdown. It is set when the countdown begins and cleared
     * on the first progress report from the recorder.
     */
    private boolean isCounting;
    /**
     * Set only by onRecordComplete and cleared whenever a new segment starts or recording is
     * reset; completion is allowed only while it is true.
     */
    private boolean mRecordFinish;

    /**
     * Fixed output path for compressed or combined videos, so each new result replaces the
     * previous file in the temp record directory.
     */
    private static final String resultVideoPath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP)
            + "VID_result.mp4";

    private VideoMessageHelper videoMessageHelper;
    private boolean permissionGranted;
    private boolean previewStarted;

    /**
     * Message codes 0 and 2 both close the progress dialog and continue with the result file, and
     * code 1 reports a concatenation failure; any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 2:
                    dismissProgress();
                    goToProcess(resultVideoPath);
                    break;
                case 1:
                    dismissProgress();
                    ToastUtils.showToast(SmallVideoRecordActivity.this, R.string.video_concat_fail);
                    break;
                default:
                    break;
            }
        }
    };
    private List<ThemeInfo> mThemes;
    private ThemeAdapter mThemeAdapter;
    private ThemeInfo mSelectedTheme;
    private boolean mAnchorAuth;
    private boolean mRemark;
    /**
     * Music index from the dialog, or -1 when none is set. Dialog index 0 is stored as -1.
     */
    private int mSelectedThemeIndex = -1;
    /**
     * True from the start of compression until closeUploadStream runs in one of the compressor's
     * finishing callbacks.
     */
    private boolean mIsUploading;
    private SectionProgressBar mProgressBar;

    private CountDownView countDownView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SmallVideoRecordActivity.class));
    }

    /**
     * The two flags travel as intent extras and are read back in onCreate; both default to false
     * there, which is also what launch gives.
     */
    public static void launchWithOptions(Context context, boolean anchorAuth, boolean needRemark) {
        Intent intent = new Intent(context, SmallVideoRecordActivity.class);
        intent.putExtra(anchorAuthKey, anchorAuth);
        intent.putExtra(remarkKey, needRemark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and full-screen while the camera preview and recording are running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_small_video_record);
        mAnchorAuth = getIntent().getBooleanExtra(anchorAuthKey, false);
        mRemark = getIntent().getBooleanExtra(remarkKey, false);
        // Views must be bound first: the popup, the music dialog and the segment list used later
        // are all created or looked up there.
        findViews();
        initThemePopup(selectThemeView);
        // Clears segments left over in the temp record directory from earlier sessions before any
        // new segment is written.
        clearTempDir();
        // When every permission is already granted this only sets a flag, and the preview then
        // starts in onStart.
        requestPermissions();
        loadThemes();

        // Request code 2 must match the check in onActivityResult, which forwards the picker
        // result back to this helper.
        videoMessageHelper = new VideoMessageHelper(this, 2, new VideoMessageHelper.VideoMessageHelperListener() {
            @Override
            public void onVideoPicked(File videoFile, String videoDisplayName) {
                // A picked video skips recording and goes straight to compression.
                uploadVideo(videoFile.getAbsolutePath());
            }
        });
    }

    /**
     * The popup starts with an empty adapter; loadThemes fills it once the server answers, so
     * mThemes stays null until then.
     */
    private void initThemePopup(View rootView) {
        overlayView = (ImageView) findViewById(R.id.overlay);
        mThemePopup = new ListPopupWindow(this);
        mThemePopup.setAnchorView(rootView);
        mThemePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mThemePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mThemePopup.setDropDownGravity(Gravity.BOTTOM|Gravity.CENTER);
        ArrayList<String> themes = new ArrayList<>();
        mThemeAdapter = new ThemeAdapter(this, themes);
        mThemePopup.setAdapter(mThemeAdapter);
        mThemePopup.setModal(true);
        mThemePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_menu_bg_selector));
        mThemePopup.setListSelector(getResources().getDrawable(R.drawable.theme_menu_bg_selector));
        mThemePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                overlayView.setVisibility(View.GONE);
            }
        });
        mThemePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes mThemes directly, so the adapter rows must be kept
                // in the same order as that list.
                mThemeAdapter.setSelectedPosition(position);
                mThemeAdapter.notifyDataSetChanged();
                mSelectedTheme = mThemes.get(position);
                themeTypeText.setText(mSelectedTheme.getTitle());
                themeBgLayout.setBackgroundResource(R.drawable.small_video_theme_bg_selected);
                mThemePopup.dismiss();
            }
        });
    }

    /**
     * Returns the screen to its never-recorded state: it stops any live segment, deletes segment
     * files on disk and in the recorder, zeroes the duration and restores the initial layout.
     */
    private void resetRecording() {
        if (mRecording) {
            pauseSegment();
        }
        mRecordFinish = false;
        clearTempDir();
        if (mRecorder != null) {
            mRecorder.deleteAllParts();
        }
        mDuration = 0;
        recordStateText.setText(R.string.record_start);
        twoUpLayoutFirst.setVisibility(View.INVISIBLE);
        twoUpLayoutSecond.setVisibility(View.INVISIBLE);
        deleteLayout.setVisibility(View.GONE);
        // Anchor-auth mode keeps the local video submit option hidden here as well as in
        // findViews.
        if (!mAnchorAuth) {
            submitLayout.setVisibility(View.VISIBLE);
        }
        twoDownLayout.setVisibility(View.VISIBLE);
        recordTimeText.setText(String.valueOf("00:00"));
        mProgressBar.reset();
        mRecordFiles.clear();
        deleteButton.setSelected(false);
        deleteText.setText(R.string.delete_back);
        setMusicButton.setEnabled(true);
        setMusicButton.setAlpha(1.0f);
        mProgressBar.setVisibility(View.GONE);
    }

    @SuppressLint("CheckResult")
    private void loadThemes() {
        // The request runs on an IO thread with results on the main thread, and the optional
        // transformer unwraps the response. Errors are only logged, so the theme list simply stays
        // empty.
        DataProvider.getService(DynamicApi.class).getDynamicThemes()
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer()).subscribe(
                optional -> onThemesLoaded(optional),
                e -> logError(e));
    }

    private void onThemesLoaded(Optional themes) {
        // The unchecked cast relies on the API delivering a list of ThemeInfo.
        setThemes((List<ThemeInfo>) themes.get());
    }

    private static void logError(Throwable e) {
        LogUtils.logInfo(e.getMessage());
    }

    private void setThemes(List<ThemeInfo> themes) {
        mThemes = themes;
        mThemeAdapter.setThemes(mThemes);
        mThemeAdapter.notifyDataSetChanged();
    }

    /**
     * Starts one new segment. It writes a new video and cover file pair named by the same
     * millisecond timestamp, appends the video path to mRecordFiles, and switches the layout to
     * the recording state.
     */
    private void startSegment() {
        // On a resumed recording the bar is given the current position in 100 ms units before the
        // new segment starts. For example, 12345 ms becomes 123.
        if (mDuration > 0) {
            mProgressBar.updateProgress((int) mDuration/100, true);
        }
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mCurrentRecordFile = newSegmentPath();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String outputVideoFile = StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP)
                + "VID_" + timestamp + ".mp4";
        String outputCoverFile = StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP)
                + "VID_" + timestamp + ".jpg";
        mRecordFiles.add(outputVideoFile);
        // Cleared so that completion waits for this segment's onRecordComplete.
        mRecordFinish = false;
        mRecorder.startRecord(outputVideoFile, outputCoverFile);
        mRecording = true;
        setMusicButton.setEnabled(false);
        setMusicButton.setAlpha(0.5f);
        themeBgLayout.setVisibility(View.INVISIBLE);
        recordStateText.setText(R.string.record_pause);
        twoUpLayoutFirst.setVisibility(View.INVISIBLE);
        twoUpLayoutSecond.setVisibility(View.INVISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);
        twoDownLayout.setVisibility(View.INVISIBLE);
        deleteButton.setSelected(false);
        deleteText.setText(R.string.delete_back);
    }

    /**
     * Stops the current segment. The paused layout is shown only when some time was recorded, so
     * stopping at zero duration leaves the layout as it was.
     */
    private void pauseSegment() {
        mRecorder.stopRecord();
        mRecording = false;
        if (mDuration > 0) {
            themeBgLayout.setVisibility(View.VISIBLE);
            recordStateText.setText(R.string.record_go);
            twoUpLayoutFirst.setVisibility(View.VISIBLE);
            twoUpLayoutSecond.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.GONE);
            twoDownLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the whole elapsed seconds as 00:ss. The integer division truncates before rint runs,
     * so 7450 ms shows 00:07 and 12345 ms shows 00:12. The recording cap near 30 seconds keeps the
     * minutes at 00.
     */
    private void updateTimeText() {
        int seconds = (int) Math.rint(mDuration / 1000L);
        if (seconds < 10) {
            recordTimeText.setText(String.valueOf("00:0" + seconds));
        } else {
            recordTimeText.setText(String.valueOf("00:" + seconds));
        }
    }

    /**
     * Builds a temp path from the current millisecond time; two calls within the same millisecond
     * return the same path.
     */
    private String newSegmentPath() {
        String outputVideoFile = StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP)
                + "VID_" + String.valueOf(System.currentTimeMillis()) + ".mp4";
        return outputVideoFile;
    }

    /**
     * Empties the temp record directory, or recreates it when the path is missing or is not a
     * directory. Only files directly inside are deleted; listFiles returning null or nothing falls
     * through to mkdirs.
     */
    private void clearTempDir() {
        File dir = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP));
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            return;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            dir.mkdirs();
        }
    }

    /**
     * Confirming closes the activity without saving, and cancelling only closes the dialog.
     */
    private void confirmCancel() {
       HintDialog dialog = new HintDialog(this, getString(R.string.cancel_record_video)) ;
       dialog.setCloseVisible(false);
       dialog.setListener(new HintDialog.Listener() {
           @Override
           public void onCancel() {
                dialog.dismiss();
           }

           @Override
           public void onConfirm() {
               dialog.dismiss();
               SmallVideoRecordActivity.this.finish();
           }
       });
       dialog.show();
    }

    /**
     * Confirming discards every recorded segment through resetRecording.
     */
    private void confirmReRecord() {
       HintDialog dialog = new HintDialog(this, getString(R.string.re_record_video));
       dialog.setCloseVisible(false);
       dialog.setListener(new HintDialog.Listener() {
           @Override
           public void onCancel() {
                dialog.dismiss();
           }

           @Override
           public void onConfirm() {
                resetRecording();
                dialog.dismiss();
           }
       });
       dialog.show();
    }

    /**
     * Cancels only when the countdown view is visible; onDestroy calls this after super.onDestroy.
     */
    private void stopCountDown() {
        if (countDownView != null && countDownView.getVisibility() == View.VISIBLE) {
            countDownView.cancel();
        }
    }


    /**
     * Compresses the given file into resultVideoPath and opens the process screen on success. The
     * input stream stays open while the compressor reads through its descriptor, and
     * closeUploadStream closes it in the success, failure and cancel callbacks.
     */
    private void uploadVideo(final String originFile) {
        final File file = new File(originFile);
        File result = new File(resultVideoPath);
        // The plain path is parsed as a URI only so its metadata can be read to choose a
        // compression config.
        Uri uri = Uri.parse(file.getAbsolutePath());
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            FileDescriptor fileDescriptor = fileInputStream.getFD();
            final CircleProgressDialog progressDialog = new CircleProgressDialog(this);
            progressDialog.show();
            progressDialog.setProgress(0);
            mIsUploading = true;
            VideoCompressor.CompressListener listener = new VideoCompressor.CompressListener() {
                @Override
                public void onProgress(double percent) {
                    // The progress dialog uses a 0 to 1000 scale. For example, a reported fraction
                    // of 0.4567 is shown as 457, and success forces it to 1000.
                    if (percent > 0) {
                        progressDialog.setProgress((int) Math.round(percent * 1000));
                    }
                }

                @Override
                public void onSuccess() {
                    closeUploadStream(fileInputStream);
                    progressDialog.setProgress(1000);
                    progressDialog.dismiss();
                    goToProcess(resultVideoPath);
                }

                @Override
                public void onFailure(Exception error) {
                    closeUploadStream(fileInputStream);
                    progressDialog.dismiss();
                    ToastUtils.showToast(SmallVideoRecordActivity.this, R.string.upload_video_fail);
                }

                @Override
                public void onCancel() {
                    closeUploadStream(fileInputStream);
                    progressDialog.dismiss();
                }
            };
            // The larger of the video's dimensions chooses the config. Below 1000 pixels, the
            // low-res config with 1200 * 1000 is used; at 1000 or more, the high-res config with
            // 1800 * 1000 is used.
            long maxDimension = VideoMetaUtils.getVideoMaxDimension(this, uri);
            VideoCompressor compressor;
            if (maxDimension < 1000) {
                compressor = VideoCompressor.getInstance();
                compressor.compress(fileDescriptor, result.getAbsolutePath(), CompressConfigs.createLowResConfig(1200 * 1000),
                        listener);
            } else {
                compressor = VideoCompressor.getInstance();
                compressor.compress(fileDescriptor, result.getAbsolutePath(), CompressConfigs.createHighResConfig(1800 * 1000),
                        listener);
            }
        } catch (FileNotFoundException e) {
            // Reached when opening the file or getting its descriptor fails; no progress dialog
            // has been shown by then, so only a toast appears.
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.upload_video_fail);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, R.string.upload_video_fail);
        }
    }

    /**
     * Also clears mIsUploading. A failed close is ignored because the compression has already
     * finished at this point.
     */
    private void closeUploadStream(FileInputStream fileInputStream) {
        mIsUploading = false;
        try {
            fileInputStream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Passes the video to the process screen and finishes this one. Theme id and title come from
     * any selected theme, and the music position is passed only when hasTheme is set, otherwise as
     * -1.
     */
    private void goToProcess(String videoSrc) {
        String themeId = null;
        String title = null;
        int position = -1;
        if (hasTheme) {
            if (mSelectedTheme != null) {
                themeId = String.valueOf(mSelectedTheme.getId());
                title = mSelectedTheme.getTitle();
            }
            position = mSelectedThemeIndex;
        } else {
            if (mSelectedTheme != null) {
                themeId = String.valueOf(mSelectedTheme.getId());
                title = mSelectedTheme.getTitle();
            }
        }
        SmallVideoProcessActivity.start(this, videoSrc, themeId, title, position, mAnchorAuth, mRemark);
        finish();
    }

    /**
     * Needs storage, camera and microphone. When any is missing, all three are requested, and the
     * subscription is bound to this activity's lifecycle.
     */
    @SuppressLint("CheckResult")
    private void requestPermissions() {
        PermissionRequester permissionRequester = new PermissionRequester(this);
        if (permissionRequester.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && permissionRequester.isGranted(Manifest.permission.CAMERA)
                && permissionRequester.isGranted(Manifest.permission.RECORD_AUDIO)) {
            permissionGranted = true;
            return;
        }
        permissionRequester
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .compose(this.bindToLifecycle())
                .subscribe(granted -> onPermissionGranted(granted));
    }

    /**
     * Marks permissions as granted and starts the preview straight away, because onStart may
     * already have run while the request was pending.
     */
    private void onPermissionGranted(Boolean granted) {
        permissionGranted = true;
        initRecorder();
    }

    private void findViews() {
        selectThemeView = (LinearLayout) findViewById(R.id.select_theme_view);
        themeBgLayout = (LinearLayout) findViewById(R.id.theme_bg);
        themeBgLayout.setOnClickListener(this);
        themeTypeText = (TextView) findViewById(R.id.type_select_tv);
        findViewById(R.id.switch_camera_btn).setOnClickListener(this);

        startRecordView = (ImageView) findViewById(R.id.start_record_iv);
        startRecordView.setOnClickListener(this);
        recordStateText = (TextView) findViewById(R.id.record_state_tv);
        recordTimeText = (TextView) findViewById(R.id.record_time);

        deleteText = (TextView) findViewById(R.id.delete_tv);
        deleteButton = (ImageView) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);
        setMusicButton = (ImageView) findViewById(R.id.set_music_btn);
        setMusicButton.setOnClickListener(this);
        twoUpLayoutFirst = findViewById(R.id.layout_record_two_up_1);
        twoUpLayoutSecond = findViewById(R.id.layout_record_two_up_2);
        deleteLayout = findViewById(R.id.delete_layout);
        submitLayout = findViewById(R.id.submit_layout);
        twoDownLayout = findViewById(R.id.layout_record_two_down);
        findViewById(R.id.re_record_btn).setOnClickListener(this);
        findViewById(R.id.complete_btn).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);

        countDownView = (CountDownView) findViewById(R.id.count_down_view);
        findViewById(R.id.cancel_view).setOnClickListener(this);

        musicDialog = new MusicSelectDialog(this);
        musicDialog.setListener(this);

        // The segment list is created here, so findViews must run before any recording or reset
        // touches it.
        mRecordFiles = new ArrayList<>();
        mProgressBar = (SectionProgressBar) findViewById(R.id.progress);

        // Anchor-auth mode hides the local video submit button and the top view.
        if (mAnchorAuth) {
            submitLayout.setVisibility(View.GONE);
            findViewById(R.id.top_view).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the recorder and clears the field, so a later onStop skips stopPreview.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountDown();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Back goes through the same cancel confirmation as the cancel view instead of closing
     * straight away.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmCancel();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the camera preview at most once per start/stop cycle; onStop clears previewStarted.
     * The recorder object is created once and reused across cycles.
     */
    private void initRecorder() {
        if (previewStarted) {
            return;
        }
        previewStarted = true;
        if (mRecorder == null) {
            mRecorder = new VideoRecorder(this);
            // A new recorder drops any parts it already holds before listening for progress.
            mRecorder.deleteAllParts();
            mRecorder.setRecordListener(this);
        }
        TXCloudVideoView videoView = (TXCloudVideoView) findViewById(R.id.preview_surface);
        mRecorder.startPreview(videoView, 1, 1800);
    }

    /**
     * Only the flag is used; the result code and the paths reported here are not read.
     */
    @Override
    public void onRecordComplete(int result, String desc, String outputPath, String coverPath) {
        mRecordFinish = true;
    }

    /**
     * Each report replaces mDuration. Time is compared in 100 ms units, so the segment is paused
     * once 30100 ms is reached. For example, 30050 ms gives 300 and recording continues, while
     * 30100 ms gives 301 and recording pauses.
     */
    @Override
    public void onRecordProgress(long duration) {
        mDuration = duration;
        if (mDuration / 100 < 301) {
            mProgressBar.setProgress((int) mDuration /100);
            updateTimeText();
            // The first progress report means the countdown has led into real recording, so
            // another countdown may start later.
            isCounting = false;
        } else {
            pauseSegment();
        }
    }

    public void setCountDownValue(int value) {
        countDownView.start(value);
    }

    public void setCountDownListener(CountDownView.CountDownListener listener) {
        countDownView.setCountDownStatusListener(listener);
    }

    @Override
    public void onDefaultChosen() {
        mRecorder.pauseBgm();
    }

    @Override
    public void onItemChosen(int index) {

    }

    /**
     * Closing the dialog without a confirmed non-zero choice drops any index left from browsing,
     * and any preview music is paused.
     */
    @Override
    public void onDismissed() {
        if (!hasTheme) mSelectedThemeIndex = -1;
        mRecorder.pauseBgm();
    }

    /**
     * Index 0 in the dialog means no music: hasTheme is cleared and -1 is stored. Any other index
     * is kept as is.
     */
    @Override
    public void onConfirmed(int index) {
        if (index ==0) {
            hasTheme = false;
            index = -1;
        } else {
            hasTheme = true;
        }
        mSelectedThemeIndex = index;
    }

    /**
     * Only request code 2 from the local video picker is handled here; super is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            videoMessageHelper.onGetLocalVideoResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_view:
                confirmCancel();
                break;
             case R.id.re_record_btn:
                confirmReRecord();
                break;
            // Completion needs at least 5000 ms recorded, at least one segment, and the recorder's
            // completion callback for the latest segment. If the callback has not arrived yet the
            // tap does nothing, and the user must tap again.
            case R.id.complete_btn:
                if (mDuration < 5000) {
                    ToastUtils.showToast(this, R.string.video_time_limit);
                    return;
                }
                if (mRecordFiles.size() <= 0) {
                    return;
                }
                if (mRecordFinish) {
                    // Only the last segment file is passed on, not a merge of all segments.
                    String currentRecordFile = mRecordFiles.get(mRecordFiles.size()-1);
                    goToProcess(currentRecordFile);
                }
                break;
            case R.id.submit_btn:
                videoMessageHelper.chooseVideoFromLocal();
                break;
            case R.id.theme_bg:
                showThemePopup(selectThemeView);
                break;
            case R.id.switch_camera_btn:
                if (mRecorder != null) {
                    mRecorder.switchCamera();
                }
                break;
            case R.id.set_music_btn:
                // The dialog shows -1 (no selection) unless a non-zero music index was confirmed.
                musicDialog.setSelectedIndex(mSelectedThemeIndex == -1 || !hasTheme ? -1 : mSelectedThemeIndex);
                musicDialog.setListener(SmallVideoRecordActivity.this);
                musicDialog.show();
                break;
             // With nothing recorded, the tap starts a three-second countdown that then starts the
             // first segment. Otherwise it toggles pause and resume, and resuming is refused at or
             // beyond the 301-unit cap.
             case R.id.start_record_iv:
                 if (mDuration == 0) {
                     // Ignores repeat taps while a countdown is already running.
                     if (isCounting) {
                         return;
                     }
                     isCounting = true;
                     recordStateText.setText("");
                     themeBgLayout.setVisibility(View.INVISIBLE);
                     twoUpLayoutFirst.setVisibility(View.INVISIBLE);
                     twoUpLayoutSecond.setVisibility(View.INVISIBLE);
                     deleteLayout.setVisibility(View.VISIBLE);
                     submitLayout.setVisibility(View.GONE);
                     twoDownLayout.setVisibility(View.INVISIBLE);
                     setCountDownListener(new CountDownView.CountDownListener() {
                         @Override
                         public void onCountDownTick(int remaining) {

                         }

                         @Override
                         public void onCountDownFinish() {
                             startRecordView.setVisibility(View.VISIBLE);
                             startSegment();
                         }
                     });
                     setCountDownValue(3);
                 } else {
                     if (mRecording) {
                         pauseSegment();
                     } else {
                         // Same cap as onRecordProgress: 30100 ms or more blocks further segments.
                         if (mDuration /100 < 301) {
                             startSegment();
                         }
                     }
                 }
                 break;
            // Deleting takes two taps: the first selects the button and highlights the last
            // section, and the second, while selected, deletes that segment.
            case R.id.delete_btn:
                 if (deleteButton.isSelected()) {
                     deleteButton.setSelected(false);
                     deleteText.setText(R.string.delete_back);
                     setEventObservers(false);
                 } else {
                     deleteButton.setSelected(true);
                     deleteText.setText(R.string.delete);
                     setEventObservers(true);
                 }
                 break;
            default:
                break;
        }
    }

    /**
     * A true argument only highlights. A false argument removes the last segment from disk, from
     * the recorder and from the progress bar, then rebuilds mDuration from the bar. Nothing
     * happens when no segment exists.
     */
    private void setEventObservers(boolean isPause) {
        if (mRecordFiles.size() <= 0) return;

        if (isPause) {
            mProgressBar.showHighlight();
        } else {
            int last = mRecordFiles.size() - 1;
            String deletedPath = mRecordFiles.get(last);
            File file = new File(deletedPath);
            if (file.exists()) {
                file.delete();
            }
            if (mRecorder != null) {
                mRecorder.deleteLastPart();
            }
            mRecordFiles.remove(last);
            mProgressBar.undo();
            // The bar counts in 100 ms units, so a remaining progress of 57 restores mDuration to
            // 5700 ms.
            mDuration = mProgressBar.getProgress() * 100;
            // Removing the only segment brings the duration to zero and resets the whole screen,
            // so the next tap on the record button runs the countdown again.
            if (mDuration ==  0) resetRecording();
            updateTimeText();
        }
    }

    /**
     * The popup is normally built in onCreate; the null check rebuilds it if it is missing. The
     * overlay shown here is hidden again by the popup's dismiss listener.
     */
    private void showThemePopup(final View rootView) {
        if (mThemePopup == null) {
            initThemePopup(rootView);
        }
        mThemePopup.show();
        overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the preview after onStop stopped it, but only once permissions are known to be
        // granted.
        if (permissionGranted) initRecorder();
    }

    /**
     * Going to the background cancels a running countdown, pauses any live segment so its file is
     * closed, and stops the preview so onStart can start it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (countDownView.isRunning()) {
            recordStateText.setText(getString(R.string.record_start));
            countDownView.cancel();
        }
        if (mRecording) {
            pauseSegment();
        }
        if (mRecorder != null) {
            mRecorder.stopPreview();
            previewStarted = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
