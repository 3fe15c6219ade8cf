/*
 * Robolectric tests that walk the settings path a user takes from the "mine" screen: the about,
 * feedback and upgrade-check screens, the logout confirmation and the in-app web page with its
 * script bridge. Each test logs in a fresh user through MoneySupport. It then moves between
 * screens by taking the intent the previous activity started and building it with
 * MoneySupport.start, which fails if another screen was asked for. Results are read from views,
 * the latest toast or dialog, AppSession, and the user and file records in FindMeServer.data().
 * The server starts once per class, and after each test MoneySupport.logOut closes every screen
 * opened and clears the session, so no test inherits an account.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.AboutActivity;
import com.ellelor.findme.ui.activity.CheckUpgradeActivity;
import com.ellelor.findme.ui.activity.FeedBackActivity;
import com.ellelor.findme.ui.activity.LoginListActivity;
import com.ellelor.findme.ui.activity.MineActivity;
import com.ellelor.findme.ui.activity.SettingsActivity;
import com.ellelor.findme.ui.activity.UpgradeActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.activity.WebViewActivity;
import com.ellelor.findme.ui.share.ShareActivity;
import com.ellelor.findme.ui.web.JsBridge;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings and the small screens: about, feedback, the upgrade check, logout and web pages. */
@RunWith(RobolectricTestRunner.class)
public class MoneySettingsTest {

    /**
     * Runs once before the first test; each test then adds its own users, versions and files to
     * the same running server.
     */
    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    /**
     * JUnit runs this after every test, failing ones included, so the screens and session a test
     * leaves behind never reach the next test's logInNewUser.
     */
    @After
    public void logOut() {
        MoneySupport.logOut();
    }

    /**
     * Settings is reached as a user reaches it, by tapping the right side of the mine screen's
     * title bar. The tap only queues an intent, and start builds the activity from that intent and
     * settles the looper.
     */
    private static SettingsActivity openSettings() {
        Activity mine = MoneySupport.open(MineActivity.class, null);
        TestApp.click(mine.findViewById(R.id.title_right_layout));
        return MoneySupport.start(mine, SettingsActivity.class);
    }

    /**
     * Throws if the id is missing on this activity or names a view that is not a TextView, so a
     * wrong id fails the test at once.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutFeedbackAndLogout() {
        MoneySupport.logInNewUser("设置");
        SettingsActivity settings = openSettings();

        TestApp.click(settings.findViewById(R.id.setting_about_layout));
        AboutActivity about = MoneySupport.start(settings, AboutActivity.class);
        // The version label as shown. A long press on the logo must be handled, because
        // performLongClick returns true only if a listener consumed it, and it raises the toast
        // checked next.
        assertEquals("V1.0.0.766", text(about, R.id.about_version_txt));
        assertTrue(about.findViewById(R.id.logo_img).performLongClick());
        assertEquals("Yinyongbao-1001", MoneySupport.lastToast());

        TestApp.click(settings.findViewById(R.id.setting_feedback_layout));
        FeedBackActivity feedback = MoneySupport.start(settings, FeedBackActivity.class);
        assertEquals("请关注微信公众号\"示例应用\"", text(feedback, R.id.join_group_text));

        // Logout asks first: cancel keeps the session, confirm ends it and opens the login list.
        TestApp.click(settings.findViewById(R.id.user_exit_layout));
        // getLatestDialog is the dialog shown most recently, here the logout confirmation the tap
        // just opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel must leave everything as it was: the dialog closes, AppSession still holds the
        // account and the settings screen is not finishing.
        TestApp.click(confirm.findViewById(R.id.normal_dialog_left));
        assertFalse(confirm.isShowing());
        assertNotNull(AppSession.getCurrentAccount());
        assertFalse(settings.isFinishing());

        TestApp.click(settings.findViewById(R.id.user_exit_layout));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_right));
        // The confirmed logout may call the server and post work to the main thread, so the looper
        // is idled before the session and the next intent are checked.
        MoneySupport.settle();
        assertEquals(LoginListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(AppSession.getCurrentAccount());
        // The stored token reads back as the empty string after logout.
        assertEquals("", PrefsStore.getToken());
    }

    @Test
    public void theUpgradeCheckOffersANewerVersionAndDownloadsIt() throws Exception {
        MoneySupport.logInNewUser("升级");
        SettingsActivity settings = openSettings();

        TestApp.click(settings.findViewById(R.id.setting_check_upgrade_layout));
        CheckUpgradeActivity check = MoneySupport.start(settings, CheckUpgradeActivity.class);
        // The user is on the newest version the server knows, so the check shows the no-version
        // text and hides the upgrade button.
        assertEquals(View.VISIBLE, check.findViewById(R.id.no_version_txt).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.upgrade_btn_view).getVisibility());

        // A package the server does not hold: the download fails and can be tried again.
        FindMeServer.data().publishVersion(767, "1.0.1", FindMeServer.data().putFile("x", "text/plain", new byte[0]).replace("/x", "/missing.apk"));
        TestApp.click(settings.findViewById(R.id.setting_check_upgrade_layout));
        // A new check screen is built each time so that it asks the server again and sees the
        // version just published.
        check = MoneySupport.start(settings, CheckUpgradeActivity.class);
        TestApp.click(check.findViewById(R.id.upgrade_btn_view));
        UpgradeActivity upgrade = MoneySupport.start(check, UpgradeActivity.class);
        TestApp.click(upgrade.findViewById(R.id.upgrade_btn));
        // The test treats the button becoming enabled again as the end of the download attempt.
        // waitFor gives up after 20 settle rounds, and the toast assertion then reports the
        // failure.
        MoneySupport.waitFor(() -> upgrade.findViewById(R.id.upgrade_btn).isEnabled());
        assertEquals(upgrade.getString(R.string.upgrade_download_failed), MoneySupport.lastToast());

        byte[] apk = new byte[10000];
        apk[0] = 'P';
        // A 10000-byte body, first byte 'P' and the rest zero, is published as version 768. The
        // whole body is compared after download, so any change in what is saved shows up.
        FindMeServer.data().publishVersion(768, "1.0.2", FindMeServer.data().putFile("findme-1.0.2.apk", "application/vnd.android.package-archive", apk));
        TestApp.click(settings.findViewById(R.id.setting_check_upgrade_layout));
        CheckUpgradeActivity offered = MoneySupport.start(settings, CheckUpgradeActivity.class);
        assertEquals(View.GONE, offered.findViewById(R.id.no_version_txt).getVisibility());
        assertEquals(offered.getString(R.string.current_version, "1.0.0"), text(offered, R.id.current_version_txt));
        // The check screen now shows both names: the installed 1.0.0 and the offered 1.0.2, the
        // newest one published.
        assertEquals(offered.getString(R.string.upgrade_version, "1.0.2"), text(offered, R.id.new_version_txt));

        TestApp.click(offered.findViewById(R.id.upgrade_btn_view));
        UpgradeActivity second = MoneySupport.start(offered, UpgradeActivity.class);
        assertEquals(offered.getString(R.string.upgrade_version, "1.0.2"), text(second, R.id.upgrade_version_txt));
        TestApp.click(second.findViewById(R.id.upgrade_btn));
        MoneySupport.waitFor(() -> second.findViewById(R.id.upgrade_btn).isEnabled());
        assertEquals(second.getString(R.string.upgrade_downloaded), text(second, R.id.upgrade_progress_txt));
        // A finished download starts an ACTION_VIEW intent typed as an Android package archive.
        // Its data is a file URI, and Uri.getPath turns it into the local path whose bytes must
        // equal those the server held.
        Intent install = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()));
    }

    @Test
    public void webPagesAskTheBridgeAndItAnswersFromTheSession() {
        ServerData.User me = MoneySupport.logInNewUser("网页");
        // Opens the mine screen and taps the menu row titled with national_withdrawal, which must
        // start a WebViewActivity.
        WebViewActivity web = MoneySupport.openFromMine(R.string.national_withdrawal, WebViewActivity.class);

        WebView view = web.findViewById(R.id.webView);
        assertEquals("https://h5.app.example/H5/#!/Friend/Home", shadowOf(view).getLastLoadedUrl());
        assertEquals(web.getString(R.string.national_withdrawal), text(web, R.id.activity_title));
        // The page's user agent must end with a marker holding the package name and version name,
        // after whatever the WebView put before it.
        assertTrue(view.getSettings().getUserAgentString().endsWith("#fornet:com.ellelor.findme/1.0.0#"));

        // The object the activity registered under the script name "findU". Calling it directly
        // stands in for page script calling the bridge.
        JsBridge findU = (JsBridge) shadowOf(view).getJavascriptInterface("findU");
        assertEquals(me.userId, findU.userId());
        // userInfo returns a JSON string. It is parsed with fastjson and must hold the id,
        // nickname and authorization of the logged-in server user.
        JSONObject user = JSONObject.parseObject(findU.userInfo());
        assertEquals(me.userId, user.getString("userId"));
        assertEquals("网页", user.getString("nickname"));
        assertEquals(me.authorization, user.getString("authorization"));

        findU.share(1);
        assertEquals(ShareActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        findU.showUserDetail(me.userId);
        assertEquals(UserActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // Clears the queue so that the null check below sees only intents started by the empty-id
        // call.
        shadowOf(web).clearNextStartedActivities();
        // An empty user id starts no screen at all.
        findU.showUserDetail("");
        assertNull(shadowOf(web).getNextStartedActivity());
        findU.copy("邀请码 123");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // copy must put the text on the system clipboard as the first item of the primary clip.
        assertEquals("邀请码 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        MoneySupport.logOut();
        // The same bridge object now returns null, so its answers follow the current session and
        // are not kept from the earlier calls.
        assertNull(findU.userId());
    }
}
