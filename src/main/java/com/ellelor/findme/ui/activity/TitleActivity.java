/*
 * Title-bar base activity. onCreate inflates base_activity_title through the superclass
 * setContentView, binds the left and right title areas, the title text and the status-bar spacer,
 * and then styles the status bar. Subclass content set later with setContentView goes into
 * layout_content. The left area and the back key lead to onBack, the right area to onRightAction,
 * and both are meant for subclasses to override. A lazily created TextWatcher forwards all three
 * text callbacks to no-op hooks, so one subclass can watch inputs through overridable methods.
 * Whether the title shows text or icons depends on the setters.
 */
package com.ellelor.findme.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.util.ScreenUtils;

/**
 * 带标题栏的 Activity 基类。
 */
public class TitleActivity extends BaseLifecycleActivity {
    /**
     * This overloads Activity.setTitle(CharSequence), and a String argument selects it. It needs
     * onCreate to have bound titleText first.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    private TextWatcher textWatcher;
    private LinearLayout contentLayout;
    // 标题
    private View titleLayout;
    private View titleBar;
    private ImageView backImage;
    private TextView titleText;
    private View titleLeftLayout;
    private TextView leftText;


    private ImageView rightImage;
    private View titleRightLayout;
    private TextView rightText;
    private View statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.base_activity_title);
        onDefaultChosen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the default back handling, so an override of onBack decides whether
        // the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setContentView(int layoutId) {
        // A null parent drops the inflated root's params, so MATCH_PARENT is applied explicitly.
        // Clearing the container first makes a repeat call replace the old content.
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_content);
        layout.removeAllViews();
        layout.addView(view);
        contentLayout = layout;
    }


    public TextWatcher getTextWatcher() {
        // The watcher is built once and reused. If it is attached to several fields, every field
        // reaches the same hooks, which only see the changed text.
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    TitleActivity.this.onTextChanging(s, start, before, count);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    TitleActivity.this.onTextBeforeChange(s, start, count, after);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    TitleActivity.this.onAfterTextChanged(s);
                }
            };

        }

        return textWatcher;
    }

    /**
     * Must run after the frame is inflated in onCreate, because every view it looks up lives in
     * that frame.
     */
    private void onDefaultChosen() {
        titleLayout = findViewById(R.id.title_layout);
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);

        leftText = (TextView) findViewById(R.id.left_text);
        backImage = (ImageView) findViewById(R.id.back_image);
        rightText = (TextView) findViewById(R.id.right_text);
        rightImage = (ImageView) findViewById(R.id.right_image);

        titleLeftLayout = findViewById(R.id.title_left_layout);
        titleLeftLayout.setOnClickListener(v -> onLeftLayoutClick(v));

        titleRightLayout = findViewById(R.id.title_right_layout);
        titleRightLayout.setOnClickListener(v -> onRightLayoutClick(v));
        titleText = (TextView) findViewById(R.id.activity_title);

        onDismissed();
    }

    private void onDismissed() {
        // On API 19 to 22 the status bar is made translucent. On M and later that flag is cleared,
        // and the window instead draws a transparent bar background, lays content out full screen
        // and stable under it, and switches to dark status icons. In both cases the spacer is
        // given the status bar's height so the title bar is not covered. Below KitKat nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //通知栏字体颜色变为黑色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            statusBar.setVisibility(View.VISIBLE);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            LinearLayout.LayoutParams wmp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            wmp.height = statusBarHeight;
            statusBar.setLayoutParams(wmp);
        }

    }


    private void onLeftLayoutClick(View v) {
        onBack();
    }

    private void onRightLayoutClick(View v) {
        onRightAction();
    }

    /**
     * These three hooks are empty, so a subclass overrides only the ones it needs after adding
     * getTextWatcher to a field.
     */
    protected void onTextChanging(CharSequence s, int start, int before, int count) {
    }

    protected void onTextBeforeChange(CharSequence s, int start, int count, int after) {
    }

    protected void onAfterTextChanged(Editable s) {
    }

    /**
     * The right title area does nothing unless a subclass overrides this.
     */
    protected void onRightAction() {

    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * Shows the right area and its text but, unlike setRightText, leaves the right image's
     * visibility unchanged.
     */
    public void setRightTextColor(int color){
        titleRightLayout.setVisibility(View.VISIBLE);
        rightText.setTextColor(color);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setTitleVisible(boolean visible) {
        // GONE rather than INVISIBLE lets the content reclaim the title layout's space.
        titleLayout.setVisibility(visible == true ? View.VISIBLE : View.GONE);
    }

    /**
     * Text replaces the icon: after setRightText("Save") the right image is hidden, and a tap
     * still goes to onRightAction.
     */
    public void setRightText(String text) {
        titleRightLayout.setVisibility(View.VISIBLE);
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
    }

    /**
     * The back image is hidden in favour of the text, but a tap on the left area still calls
     * onBack.
     */
    public void setLeftText(String text) {
        titleLeftLayout.setVisibility(View.VISIBLE);
        leftText.setText(text);
        leftText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
    }

}
