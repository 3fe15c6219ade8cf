/*
 * Lets the user write a short post, attach up to nine photos and optionally pick a topic, then
 * uploads everything as one multipart request. `selectedImages` is the grid's model: real photos
 * followed, while fewer than nine are attached, by one trailing "add" tile (a TopicSelectedImgInfo
 * with a null path and the added flag set). Pickers, the photo viewer and the topic dialog all
 * report back through onActivityResult or callbacks, and these edit that list and refresh the
 * adapter. Publishing scales the images on a background thread and stores the paths in
 * `uploadPaths`. It then posts message 0 to `handler`, so publish() builds and sends the request
 * on the main thread.
 */
package com.ellelor.findme.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.event.DynamicEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.DynamicItem;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.ThemeInfo;
import com.ellelor.findme.model.TopicSelectedImgInfo;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.DynamicApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.multipart.FileProgressRequestBody;
import com.ellelor.findme.repo.multipart.TextRequestBody;
import com.ellelor.findme.ui.adapter.PublishPictureAdapter;
import com.ellelor.findme.ui.dialog.CameraDialog;
import com.ellelor.findme.ui.dialog.HintDialog;
import com.ellelor.findme.ui.dialog.TopicSelectDialog;
import com.ellelor.findme.util.ScreenUtils;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class PublishTopicActivity extends TitleActivity implements View.OnClickListener,
        PublishPictureAdapter.OnPictureActionListener, TopicSelectDialog.TopicCallback {
    /**
     * Intent extra key; start() always puts 0 under it.
     */
    private static String EXTRA_FROM_TYPE = "FROM_TYPE";

    private TextView topicText;
    private EditText contentEdit;
    private TextView lengthText;

    private List<TopicSelectedImgInfo> selectedImages;
    private PublishPictureAdapter imageAdapter;
    private List<ThemeInfo> themes;
    private String selectedTopic;
    private List<String> uploadPaths;

    /**
     * Message 0 is the only one handled. It moves the publish step from the image-scaling worker
     * thread back onto the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    publish();
                    break;
            }
        }
    };

    /**
     * Accepts any List as the extra and casts it unchecked. Anything else, including a missing
     * extra, gives null.
     */
    private List<PhotoInfo> toPhotoList(Serializable o) {
        if (o != null
                && o instanceof List) {
            return (List<PhotoInfo>) o;
        }

        return null;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PublishTopicActivity.class);
        intent.putExtra(EXTRA_FROM_TYPE, 0);
        context.startActivity(intent);
    }

    /**
     * The progress dialog is closed first, even when the activity is already destroyed. Only a
     * live activity broadcasts the new post, shows the toast, sets RESULT_OK and finishes.
     */
    private void onPublishSuccess(DynamicItem data) {
        dismissProgress();
        if (isDestroyed()) {
            return;
        }

        RxBus.get().post(new DynamicEvent(0, data));
        ToastUtils.showMessage(this, getFormattedString(R.string.publish_topic_success));
        setPublishResult();
        finish();
    }

    private void onPublishResult(Optional response) {
        DynamicItem data = (DynamicItem) response.get();
        onPublishSuccess(data);
    }

    private static void ignoreResult(Boolean result) {
    }

    private void onPublishError(Throwable error) {
        showPublishFailure();
    }

    private void onPhotosDeleted(ArrayList<String> photos) {
        if (photos == null
                || photos.size() == 0) {
            return;
        }

        // The size is taken before removal. An "add" tile is restored only if the grid was full at
        // nine items and none is present now. For example, nine photos with one deleted leaves
        // eight, so the tile is appended again.
        int size = this.selectedImages.size();
        for (String photo : photos) {
            Iterator<TopicSelectedImgInfo> iterator = this.selectedImages.iterator();
            while (iterator.hasNext()) {
                TopicSelectedImgInfo info = iterator.next();
                if (photo.endsWith(info.getImgUrl())) {
                    iterator.remove();
                    break;
                }
            }
        }

        boolean hasAdd = false;
        for (TopicSelectedImgInfo info : this.selectedImages) {
            if (info.isAdded()) {
                hasAdd = true;
                break;
            }
        }

        if (size == 9 && !hasAdd) {
            TopicSelectedImgInfo isAddInfo = new TopicSelectedImgInfo(null, true);
            this.selectedImages.add(isAddInfo);
        }

        imageAdapter.setImages(selectedImages);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the full spacing above each cell and half of it on each side. Two cells that sit next
     * to each other are therefore separated by one full spacing. With 5 dp, for example, the gap
     * is 2.5 dp + 2.5 dp.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        SpacingDecoration(int space) {
            this.spacing = ScreenUtils.dpToPx(space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = 0;
        }
    }

    @Override
    public void onDeleteClick(TopicSelectedImgInfo topicSelectedImgInfo) {
        removeImage(topicSelectedImgInfo);
    }

    @Override
    protected void onTextChanging(CharSequence charSequence, int i, int i1, int i2) {
        // Shows the current length against a fixed 150 limit, e.g. "42/150"; nothing here stops
        // longer input.
        lengthText.setText(String.valueOf(charSequence.length() + "/150"));
    }

    /**
     * An empty topic is ignored, so the previous selection stays. Because of that early return,
     * the else branch below is never reached from this method.
     */
    @Override
    public void onTopicSelected(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        this.selectedTopic = topic;
        if (!TextUtils.isEmpty(selectedTopic)) {
            topicText.setText(String.valueOf("#" + selectedTopic));
        } else {
            topicText.setText(R.string.select_topic);
        }
    }

    @Override
    public void onPictureClick(int position) {
        selectedImages.clear();

        ArrayList<String> regularImages = new ArrayList<>();
        for (TopicSelectedImgInfo info : imageAdapter.getImages()) {
            selectedImages.add(info);
            if (!info.isAdded()) {
                regularImages.add("file://" + info.getImgUrl());
            }
        }

        if (!selectedImages.get(position).isAdded()) {
            WatchPhotoActivity.startForResult(this, position, regularImages, true);
        } else {
            showPickImageDialog(R.string.select_photos);
        }
    }

    /**
     * The back action asks for confirmation instead of leaving straight away.
     */
    @Override
    public void onBack() {
        showCancelDialog();
    }

    /**
     * Checks run in this order: the text must not be empty, then there must be more than one grid
     * item. The grid holds an "add" tile whenever it has fewer than nine items, so more than one
     * item means at least one real photo.
     */
    @Override
    public void onRightAction() {
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ToastUtils.showMessage(this, getFormattedString(R.string.topic_content_not_null));
        } else if (selectedImages.size() <= 1) {
            ToastUtils.showToast(PublishTopicActivity.this, R.string.toast_upload_pic);
        } else {
            showProgress("");

            // Image scaling happens on this worker thread; only the final request is started from
            // the main thread through `handler`.
            new Thread () {
                @Override
                public void run() {
                    if (selectedImages.size() > 0) {
                        uploadPaths = collectImagePaths(selectedImages);
                        // An empty result also counts as a failure, for example when no scaled
                        // file exists on disk.
                        if (uploadPaths == null || uploadPaths.size() == 0) {
                            // 图片转码失败
                            runOnUiThread(() -> {
                                dismissProgress();
                                ToastUtils.showToast(PublishTopicActivity.this, R.string.file_breakdown_desc);
                            });
                            return;
                        }
                    }

                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    /**
     * Request codes match the starters in this class: 4 is the gallery, 6 is the camera, 8 is
     * topic selection, and 10 is the deleted-photo list. Result -1 is RESULT_OK and 0 is
     * RESULT_CANCELED. A cancelled topic pick returns early, and any result that is not OK changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8
                && resultCode == 0) {
            return;
        }
        if (resultCode == -1) {
            if (4 == requestCode) {
                addPhotos(PickerContract.getPhotos(data));
            } else if (6 == requestCode) {
                addPhotoPath(data.getStringExtra("file_path"));
            } else if (8 == requestCode) {
                selectedTopic = data.getStringExtra("SELECTED_TOPIC_TEXT");
                if (!TextUtils.isEmpty(selectedTopic)) {
                    topicText.setText(String.valueOf("#" + selectedTopic));
                } else {
                    topicText.setText(R.string.select_topic);
                }
            } else if (10 == requestCode) {
                onPhotosDeleted(data.getStringArrayListExtra("photos_list"));
            }
        }
    }

    /**
     * Matches the theme by its exact title. It returns -1 when themes are not loaded, the title is
     * empty or no theme matches, and publish() then sends "-1" as the themeId.
     */
    private int findThemeId(String title) {
        if (themes != null && !TextUtils.isEmpty(title)) {
            for (ThemeInfo info : themes) {
                if (info.getTitle().equals(title)) {
                    return info.getId();
                }
            }
        }

        return -1;
    }

    /**
     * The topic dialog opens on its own as soon as the themes arrive, with the current topic
     * passed in as the preselection.
     */
    private void onThemesLoaded(Optional response) {
        themes = (List<ThemeInfo>) response.get();
        TopicSelectDialog dialog = new TopicSelectDialog(this, getThemeTitles(), selectedTopic);
        dialog.setCallback(this);
        dialog.show();
    }

    /**
     * A failed theme load is only logged. getThemeTitles then keeps returning null, so the dialog
     * opened by a tap gets no titles.
     */
    private static void onThemeLoadFailed(Throwable error) {
        LogUtils.logInfo(error.getMessage());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selected_topic_text) {
            TopicSelectDialog dialog = new TopicSelectDialog(PublishTopicActivity.this, getThemeTitles(), selectedTopic);
            dialog.setCallback(this);
            dialog.show();
        }
    }

    /**
     * The request runs on an IO thread and delivers its result on the main thread;
     * optionalTransformer turns the response into an Optional.
     */
    @SuppressLint("CheckResult")
    private void loadThemes() {
        DataProvider.getService(DynamicApi.class).getDynamicThemes()
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(response -> onThemesLoaded(response),
                        error -> onThemeLoadFailed(error));
    }

    /**
     * Wraps a single camera capture as a one-item list, so it goes through the same path as
     * gallery picks.
     */
    private void addPhotoPath(String photoPath) {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setAbsolutePath(photoPath);
        List<PhotoInfo> photos = new ArrayList<>();
        photos.add(photoInfo);

        addPhotos(photos);
    }

    private void initTitle() {
        setTitle(getString(R.string.public_dynamic));
        setTitleTextColor(ContextCompat.getColor(this, R.color.mq_color_444444));

        setRightText(getString(R.string.publish_topic));
        setRightTextColor(ContextCompat.getColor(this, R.color.mq_main_color));
    }

    /**
     * Photos handed in through the "photo_list" extra fill the grid before the user adds any.
     */
    private void loadIntentPhotos() {
        List<PhotoInfo> photoInfos = toPhotoList(getIntent().getSerializableExtra("photo_list"));
        if (photoInfos != null && photoInfos.size() > 0) {
            addPhotos(photoInfos);
        }
    }

    private void setPublishResult() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
    }

    /**
     * Takes off the trailing "add" tile, appends the new photos, then puts the tile back only
     * while fewer than nine items remain. For example, seven photos plus the tile, with two more
     * added, gives nine photos and no tile.
     */
    private void addPhotos(List<PhotoInfo> photos) {
        int size = this.selectedImages.size();
        if (size > 0
                && this.selectedImages.get(size - 1).isAdded()) {
            this.selectedImages.remove(size - 1);
        }

        for (PhotoInfo photo : photos) {
            TopicSelectedImgInfo topicSelectedImgInfo = new TopicSelectedImgInfo(photo.getAbsolutePath(), false);
            this.selectedImages.add(topicSelectedImgInfo);
        }

        if (this.selectedImages.size() < 9) {
            TopicSelectedImgInfo addInfo = new TopicSelectedImgInfo(null, true);
            this.selectedImages.add(addInfo);
        }

        imageAdapter.setImages(selectedImages);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Gives up quietly, only closing the progress dialog, when no one is logged in or no scaled
     * paths exist.
     */
    @SuppressLint("CheckResult")
    private void publish() {
        UserInfo userInfo = LoginSession.getCurrentUser();
        if (userInfo == null
                || uploadPaths == null) {
            dismissProgress();
            return;
        }

        // LinkedHashMap keeps insertion order, so the text parts (user, content, and the optional
        // theme id and name) go before the picture parts in the multipart body.
        Map<String, RequestBody> pictures = new LinkedHashMap<>();
        pictures.put("userId", new TextRequestBody(userInfo.getUserId()));
        pictures.put("content", new TextRequestBody(contentEdit.getText().toString()));
        if (!TextUtils.isEmpty(selectedTopic)) {
            pictures.put("themeId", new TextRequestBody(String.valueOf(findThemeId(selectedTopic))));
            pictures.put("theme", new TextRequestBody(selectedTopic));
        }

        // Each picture's map key is its Content-Disposition header, built from the form field
        // "pictures" and the file name.
        for (int i = 0; i < uploadPaths.size(); i++) {
            File file = new File(uploadPaths.get(i));
            pictures.put(FileProgressRequestBody.contentDisposition("pictures", file.getName()), new FileProgressRequestBody("pictures", file));
        }

        DataProvider.getService(DynamicApi.class).publishPictureDynamic(pictures)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(response -> onPublishResult(response),
                        error -> onPublishError(error));
    }

    private void initViews() {
        initTitle();

        contentEdit = (EditText) findViewById(R.id.topic_content_text);
        contentEdit.addTextChangedListener(getTextWatcher());
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.topic_edit_hint);
        SpannableString spannableString = new SpannableString(getString(R.string.dynamic_hint));
        // Swaps the first character of the hint text for the hint icon.
        spannableString.setSpan(imageSpan, 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        contentEdit.setHint(spannableString);

        lengthText = (TextView) findViewById(R.id.topic_content_length_text);

        RecyclerView ps = (RecyclerView) findViewById(R.id.topic_pictures_recyclerView);
        // Three columns. Vertical scrolling is always allowed.
        ps.setLayoutManager(new GridLayoutManager(this, 3) {

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        ps.addItemDecoration(new SpacingDecoration(5));
        imageAdapter = new PublishPictureAdapter(this, this);
        ps.setAdapter(imageAdapter);
        // The grid starts with only the "add" tile, so an empty post shows one cell that opens the
        // picker.
        selectedImages = new ArrayList<>();
        selectedImages.add(new TopicSelectedImgInfo(null, true));
        imageAdapter.setImages(selectedImages);
        imageAdapter.notifyDataSetChanged();

        topicText = (TextView) findViewById(R.id.selected_topic_text);
        topicText.setOnClickListener(this);
    }

    /**
     * Returns null, not an empty list, when themes are missing or empty.
     */
    private ArrayList<String> getThemeTitles() {
        if (themes == null
                || themes.size() == 0) {
            return null;
        }

        ArrayList<String> titles = new ArrayList<>();
        for (ThemeInfo theme : themes) {
            titles.add(theme.getTitle());
        }

        return titles;
    }

    /**
     * Fills the string resource's format argument with the localized word for a post, so the same
     * messages can name the item type.
     */
    private String getFormattedString(@StringRes int strRsId) {
        return  getString(strRsId,
                getString(R.string.dynamic));
    }

    private void showPickImageDialog(int titleResId) {
        final PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = titleResId;
        option.crop = false;
        option.multiSelect = true;

        CameraDialog dialog = new CameraDialog(this, R.style.CameraDialogStyle);
        dialog.setCallback(new CameraDialog.CameraDialogCallback() {
            @Override
            public void onTakeFromCamera() {
                // Request code 6 is handled in onActivityResult through the "file_path" extra, and
                // only one capture is allowed.
                PickImageActivity.start(PublishTopicActivity.this, 6, 2, option.outputPath, false, 1, false, false, 0, 0);
            }

            @Override
            public void onTakeFromGallery() {
                // The gallery limit is nine minus the real photos already chosen. For example,
                // three photos plus the "add" tile make four items, so 9 - 4 + 1 = 6 more can be
                // picked.
                PickImageActivity.start(PublishTopicActivity.this, 4, 1, option.outputPath, option.multiSelect, 9 - imageAdapter.getItemCount() + 1, false, false, 0, 0, false);
            }

            @Override
            public void onCancel() {
            }

        });
        dialog.show();
    }

    /**
     * Produces scaled copies for upload. A single image that cannot be processed makes the whole
     * result null, which aborts publishing. Scaled files that do not exist are skipped without
     * error.
     */
    private List<String> collectImagePaths(List<TopicSelectedImgInfo> images) {
        List<String> imgPaths = new ArrayList<>();

        for (TopicSelectedImgInfo info : images) {
            if (!info.isAdded()) {
                File f = new File(info.getImgUrl());

                // scaled copy for upload; null means the image could not be processed
                File scaledFile = ImageUtil.getScaledImageFileWithMD5(f, FileUtil.getExtensionName(info.getImgUrl()));
                if (scaledFile == null) {
                    return null;
                }

                if (scaledFile.exists()) {
                    imgPaths.add(scaledFile.getAbsolutePath());
                }
            }
        }

        return imgPaths;
    }

    /**
     * Removes the first item whose path equals the deleted one. The "add" tile comes back under
     * the same rule as onPhotosDeleted: only if there were nine items before the removal and no
     * tile is left.
     */
    private void removeImage(TopicSelectedImgInfo info) {
        Iterator<TopicSelectedImgInfo> iterator = this.selectedImages.iterator();
        int size = this.selectedImages.size();
        while (iterator.hasNext()) {
            TopicSelectedImgInfo image = iterator.next();
            if (image.getImgUrl().equals(info.getImgUrl())) {
                iterator.remove();
                break;
            }
        }

        boolean hasAdd = false;
        for (TopicSelectedImgInfo next : this.selectedImages) {
            if (next.isAdded()) {
                hasAdd = true;
                break;
            }
        }

        if (size == 9 && !hasAdd) {
            TopicSelectedImgInfo isAddInfo = new TopicSelectedImgInfo(null, true);
            this.selectedImages.add(isAddInfo);
        }

        imageAdapter.setImages(selectedImages);
        imageAdapter.notifyDataSetChanged();
    }

    private void showCancelDialog() {
        final HintDialog dialog = new HintDialog(this, getFormattedString(R.string.cancel_publish_topic));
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
        dialog.setCloseVisible(false);
        dialog.show();
    }

    /**
     * The progress dialog is always closed; the failure toast appears only while the activity is
     * alive.
     */
    private void showPublishFailure() {
        dismissProgress();
        if (isDestroyed()) {
            return;
        }

        ToastUtils.showMessage(this, getFormattedString(R.string.publish_topic_failed));
    }

    /**
     * The permission result is passed to ignoreResult and dropped. The subscription is tied to the
     * activity lifecycle through bindToLifecycle.
     */
    @SuppressLint("CheckResult")
    private void requestPermissions() {
        com.e.a.b rxPermissions = new com.e.a.b(this);

        if (rxPermissions.a(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                rxPermissions.a(Manifest.permission.CAMERA) &&
                rxPermissions.a(Manifest.permission.RECORD_AUDIO)) {
            // already granted
        } else {
            rxPermissions
                    .c(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO)
                    .compose(bindToLifecycle())
                    .subscribe(granted -> ignoreResult(granted));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_topic);

        // initViews must run first, because loadIntentPhotos and addPhotos use `selectedImages`
        // and the adapter created there.
        initViews();
        loadIntentPhotos();
        requestPermissions();
        loadThemes();
    }
}
