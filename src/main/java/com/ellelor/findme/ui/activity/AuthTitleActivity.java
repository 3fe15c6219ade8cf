/*
 * Wraps every subclass screen in a shared frame made of a status-bar spacer, a title bar with a
 * clickable back area, and a content container. onCreate inflates that frame through the
 * superclass setContentView, binds the title views and sizes the spacer. A subclass must therefore
 * call setContentView only after super.onCreate, when layout_content exists, and its layout then
 * fills that container. Both the back key and the left title area end in onBack, which subclasses
 * may override to change what closing means.
 */
package com.ellelor.findme.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.util.ScreenUtils;

public class AuthTitleActivity extends BaseLifecycleActivity {
    /**
     * This is an overload of Activity.setTitle(CharSequence), and a String argument selects it.
     * titleText is bound in initViews, so calling this before onCreate has run throws a
     * NullPointerException.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    private LinearLayout contentLayout;
    // 标题
    private View titleLayout;
    private View titleBar;
    private View titleLeftLayout;
    private TextView titleText;

    private View statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base_auth_title);
        initViews();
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
        // Consuming the back key here means the screen closes only if onBack calls finish, so an
        // override of onBack fully controls back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setContentView(int layoutId) {
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are set by hand.
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_content);
        // Clearing the container first makes a second call replace the earlier content instead of
        // stacking under it.
        layout.removeAllViews();
        layout.addView(view);
        contentLayout = layout;
    }

    private void initViews() {
        titleLayout = findViewById(R.id.title_layout);
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleLeftLayout = findViewById(R.id.title_left_layout);
        titleLeftLayout.setOnClickListener(v -> onBackLayoutClick(v));
        titleText = (TextView) findViewById(R.id.activity_title);


        applyStatusBar();
    }

    private void applyStatusBar() {
        // On KitKat and later, translucent status lets the window draw under the status bar. The
        // spacer is then shown and given the status bar's height, which keeps the title bar below
        // it. On M and later, resetting system UI visibility to 0 restores default status-bar icon
        // colours. Below KitKat the spacer keeps whatever the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //通知栏字体颜色恢复默认
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
            statusBar.setVisibility(View.VISIBLE);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            LinearLayout.LayoutParams wmp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            wmp.height = statusBarHeight;
            statusBar.setLayoutParams(wmp);
        }

    }


    private void onBackLayoutClick(View v) {
        onBack();
    }
}
