/*
 * Receives the theme, the cover and video paths and the video size as intent extras from start,
 * shows the cover with Glide and the theme as a #-prefixed label, and on the title bar's right
 * action sends every field as one multipart request. Text fields become TextRequestBody parts and
 * the two files become FileProgressRequestBody parts, keyed so that Retrofit adds their file
 * names. The reply either posts a DynamicEvent and closes the screen, or shows a failure toast and
 * keeps the screen open for another try.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.event.DynamicEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.DynamicItem;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.DynamicApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.multipart.FileProgressRequestBody;
import com.ellelor.findme.repo.multipart.TextRequestBody;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Last step of a short video: shows its cover and theme, takes a caption, and publishes the video
 * with its cover and size.
 */
public class SmallVideoReleaseActivity extends TitleActivity {
    private EditText contentEdit;
    private String themeName;
    private String themeId;
    private String coverPath;
    private String videoPath;
    private int videoWidth;
    private int videoHeight;

    /**
     * These extra keys must match the keys onCreate reads back; the width and height are sent
     * unchanged as text parts.
     */
    public static void start(Activity activity, String themeName, String themeId, String cover,
                             String video, int width, int height) {
        Intent intent = new Intent(activity, SmallVideoReleaseActivity.class);
        intent.putExtra("themeName", themeName);
        intent.putExtra("themeId", themeId);
        intent.putExtra("cover", cover);
        intent.putExtra("video", video);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video_release);
        setTitle(getString(R.string.public_dynamic));
        setRightText(getString(R.string.publish_topic));
        setRightTextColor(ContextCompat.getColor(this, R.color.mq_main_color));
        themeName = getIntent().getStringExtra("themeName");
        themeId = getIntent().getStringExtra("themeId");
        coverPath = getIntent().getStringExtra("cover");
        videoPath = getIntent().getStringExtra("video");
        // A missing size extra reads as 0 and is then sent as the text "0".
        videoWidth = getIntent().getIntExtra("width", 0);
        videoHeight = getIntent().getIntExtra("height", 0);

        contentEdit = findViewById(R.id.release_content_text);
        TextView themeText = findViewById(R.id.release_theme_text);
        // For example, a theme name Travel shows as #Travel, while a null or empty name leaves the
        // label blank.
        themeText.setText(TextUtils.isEmpty(themeName) ? "" : "#" + themeName);
        ImageView coverView = findViewById(R.id.release_cover);
        Glide.with(this).load(new File(coverPath)).centerCrop().into(coverView);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onRightAction() {
        UserInfo user = LoginSession.getCurrentUser();
        // With no logged-in user nothing is sent and no progress is shown, so no dialog is left
        // waiting to be dismissed.
        if (user == null) return;
        showProgress("");
        // LinkedHashMap keeps the put order, so the parts go out in the order they are added here.
        Map<String, RequestBody> params = new LinkedHashMap<>();
        params.put("userId", new TextRequestBody(user.getUserId()));
        params.put("content", new TextRequestBody(contentEdit.getText().toString()));
        // Theme parts are sent only with a theme id. A null themeName that comes with an id still
        // goes out, as an empty part, because TextRequestBody turns null into an empty text.
        if (!TextUtils.isEmpty(themeId)) {
            params.put("themeId", new TextRequestBody(themeId));
            params.put("theme", new TextRequestBody(themeName));
        }
        params.put("width", new TextRequestBody(String.valueOf(videoWidth)));
        params.put("height", new TextRequestBody(String.valueOf(videoHeight)));
        File video = new File(videoPath);
        // The key carries the file name through contentDisposition, e.g. video";
        // filename="clip.mp4, so the part header gets both the form name and the file name; the
        // name given to the body itself is read only by getPart, which this path does not call.
        params.put(FileProgressRequestBody.contentDisposition("video", video.getName()), new FileProgressRequestBody("video", video));
        File cover = new File(coverPath);
        params.put(FileProgressRequestBody.contentDisposition("cover", cover.getName()), new FileProgressRequestBody("cover", cover));
        // Success goes to onPublished and any error to onPublishFailed; the progress shown above
        // is dismissed in both.
        DataProvider.getService(DynamicApi.class).publishVideoDynamic(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .compose(bindToLifecycle())
                .subscribe(this::onPublished, this::onPublishFailed);
    }

    private void onPublished(Optional<DynamicItem> result) {
        dismissProgress();
        // Posts the published item on RxBus for DynamicEvent listeners before the screen closes.
        RxBus.get().post(new DynamicEvent(0, result.get()));
        ToastUtils.showMessage(this, getString(R.string.publish_topic_success, getString(R.string.video)));
        finish();
    }

    /**
     * The error itself is not shown. The screen stays open with the caption kept, so the user can
     * press publish again.
     */
    private void onPublishFailed(Throwable error) {
        dismissProgress();
        ToastUtils.showMessage(this, getString(R.string.publish_topic_failed, getString(R.string.video)));
    }
}
