package com.ellelor.findme.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.database.enrty.UserInfo;

/**
 * The launcher, also the target of notification taps. With a saved session it loads the caches of
 * the current account (as a fresh login does) and opens the profile wizard while the profile is
 * incomplete, else the main screen with this intent's extras; without one it opens the login list.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserInfo user = null;
        if (AppSession.isLoggedIn()) {
            AppSession.loadSession();
            user = LoginSession.getCurrentUser();
        }

        if (user == null) {
            LoginListActivity.start(this);
        } else if (!LoginSession.isProfileComplete(user)) {
            // Not getProfileStatus: the user table does not keep the hobby (UserInfo @Ignore), so a
            // reloaded user never has one.
            FillProfileActivity.start(this, user);
        } else {
            MainActivity.start(this, getIntent());
        }
        finish();
    }
}
