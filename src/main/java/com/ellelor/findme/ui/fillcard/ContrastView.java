/*
 * Runs a face check on a card: it starts a camera preview, records a clip with a cover image when
 * the user starts, uploads both with the user id and shows a pass or fail result. Control runs
 * from refreshUserInfo through requestPermissions to initRecorder, then from onStartContrast to
 * VideoRecordListener.onRecordComplete, submitContrast, and finally showContrastSuccess or
 * onContrastError. The recorder, the recording flag and the two captured files are shared by these
 * steps. A fresh recorder is built only after releaseRecorder has cleared the old one, since
 * initRecorder does nothing while one exists.
 */
package com.ellelor.findme.ui.fillcard;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.repo.multipart.FileProgressRequestBody;
import com.ellelor.findme.repo.multipart.TextRequestBody;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.util.RxTimer;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.StorageUtils2;
import com.ellelor.findme.util.ToastUtils;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class ContrastView extends BaseCardView {
    @BindView(R.id.compare_img)
    ImageView mCompareImg;
    @BindView(R.id.origin_img)
    ImageView mOriginImg;
    @BindView(R.id.video_view)
    TXCloudVideoView mVideoView;
    @BindView(R.id.re_upload)
    TextView mReUpload;
    @BindView(R.id.re_contrast)
    TextView mReContrast;
    @BindView(R.id.start_contrast)
    TextView mStartContrast;
    @BindView(R.id.auth_anim)
    ImageView mAuthAnim;
    @BindView(R.id.result_desc)
    TextView mResultDesc;
    @BindView(R.id.video_scan)
    ImageView mVideoScan;
    @BindView(R.id.complete)
    TextView mComplete;
    @BindView(R.id.contrast_content)
    TextView mContrastContent;
    @BindView(R.id.result_view)
    View mResultView;
    @BindView(R.id.record_view)
    View mRecordView;
    @BindView(R.id.video_mask)
    View mVideoMask;

    private TXUGCRecord recorder;
    private com.e.a.b permissionRequester;
    private ReUploadListener reUploadListener;
    /**
     * Set only once an upload starts; loadImages shows capturedImage and deleteCapturedFiles
     * removes both.
     */
    private File capturedVideo, capturedImage;
    /**
     * True from startRecord until a completed recording is handed on, so releaseRecorder knows
     * whether stopRecord is needed.
     */
    private boolean recording;
    /**
     * refreshUserInfo (the page is selected) can arrive before init. Until then there are no views
     * to attach the camera preview to.
     */
    private boolean viewReady;
    /**
     * Chooses the completion button's label: next step when true, complete otherwise.
     */
    private boolean nextStepMode;

    public ContrastView(BaseLifecycleActivity activity, SubmitListener submitListener, ReUploadListener reUploadListener, boolean nextStepMode) {
        super(activity, submitListener);
        this.reUploadListener = reUploadListener;
        this.permissionRequester = new com.e.a.b(activity);
        this.nextStepMode = nextStepMode;
    }

    @Override
    public void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.fill_card_contrast, null);
        ButterKnife.bind(this, view);
        viewReady = true;
        updateCompleteButton();
    }

    @Override
    public void refreshUserInfo() {
        super.refreshUserInfo();
        // Before init the request is skipped, and init does not make it, so the preview waits for
        // a later refreshUserInfo or a re-contrast tap.
        if (!viewReady) {
            return;
        }

        requestPermissions();
    }

    @Override
    public void release() {
        // The hosts call this when the card's page is destroyed: the camera and recorder are freed.
        releaseRecorder();
    }

    @OnClick(R.id.complete)
    void onHandleComplete() {
        if (listener != null) {
            listener.onSubmited();
        }

        deleteCapturedFiles();
        RxTimer.cancelTimer();
        PrefCache.remove("user.profile.avatar");
    }

    @OnClick(R.id.re_upload)
    void onHandleReUpload() {
        // Both reset handlers delete the uploaded files and restore the recording layout;
        // re-upload then defers to the host, while re-contrast requests a new preview.
        deleteCapturedFiles();
        resetContrastView();
        reUploadListener.onReUpload();
    }

    @OnClick(R.id.re_contrast)
    void onHandleReContrast() {
        deleteCapturedFiles();
        resetContrastView();
        requestPermissions();
    }

    @OnClick(R.id.start_contrast)
    void onStartContrast() {
        // Each name reads SystemClock.uptimeMillis separately, so the two timestamps can differ by
        // a tick.
        File dir = StorageUtils2.getCacheFile(activity, "authDir");
        String video = new File(dir, "VID_" + SystemClock.uptimeMillis() + ".mp4").getAbsolutePath();
        String image = new File(dir, "IMG_" + SystemClock.uptimeMillis() + ".jpg").getAbsolutePath();
        recorder.startRecord(video, image);
        recording = true;
        // The start button stays disabled from here until a reset or a failed recording re-enables
        // it.
        mStartContrast.setEnabled(false);
        startScanAnimation();
    }

    private void onAutoComplete(long tick) {
        onHandleComplete();
    }

    private void onContrastSuccess(Optional optional) {
        showContrastSuccess();
    }

    @SuppressLint("CheckResult")
    private void submitContrast(File image, File video) {
        Map<String, RequestBody> args = new HashMap<>();
        // The request is a multipart map: text parts for user id and type, and file parts keyed by
        // their content-disposition strings so each carries its file name.
        args.put("userId", new TextRequestBody(userInfo.getUserId()));
        args.put("type", new TextRequestBody("1"));
        args.put(FileProgressRequestBody.contentDisposition("image", image.getName()),
                new FileProgressRequestBody("image", image));
        args.put(FileProgressRequestBody.contentDisposition("video", video.getName()),
                new FileProgressRequestBody("video", video));

        // The outcome is delivered to onContrastSuccess or onContrastError after the two compose
        // transformers.
        DataProvider.getService(UserApi.class).submitAuth(args)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(this::onContrastSuccess,
                        this::onContrastError);
        capturedImage = image;
        capturedVideo = video;
    }

    private void showAuthResult(boolean success) {
        loadImages();
        mAuthAnim.setImageResource(success ? R.drawable.video_auth_success : R.drawable.video_auth_fail);
        animateIn(mAuthAnim);
    }

    private void onContrastError(Throwable error) {
        // The recorder is released on both outcomes, so a retry through requestPermissions builds
        // a new one.
        releaseRecorder();

        mVideoScan.clearAnimation();
        mVideoScan.setVisibility(View.GONE);
        mRecordView.setVisibility(View.GONE);
        mResultView.setVisibility(View.VISIBLE);
        mReUpload.setVisibility(View.VISIBLE);
        mReContrast.setVisibility(View.VISIBLE);
        mContrastContent.setVisibility(View.GONE);
        mResultDesc.setTextColor(ContextCompat.getColor(activity, R.color.mq_color_ED5565));
        // Only an ApiException with code 2014 gets the not-similar message plus the fail badge
        // over both images; any other error shows the generic failure with the images but no
        // badge.
        if (!(error instanceof ApiException) || ((ApiException) error).getCode() != 2014) {
            loadImages();
            mResultDesc.setText(R.string.check_face_fail);
        } else {
            mResultDesc.setText(R.string.check_face_not_similar);
            showAuthResult(false);
        }
    }

    private void onPermissionError(Throwable throwable) {
        mStartContrast.setEnabled(false);
    }

    private void updateCompleteButton() {
        mComplete.setText(nextStepMode ? R.string.next_step : R.string.complete);
    }

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        // Subscribes with an empty item consumer: an error disables the start button, and only
        // completion goes on to initRecorder.
        permissionRequester.d(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(Functions.emptyConsumer(),
                        this::onPermissionError,
                        this::initRecorder);
    }

    private void initRecorder() {
        // The null guard makes repeat calls do nothing while a recorder exists; releaseRecorder
        // resets it to null so a later call builds a new one.
        if (recorder == null) {
            recorder = TXUGCRecord.getInstance(activity);
            TXRecordCommon.TXUGCCustomConfig cfg = new TXRecordCommon.TXUGCCustomConfig();
            cfg.videoResolution = 0;
            cfg.videoBitrate = 600;
            cfg.maxDuration = 3000;
            cfg.minDuration = 3000;
            cfg.isFront = true;
            recorder.setBeautyDepth(0, 5, 5, 0);
            // The preview is bound to mVideoView, which exists only after init, hence the
            // viewReady check in refreshUserInfo.
            recorder.startCameraCustomPreview(cfg, mVideoView);
            recorder.setVideoRecordListener(new VideoRecordListener());
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // The listener is detached first so onRecordComplete is no longer wired to this
            // recorder while it is being stopped.
            recorder.setVideoRecordListener(null);
            recorder.getPartsManager().deleteAllParts();
            if (recording) {
                recorder.stopRecord();
                recording = false;
            }
            recorder.stopCameraPreview();
            recorder.release();
        }
        recorder = null;
    }

    private void resetContrastView() {
        mVideoScan.clearAnimation();
        mStartContrast.setEnabled(true);
        mContrastContent.setVisibility(View.VISIBLE);
        mVideoScan.setVisibility(View.GONE);
        mRecordView.setVisibility(View.VISIBLE);
        mResultView.setVisibility(View.GONE);
        mComplete.setVisibility(View.GONE);
        mReContrast.setVisibility(View.GONE);
        mReUpload.setVisibility(View.GONE);
    }

    private void showContrastSuccess() {
        releaseRecorder();

        mVideoScan.clearAnimation();
        mVideoScan.setVisibility(View.GONE);
        mRecordView.setVisibility(View.GONE);
        mResultView.setVisibility(View.VISIBLE);
        mComplete.setVisibility(View.VISIBLE);
        mContrastContent.setVisibility(View.GONE);
        mResultDesc.setText(R.string.check_face_success);
        mResultDesc.setTextColor(ContextCompat.getColor(activity, R.color.mq_color_48CFAD));
        // Marks the stored user's videoAuth as 2 and saves it, then after the 10000 delay passed
        // to RxTimer completes the card by itself unless complete is tapped first.
        UserInfo user = LoginSession.getCurrentUser();
        user.setVideoAuth(2);
        LoginSession.saveUser(user);
        showAuthResult(true);
        RxTimer.cancelTimer();
        RxTimer.startDelay(10000L, this::onAutoComplete);
    }

    private void loadImages() {
        String local = PrefCache.getString("user.profile.avatar");
        (local != null && new File(local).exists()
                ? Glide.with(activity).load(Uri.fromFile(new File(local)))
                : Glide.with(activity).load(userInfo.getAvatar()))
                .into(mOriginImg);

        Glide.with(activity)
                .load(Uri.fromFile(capturedImage))
                .into(mCompareImg);
    }

    private void startScanAnimation() {
        ViewAnimator.animate(mVideoScan)
                .onStart(this::showScanLine)
                .translationY((int) (mVideoMask.getHeight() * 0.084), (int) (mVideoMask.getHeight() * 0.72))
                .duration(2500)
                .repeatCount(ValueAnimator.INFINITE)
                .repeatMode(ValueAnimator.REVERSE)
                .start();
    }

    /**
     * Null or missing files are skipped, and the delete results are ignored.
     */
    private void deleteCapturedFiles() {
        if (capturedVideo != null && capturedVideo.exists()) {
            capturedVideo.delete();
        }

        if (capturedImage != null && capturedImage.exists()) {
            capturedImage.delete();
        }
    }

    private void showScanLine() {
        mVideoScan.setVisibility(View.VISIBLE);
    }

    private class VideoRecordListener implements TXRecordCommon.ITXVideoRecordListener {
        @Override
        public void onRecordEvent(int event, Bundle param) {

        }

        @Override
        public void onRecordProgress(long milli) {

        }

        @Override
        public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
            // A retCode of 0 or 2 counts as a usable recording; anything else discards the
            // recorder, requests a new preview, re-enables the start button and shows a retry
            // toast.
            if (result.retCode == 0 || result.retCode == 2) {
                // recording is cleared before the upload so a later releaseRecorder skips
                // stopRecord.
                recording = false;
                submitContrast(new File(result.coverPath), new File(result.videoPath));
            } else {
                releaseRecorder();
                requestPermissions();
                mStartContrast.setEnabled(true);
                ToastUtils.showMessage(activity, "录制错误，请重试");
            }
        }
    }

    public interface ReUploadListener {
        void onReUpload();
    }
}
