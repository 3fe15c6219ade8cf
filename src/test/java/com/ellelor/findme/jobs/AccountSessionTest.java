/*
 * Tests how a logged-in session ends: a kick-out sent by the server, a kick-out from IM, and
 * logout from Settings, each checked through the login list the app opens and the session stores
 * it empties. logInToMain logs in through AccountSteps and drains the started-intent queue, so a
 * later getNextStartedActivity sees only screens started after that. loginListDialogText then
 * takes that next intent, opens the login list, reads its dialog text and closes the list again.
 * The logout test also logs in a second user afterwards to check that nothing of the first one
 * remains on screen.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.AccountSteps.open;
import static com.ellelor.findme.jobs.AccountSteps.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.LoginListActivity;
import com.ellelor.findme.ui.activity.MineActivity;
import com.ellelor.findme.ui.activity.SettingsActivity;
import com.netease.nimlib.sdk.NimStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Kick-out (by the server, by IM) and logout from Settings, then a login as someone else. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @Before
    public void prepare() {
        AccountSteps.prepare();
    }

    @After
    public void logOut() {
        CacheCleaner.clearAll();
    }

    /**
     * Every account in these tests is made with secret1, the password this helper always types.
     */
    private static Activity logInToMain(String phone) throws Exception {
        Activity main = open(AccountSteps.logIn(phone, "secret1"));
        settle(main);
        // Started intents are kept for the whole application: take the ones seen so far.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** The login list that the screen opened, and the words of the dialog it shows. */
    private static String loginListDialogText(Activity from) throws Exception {
        // Fails unless the next screen started is the login list, which is why the queue is
        // drained at login.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = open(next);
        // getLatestDialog is the latest dialog anywhere in the app, so it is read right after the
        // list opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.normal_dialog_text)).getText().toString();
        // Finishing and settling lets AccountSteps destroy the list, so it is not still open at
        // the next login.
        list.finish();
        settle(list);
        return text;
    }

    @Test
    public void aKickOutByTheServerOrByImShowsTheLoginListWithItsText() throws Exception {
        String phone = TestApp.newPhone();
        UserInfo user = TestApp.newUser(phone, "secret1", "小张", true);
        Activity main = logInToMain(phone);

        // Only the system account's kick-out counts: a peer's notice with the code changes nothing.
        NimStore.sendCustomNotification("peer", user.getUserId(), "{\"id\":6002,\"data\":{}}", false);
        settle(main);
        // The notice came from "peer", so the screen stays and the current account is unchanged.
        assertFalse(main.isFinishing());
        assertEquals(user.getUserId(), AppSession.getCurrentAccount());

        // The server kicks the user out with a title and a message; the login list's dialog must
        // show the message, the third argument.
        FindMeServer.data().kickOut(user.getUserId(), "下线通知", "账号在另一台手机登录");
        settle(main);
        assertTrue(main.isFinishing());
        assertEquals("账号在另一台手机登录", loginListDialogText(main));
        // Both the IM account and the saved authorization are emptied by the kick-out.
        assertNull(AppSession.getCurrentAccount());
        assertEquals("", PrefsStore.getAuthorization());

        // Logging back in drains the intents left over from the first kick-out.
        main = logInToMain(phone);
        // An IM kick-out comes with no text from the server, and the dialog shows the
        // kickout_content string.
        NimStore.kickOut(user.getUserId());
        settle(main);
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.kickout_content), loginListDialogText(main));
        assertNull(AppSession.getCurrentAccount());
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndTheNextUserSeesTheirOwnData() throws Exception {
        String phoneA = TestApp.newPhone();
        UserInfo a = TestApp.newUser(phoneA, "secret1", "甲", true);
        String phoneB = TestApp.newPhone();
        TestApp.newUser(phoneB, "secret1", "乙", true);

        Activity main = logInToMain(phoneA);
        // The way to logout: the main header opens Mine, its title's right side opens Settings,
        // then exit and the dialog's right button confirm.
        TestApp.click(main.findViewById(R.id.head_view));
        Activity mine = open(shadowOf(main).getNextStartedActivity());
        assertEquals("甲", ((TextView) mine.findViewById(R.id.nickname)).getText().toString());
        TestApp.click(mine.findViewById(R.id.title_right_layout));
        Activity settings = open(shadowOf(mine).getNextStartedActivity());
        assertTrue(settings instanceof SettingsActivity);
        TestApp.click(settings.findViewById(R.id.user_exit_layout));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_right));
        settle(settings);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(AppSession.getCurrentAccount());
        assertEquals("", PrefsStore.getAuthorization());
        assertEquals("", PrefsStore.getToken());
        assertNull(LoginSession.getCurrentUser());
        // Logout also deletes user A's row from the local database, besides emptying the account,
        // authorization, token and current user.
        assertNull(DataProvider.getDatabase().userDao().findByUserId(a.getUserId()));

        main = logInToMain(phoneB);
        TestApp.click(main.findViewById(R.id.head_view));
        mine = open(shadowOf(main).getNextStartedActivity());
        assertTrue(mine instanceof MineActivity);
        // User B's Mine page must show B's own nickname, not A's.
        assertEquals("乙", ((TextView) mine.findViewById(R.id.nickname)).getText().toString());
    }
}
