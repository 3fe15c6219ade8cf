/*
 * Bottom-sheet activity that shares a generated image. The start methods pick a scene, and
 * initHandler maps it to a ShareHandler subclass. loadContent wires the handler's listener to the
 * title and progress dialog and starts loading. The QQ, QZone and WeChat buttons pass the
 * handler's content to ShareManager, and every share outcome shows a toast and closes the screen.
 */
package com.ellelor.findme.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.ShareInfo;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.util.FastClickChecker;
import com.ellelor.findme.util.ToastUtils;
import com.ellelor.social.ShareManager;
import com.ellelor.social.SharePlatform;
import com.ellelor.social.callback.ShareCallback;
import com.ellelor.social.content.ShareContent;

public class ShareActivity extends BaseLifecycleActivity implements ShareCallback {

    /**
     * Intent extra holding one of the SCENE_ values. KEY_PARAM1 carries that scene's argument: a
     * UserDetail for the user scenes, or an int size type for the typed scene.
     */
    private static final String KEY_SCENE = "KEY_SCENE";
    private static final String KEY_PARAM1 = "KEY_PARAM1";

    private static final int SCENE_USER_SHARE = 0;
    private static final int SCENE_NORMAL_SHARE = 1;
    private static final int SCENE_TYPED_SHARE = 2;
    private static final int SCENE_USER_CARD_SHARE = 3;

    /**
     * Read in initHandler and later consulted by initViews to choose the styling, so it must be
     * set first.
     */
    private int scene;

    private ViewGroup contentView;
    private TextView titleView;

    private ShareHandler handler;

    /**
     * Opens the general app share screen, which needs no argument.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(KEY_SCENE, SCENE_NORMAL_SHARE);
        context.startActivity(intent);
    }

    public static void startWithDetail(Context context, UserDetail userDetail) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(KEY_SCENE, SCENE_USER_SHARE);
        intent.putExtra(KEY_PARAM1, userDetail);
        context.startActivity(intent);
    }

    public static void startForUserCard(Context context, UserDetail userDetail) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(KEY_SCENE, SCENE_USER_CARD_SHARE);
        intent.putExtra(KEY_PARAM1, userDetail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters here. initViews reads scene, which initHandler sets. loadContent's
        // listener writes to titleView, which initViews sets. The progress dialog shown last is
        // dismissed when the handler reports its bitmap.
        setContentView(R.layout.activity_share);

        initHandler();
        initViews();
        configureWindow();

        loadContent();

        showProgress("");
    }

    private void initHandler() {
        Intent intent = getIntent();
        // Missing or unrecognised scenes give -1, leaving handler null. loadContent and every
        // share button then do nothing.
        scene = intent.getIntExtra(KEY_SCENE, -1);
        if (scene == SCENE_USER_SHARE) {
            // The UserDetail travels as a Serializable extra, so it arrives as a deserialized
            // copy.
            UserDetail userDetail = (UserDetail) intent.getSerializableExtra(KEY_PARAM1);
            handler = new UserShareHandler(this, userDetail);
        } else if (scene == SCENE_NORMAL_SHARE) {
            handler = new AppShareHandler(this);
        } else if (scene == SCENE_TYPED_SHARE) {
            // The int extra becomes the image size type for TypedShareHandler. It defaults to 0
            // when absent.
            int type = intent.getIntExtra(KEY_PARAM1, 0);
            handler = new TypedShareHandler(this, type);
        } else if (scene == SCENE_USER_CARD_SHARE) {
            UserDetail userDetail = (UserDetail) intent.getSerializableExtra(KEY_PARAM1);
            handler = new UserCardShareHandler(this, userDetail);
        }
    }

    private void loadContent() {
        if (handler == null) {
            return;
        }
        // attachTo must run before load, because showBitmap writes into the ImageView that
        // attachTo inflates.
        handler.attachTo(contentView);
        handler.setListener(new ShareHandler.ShareListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The image is the last thing the handler produces, so the spinner stays up until
                // it is shown.
                dismissProgress();
            }

            @Override
            public void onInfoReady(ShareInfo info) {
                // The subtitle comes from the server's share info, which arrives before the image
                // is rendered.
                titleView.setText(info.getSubTitle());
            }
        });
        handler.load();
    }

    private void initViews() {
        contentView = (ViewGroup) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.share_title);
        ImageView wxBtn = (ImageView) findViewById(R.id.wx_btn);
        ImageView wxCircleBtn = (ImageView) findViewById(R.id.wxcircle_btn);
        ImageView qqBtn = (ImageView) findViewById(R.id.qq_btn);
        ImageView qqzoneBtn = (ImageView) findViewById(R.id.qqzone_btn);
        ImageView tcloseBtn = (ImageView) findViewById(R.id.tclose);
        ImageView closeBtn = (ImageView) findViewById(R.id.close);
        wxBtn.setOnClickListener(this::onWechatClick);
        wxCircleBtn.setOnClickListener(this::onWechatCircleClick);
        qqBtn.setOnClickListener(this::onQqClick);
        qqzoneBtn.setOnClickListener(this::onQzoneClick);
        closeBtn.setOnClickListener(this::onCloseClick);
        tcloseBtn.setOnClickListener(this::onTopCloseClick);
        View shareView = findViewById(R.id.share_view);
        // Both user scenes get the share_bg background and the top close button. The app and typed
        // scenes use shape_share and the bottom close button.
        if (scene == SCENE_USER_SHARE || scene == SCENE_USER_CARD_SHARE) {
            shareView.setBackgroundResource(R.drawable.share_bg);
            tcloseBtn.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.GONE);
        } else {
            shareView.setBackgroundResource(R.drawable.shape_share);
            tcloseBtn.setVisibility(View.GONE);
            closeBtn.setVisibility(View.VISIBLE);
        }
    }

    private void onWechatClick(View view) {
        shareToWechat();
    }

    private void onWechatCircleClick(View view) {
        shareToWechatCircle();
    }

    private void onQqClick(View view) {
        shareToQq();
    }

    private void onQzoneClick(View view) {
        shareToQzone();
    }

    /**
     * Every share path asks the handler for fresh content at click time. This activity is passed
     * as the ShareCallback, so the result arrives in onShareSuccess, onShareError or
     * onShareCancel.
     */
    @SuppressLint("CheckResult")
    private void shareToWechat() {
        if (!canShare()) {
            return;
        }
        ShareManager.getInstance(this)
                .share(this, SharePlatform.WEIXIN, handler.createShareContent(), this);
    }

    @SuppressLint("CheckResult")
    private void shareToWechatCircle() {
        if (!canShare()) {
            return;
        }
        ShareManager.getInstance(this)
                .share(this, SharePlatform.WEIXIN_CIRCLE, handler.createShareContent(), this);
    }

    private void shareToQq() {
        if (!canShare()) {
            return;
        }
        ShareManager.getInstance(this)
                .share(this, SharePlatform.QQ, handler.createShareContent(), this);
    }

    private void shareToQzone() {
        // Unlike the other three platforms, this path does not go through canShare. It debounces
        // repeated taps with FastClickChecker instead.
        if (FastClickChecker.isFastClick()) {
            return;
        }
        if (handler == null) {
            return;
        }
        ShareManager.getInstance(this)
                .share(this, SharePlatform.QZONE, handler.createShareContent(), this);
    }

    /**
     * Sharing is allowed only once a handler exists and it returns non-null content. For image
     * handlers, that content wraps whatever bitmap is currently held.
     */
    private boolean canShare() {
        if (handler == null) {
            return false;
        }
        ShareContent content = handler.createShareContent();
        return content != null;
    }

    /**
     * Success, error and cancel all end the screen after their toast. A second share therefore
     * needs the screen to be opened again.
     */
    @Override
    public void onShareSuccess(SharePlatform platform) {
        ToastUtils.showToast(this, R.string.share_success);
        finish();
    }

    @Override
    public void onShareError(SharePlatform platform, String msg) {
        ToastUtils.showToast(this, R.string.share_error);
        finish();
    }

    @Override
    public void onShareCancel(SharePlatform platform) {
        ToastUtils.showToast(this, R.string.share_cancel);
        finish();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onTopCloseClick(View view) {
        finish();
    }

    /**
     * Anchors the window to the bottom edge at full width and content height. Tapping outside it
     * dismisses the activity.
     */
    protected void configureWindow() {
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setFinishOnTouchOutside(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platform SDKs return their results through activity results, so they are forwarded to
        // ShareManager to trigger the ShareCallback methods.
        ShareManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Lets image handlers delete their cached PNG. The enlarged-preview activity has
            // already decoded that file by the time this runs.
            handler.release();
        }
    }
}
