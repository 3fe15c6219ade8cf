/*
 * Shows the settings menu and opens the feedback, about and upgrade screens when their rows are
 * tapped. Views and click handlers are attached by ButterKnife.bind, which needs setContentView to
 * have run first. Logging out goes through a confirmation dialog: its right button calls
 * onLogoutConfirmed, which clears cached data, starts LoginListActivity and finishes this screen.
 */
package com.ellelor.findme.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ellelor.findme.R;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.ui.dialog.NormalDialog;

public class SettingsActivity extends TitleActivity {

    /**
     * Starts this screen from the given activity.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @BindView(R.id.setting_account_layout)
    View mAccountLayout;
    @BindView(R.id.setting_feedback_layout)
    View mFeedbackLayout;
    @BindView(R.id.user_exit_layout)
    View mExitLayout;
    @BindView(R.id.setting_about_layout)
    View mAboutLayout;
    @BindView(R.id.setting_check_upgrade_layout)
    View mCheckUpgradeLayout;

    private void openPage(Class<? extends Activity> aClass) {
        startActivity(new Intent(this, aClass));
    }

    /**
     * Shows the logout confirmation; no callback is set for the left button, so only the right
     * button leads to onLogoutConfirmed.
     */
    private void onDefaultChosen(){
        new NormalDialog.Builder().setContext(this)
                .setTextRes(R.string.exit_login_hint)
                .setLeftText(R.string.cancel)
                .setRightText(R.string.exit_login)
                .setRightCallback(()->onLogoutConfirmed())
                .build().show();
    }

    /**
     * Clears the cache before starting the login screen, then finishes so that going back does not
     * return here.
     */
    private void onDismissed(){
        CacheCleaner.clearAll();
        LoginListActivity.start(this, null);
        finish();
    }

    private void onLogoutConfirmed(){
        onDismissed();
    }

    @OnClick(R.id.setting_about_layout)
    void onAboutClick() {
        openPage(AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.setting));
        // Binding happens after setContentView, since the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.user_exit_layout)
    void onExitClick(){
        onDefaultChosen();
    }

    @OnClick(R.id.setting_feedback_layout)
    void onFeedBackClick() {
        openPage(FeedBackActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.setting_check_upgrade_layout)
    void onUpgradeClick() {
        openPage(CheckUpgradeActivity.class);
    }

}
