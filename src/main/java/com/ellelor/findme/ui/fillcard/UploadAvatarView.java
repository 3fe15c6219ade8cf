/*
 * A fill-card step that lets the user pick, crop and upload an avatar, or keep the one already on
 * the account. onPickAvatar opens a camera-or-gallery dialog whose choice leads through
 * requestPermissionAndPick to the picker. The picker's result reaches onActivityResult, which
 * stores the chosen file in avatarFile. onNextClicked either uploads that file and waits for
 * onAlbumChecked or onError, or, with no local file, submits the existing avatar URL. avatarFile
 * and the account's avatar URL together decide whether the next button is enabled.
 */
package com.ellelor.findme.ui.fillcard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.PhotoAlbum;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.multipart.FileProgressRequestBody;
import com.ellelor.findme.repo.multipart.TextRequestBody;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.dialog.CameraDialog;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import io.reactivex.internal.functions.Functions;

import java.io.File;

public class UploadAvatarView extends BaseCardView {
    /**
     * Image chosen in the picker and not yet accepted. It is cleared when the server check fails
     * and on refreshUserInfo.
     */
    private File avatarFile;
    /**
     * Set once the views are bound. refreshUserInfo does nothing before that, because the bound
     * fields would still be null.
     */
    private boolean initialized;
    @BindView(R.id.avatar_img)
    ImageView mAvatarImg;
    @BindView(R.id.check_anim)
    View mCheckAnim;
    @BindView(R.id.fail_text)
    TextView mFailText;
    @BindView(R.id.fail_title)
    TextView mFailTitle;
    @BindView(R.id.next_step)
    TextView mNextStep;
    private com.e.a.b permissionHelper;

    public UploadAvatarView(BaseLifecycleActivity activity, SubmitListener submitListener) {
        super(activity, submitListener);
        this.permissionHelper = new com.e.a.b(activity);
    }

    /**
     * Called with 1 from the gallery choice and 2 from the camera choice, with the same option
     * object for both.
     */
    @SuppressLint({"CheckResult"})
    private void requestPermissionAndPick(int requestCode, PickImageHelper.PickImageOption option) {
        // The picker starts only when both permissions are granted. Errors are discarded, so
        // a stream that ends in error never opens the picker.
        this.permissionHelper.c(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                startPick(option, requestCode);
            }
        }, Functions.emptyConsumer());
    }

    /**
     * A negative check status counts as a rejection. The failure texts are shown and the local
     * file is dropped so the next press cannot re-send it; updateNextButton then keeps the button
     * enabled only if the account already has an avatar URL. Any other status is accepted, and the
     * returned URL becomes the saved user's avatar.
     */
    private void onAlbumChecked(PhotoAlbum photoAlbum) {
        if (photoAlbum.getCheckStatus() < 0) {
            this.mFailTitle.setVisibility(View.VISIBLE);
            this.mFailText.setVisibility(View.VISIBLE);
            this.mFailTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.mq_main_color));
            this.mFailTitle.setText(R.string.check_fail_or_upload_again);
            this.mFailText.setText(R.string.upload_avatar_failure);
            this.avatarFile = null;
            animateIn(this.mCheckAnim);
            updateNextButton();
            return;
        }
        this.mFailTitle.setVisibility(View.INVISIBLE);
        this.mFailText.setVisibility(View.INVISIBLE);
        UserInfo userInfo = LoginSession.getCurrentUser();
        userInfo.setAvatar(photoAlbum.getUrl());
        userInfo.setVideoAuth(0);
        LoginSession.saveUser(userInfo);
        // The preference gets the local path here, while onNextClicked stores a URL under the same
        // key when no new file was picked.
        if (this.avatarFile != null) {
            PrefCache.putString("user.profile.avatar", this.avatarFile.getAbsolutePath());
        }
        if (this.listener != null) {
            this.listener.onSubmited();
        }
    }

    /**
     * With the option built in onPickAvatar, crop is set, so the picker opens in single-select
     * crop mode at 720 by 1028. The other branch forwards the option's multi-select settings. The
     * 14 passed here is what onActivityResult matches.
     */
    private void startPick(PickImageHelper.PickImageOption option, int requestCode) {
        if (!option.crop) {
            PickImageActivity.start(this.activity, 14, requestCode, option.outputPath, option.multiSelect, option.multiSelectMaxCount, false, false, 0, 0);
        } else {
            PickImageActivity.start(this.activity, 14, requestCode, option.outputPath, false, 1, false, true, option.cropOutputImageWidth, option.cropOutputImageHeight);
        }
    }

    /**
     * Sends the user id as a text part and the file as the avatar part. The response goes to
     * onAlbumChecked and any error to onError.
     */
    @SuppressLint({"CheckResult"})
    private void uploadAvatar(File avatarFile) {
        DataProvider.getService(UserApi.class).uploadAvatar(new TextRequestBody(this.userInfo.getUserId()), new FileProgressRequestBody("avatar", avatarFile).getPart()).compose(RxUtils.ioToMainTransformer()).compose(RxUtils.resultTransformer()).subscribe(album -> onAlbumChecked(album), this::onError);
    }

    /**
     * An empty or null path is ignored, so the previous file and image stay in place.
     */
    private void setAvatarFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            this.mAvatarImg.setImageURI(Uri.fromFile(file));
            this.avatarFile = file;
            updateNextButton();
        }
    }

    private void showAvatar() {
        if (TextUtils.isEmpty(this.userInfo.getAvatar())) {
            this.mAvatarImg.setImageBitmap(null);
        } else {
            Glide.with(this.activity).load(this.userInfo.getAvatar()).into(this.mAvatarImg);
        }
    }

    /**
     * Enabled when a picked file still exists on disk or the account has an avatar URL. For
     * example, a user with no URL whose picked file was deleted gets a disabled button.
     */
    private void updateNextButton() {
        boolean enabled = false;
        if ((this.avatarFile != null && this.avatarFile.exists()) || !TextUtils.isEmpty(this.userInfo.getAvatar())) {
            enabled = true;
        }
        this.mNextStep.setEnabled(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK, so cancelled picks are ignored. A result clears the failure
        // texts and hides the check animation left from an earlier rejection.
        if (resultCode == -1 && requestCode == 14) {
            setAvatarFile(intent.getStringExtra("file_path"));
            this.mFailTitle.setVisibility(View.INVISIBLE);
            this.mFailText.setVisibility(View.INVISIBLE);
            this.mCheckAnim.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(Context context) {
        this.view = LayoutInflater.from(context).inflate(R.layout.fill_card_upload, null);
        ButterKnife.bind(this, this.view);
        this.initialized = true;
        // The fail title doubles as a hint line: here it shows the photo tip in the neutral
        // colour, while failures switch it to the main colour.
        this.mFailTitle.setVisibility(View.VISIBLE);
        this.mFailTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.mq_color_666666));
        this.mFailTitle.setText(R.string.photo_check_tip);
        showAvatar();
        updateNextButton();
    }

    @Override
    protected void onError(Throwable e) {
        // Unlike a rejected check, an error keeps avatarFile. updateNextButton therefore
        // re-enables the button that onNextClicked disabled, and the same file can be sent again.
        this.mFailTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.mq_main_color));
        this.mFailTitle.setText(R.string.avatar_check_fail);
        updateNextButton();
    }

    @Override
    public void refreshUserInfo() {
        super.refreshUserInfo();
        // Before init the bound views are null, so the reset is skipped.
        if (this.initialized) {
            this.avatarFile = null;
            // The button state set here is then recomputed by updateNextButton from the cleared
            // file and the refreshed user's avatar.
            this.mNextStep.setEnabled(true);
            this.mFailTitle.setVisibility(View.VISIBLE);
            this.mFailTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.mq_color_666666));
            this.mFailTitle.setText(R.string.photo_check_tip);
            showAvatar();
            updateNextButton();
        }
    }

    @OnClick({2131296939})
    void onNextClicked() {
        // Without a usable local file, an existing avatar URL is stored and the step ends without
        // uploading. With neither, the press does nothing.
        if (this.avatarFile == null || !this.avatarFile.exists()) {
            if (!TextUtils.isEmpty(this.userInfo.getAvatar())) {
                PrefCache.putString("user.profile.avatar", this.userInfo.getAvatar());
                if (this.listener != null) {
                    this.listener.onSubmited();
                }
            }
            return;
        }
        uploadAvatar(this.avatarFile);
        // The button stays disabled while the upload is pending so the file is not sent twice.
        // onAlbumChecked or onError sets its next state.
        this.mFailTitle.setVisibility(View.VISIBLE);
        this.mFailTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.mq_main_color));
        this.mFailTitle.setText(R.string.checking);
        this.mNextStep.setEnabled(false);
    }

    @OnClick({2131297180})
    void onPickAvatar() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = R.string.set_head_image;
        option.crop = true;
        option.multiSelect = false;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 1028;
        CameraDialog cameraDialog = new CameraDialog(this.activity, R.style.CameraDialogStyle);
        cameraDialog.setCallback(new CameraDialog.CameraDialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onTakeFromCamera() {
                UploadAvatarView.this.requestPermissionAndPick(2, option);
            }

            @Override
            public void onTakeFromGallery() {
                UploadAvatarView.this.requestPermissionAndPick(1, option);
            }
        });
        cameraDialog.show();
    }
}
