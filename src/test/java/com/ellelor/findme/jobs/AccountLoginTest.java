/*
 * Robolectric tests that drive the login screens as a user would, then check what the app did:
 * which activity it started, what it toasted, which account NimStore holds, and what FindMeServer
 * stored. The server starts once per class. Each test runs after AccountSteps.prepare and is
 * followed by CacheCleaner.clearAll, so static session state does not carry over. Every test makes
 * its own numbers and open ids through TestApp.newPhone, so accounts left on the shared server by
 * earlier tests never clash with new ones.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.AccountSteps.open;
import static com.ellelor.findme.jobs.AccountSteps.settle;
import static com.ellelor.findme.jobs.AccountSteps.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.cache.CurrentUserCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.FillProfileActivity;
import com.ellelor.findme.ui.activity.LoginActivity;
import com.ellelor.findme.ui.activity.LoginListActivity;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.SplashActivity;
import com.ellelor.findme.ui.activity.WebViewActivity;
import com.ellelor.social.ShareManager;
import com.ellelor.social.SharePlatform;
import com.netease.nimlib.sdk.NimStore;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone login, QQ/WeChat sign-in, the privacy link, and a saved session on the next launch. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @BeforeClass
    public static void server() {
        // Must happen before the first test's application is created, because the server address
        // is read when it starts.
        TestApp.startServer();
    }

    @Before
    public void prepare() {
        AccountSteps.prepare();
    }

    @After
    public void logOut() {
        // The app's own logout, so that the next test starts with no session in the static caches.
        CacheCleaner.clearAll();
    }

    @Test
    public void phoneLoginFromTheLoginListReachesTheMainScreenOnce() throws Exception {
        String phone = TestApp.newPhone();
        // A complete profile, so login goes straight to the main screen instead of the wizard.
        UserInfo user = TestApp.newUser(phone, "secret1", "小明", true);
        LoginListActivity list = open(LoginListActivity.class);
        // The phone button only starts LoginActivity; open then builds it from the recorded
        // intent.
        TestApp.click(list.findViewById(R.id.phone_btn));
        Activity login = open(shadowOf(list).getNextStartedActivity());
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.phone_text)).setText(phone);
        ((EditText) login.findViewById(R.id.password_text)).setText("secret1");
        TestApp.click(login.findViewById(R.id.login_btn));

        // waitForStart idles the looper until the server's reply makes the screen start something,
        // giving up with null after 200 rounds of 25 ms.
        Intent main = TestApp.waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        settle(login);
        // waitForStart only peeked, so this consumes the MainActivity intent. A second intent
        // after settle would mean the login reply started the main screen twice.
        shadowOf(login).getNextStartedActivity();
        assertNull("MainActivity started once", shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
        // The IM account logged in is the app's user id.
        assertEquals(user.getUserId(), NimStore.loggedInAccount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_success), toast());
    }

    @Test
    public void phoneLoginOfAnIncompleteProfileOpensTheWizard() throws Exception {
        String phone = TestApp.newPhone();
        UserInfo user = TestApp.newUser(phone, "secret1", null, false);
        Intent next = AccountSteps.logIn(phone, "secret1");
        // With no completed profile, login opens FillProfileActivity and passes the user as the
        // serializable extra KEY_USER_INFO.
        assertEquals(FillProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getUserId(), ((UserInfo) next.getSerializableExtra("KEY_USER_INFO")).getUserId());
        // assertNotEquals also passes when no IM account is logged in at all, since the user id
        // never equals null.
        assertNotEquals("no IM login before the profile is complete", user.getUserId(), NimStore.loggedInAccount());
    }

    @Test
    public void phoneLoginSendsNothingForAnEmptyFieldAndToastsTheServersCode() throws Exception {
        String phone = TestApp.newPhone();
        TestApp.newUser(phone, "secret1", "小红", true);
        Activity login = open(LoginActivity.class);
        EditText phoneText = login.findViewById(R.id.phone_text);
        EditText passwordText = login.findViewById(R.id.password_text);

        phoneText.setText(phone);
        TestApp.click(login.findViewById(R.id.login_btn));
        // Phone filled but password empty: the tap sends nothing, so settle returns null and no
        // toast appears.
        assertNull(settle(login));
        assertNull(toast());

        passwordText.setText("wrong12");
        TestApp.click(login.findViewById(R.id.login_btn));
        settle(login);
        // A wrong password for an existing number is answered with an error code from the server,
        // which the screen shows as phone_or_password_error.
        assertEquals(login.getString(R.string.phone_or_password_error), toast());

        phoneText.setText(TestApp.newPhone());
        passwordText.setText("secret1");
        TestApp.click(login.findViewById(R.id.login_btn));
        settle(login);
        // A number with no account on the server gives user_not_exist. peekNextStartedActivity
        // then confirms that none of the three attempts started a screen.
        assertEquals(login.getString(R.string.user_not_exist), toast());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** Taps a sign-in button; returns the user that the wizard opened with, as the server holds it. */
    private static ServerData.User signInToTheWizard(LoginListActivity list, int button) throws Exception {
        TestApp.click(list.findViewById(button));
        // waitForStart peeks without consuming, so the next line takes the same intent off the
        // queue; otherwise a later wait on this list would see this old start.
        Intent wizard = TestApp.waitForStart(list);
        assertEquals(FillProfileActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The user id from the extra is looked up on the server, so callers assert on the record
        // the server stored, not on the app's copy.
        return FindMeServer.data().user(((UserInfo) wizard.getSerializableExtra("KEY_USER_INFO")).getUserId());
    }

    @Test
    public void qqAndWeChatSignInThroughTheSocialStandIn() throws Exception {
        LoginListActivity list = open(LoginListActivity.class);
        // No QQ on this phone: the stand-in answers "not installed".
        TestApp.click(list.findViewById(R.id.qq_btn));
        // With no identity set for QQ, sign-in fails at once: nothing is started and login_fail is
        // toasted.
        assertNull(settle(list));
        assertEquals(list.getString(R.string.login_fail), toast());

        Map<String, String> qq = new HashMap<>();
        // Open ids borrow newPhone so they are unique in this process, and each run makes new
        // server accounts.
        qq.put("openid", "q-" + TestApp.newPhone());
        qq.put("nickname", "QQ用户");
        qq.put("figureurl_qq_1", "");
        qq.put("gender", "女");
        Map<String, String> weChat = new HashMap<>();
        weChat.put("unionid", "u-" + TestApp.newPhone());
        weChat.put("openid", "w-" + TestApp.newPhone());
        weChat.put("nickname", "微信用户");
        weChat.put("headimgurl", "");
        weChat.put("sex", "1");
        // Test identities are static on ShareManager, so the finally block clears them even when
        // an assertion fails, keeping them out of later tests.
        ShareManager.setTestIdentity(SharePlatform.QQ, qq);
        ShareManager.setTestIdentity(SharePlatform.WEIXIN, weChat);
        try {
            // New users: the server makes the accounts, the wizard asks for the rest.
            ServerData.User qqUser = signInToTheWizard(list, R.id.qq_btn);
            // The server stores openId as a platform prefix, a colon and the open id, with 0 for
            // QQ and 1 for WeChat, as these expected strings show.
            assertEquals("0:" + qq.get("openid"), qqUser.openId);
            assertEquals("QQ用户", qqUser.profile.get("nickname"));
            // The QQ gender text arrives as F, and WeChat's sex value 1 arrives as M.
            assertEquals("F", qqUser.profile.get("gender"));
            ServerData.User weChatUser = signInToTheWizard(list, R.id.wx_btn);
            assertEquals("1:" + weChat.get("openid"), weChatUser.openId);
            assertEquals("M", weChatUser.profile.get("gender"));

            // Once the profile is complete, the same WeChat identity logs in to IM and the main screen.
            weChatUser.profile.put("birthday", "1996-06-06");
            weChatUser.profile.put("hobby", "2");
            TestApp.click(list.findViewById(R.id.wx_btn));
            // The wizard intents were already consumed by signInToTheWizard, so this peek sees
            // only the start made by the third tap.
            Intent main = TestApp.waitForStart(list);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(weChatUser.userId, NimStore.loggedInAccount());
        } finally {
            ShareManager.setTestIdentity(SharePlatform.QQ, null);
            ShareManager.setTestIdentity(SharePlatform.WEIXIN, null);
        }
    }

    @Test
    public void thePrivacyLinkOpensItsPage() throws Exception {
        LoginListActivity list = open(LoginListActivity.class);
        // The agreement text is itself clickable and starts WebViewActivity.
        TestApp.click(list.findViewById(R.id.login_agree_txt));
        Activity web = open(shadowOf(list).getNextStartedActivity());
        assertTrue(web instanceof WebViewActivity);
        WebView page = web.findViewById(R.id.webView);
        // The WebView shadow records the last URL passed to it, so the check works without any
        // page being fetched.
        assertEquals("https://app.example/privacy.html", shadowOf(page).getLastLoadedUrl());
    }

    /** With a saved session, a new launch goes past the login list. */
    @Test
    public void aSavedSessionOpensTheMainScreenOnTheNextLaunch() throws Exception {
        String phone = TestApp.newPhone();
        UserInfo user = TestApp.newUser(phone, "secret1", "小刚", true);
        // A real login through the screen stores the session before the restart is imitated.
        assertEquals(MainActivity.class.getName(), AccountSteps.logIn(phone, "secret1").getComponent().getClassName());
        // As after a restart: the profile in memory is gone, the user table still holds it.
        CurrentUserCache.getInstance().reset();
        Activity splash = open(SplashActivity.class);
        // Splash goes to MainActivity directly, skipping the login list.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = open(next);
        settle(main);
        // LoginSession yields the same user again after the cache reset.
        assertEquals(user.getUserId(), LoginSession.getCurrentUser().getUserId());
        // MainActivity stays open rather than closing itself for lack of a session.
        assertFalse(main.isFinishing());
    }
}
