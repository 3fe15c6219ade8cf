/*
 * Drives the logged-in app under Robolectric against the test server to check how chat traffic
 * reaches a user outside an open chat. It covers system notifications posted while the main screen
 * is stopped, mix-push notification clicks, and the server's custom notifications, which become
 * unread counts and tab dots. Each test logs in through logIn, which zeroes the foreground
 * counters so that only the main screen decides whether the app is in the background. Tests feed
 * messages in through NimStore and idle the main looper before asserting. Screens a test shows are
 * kept by ChatTest.track and destroyed after it by closeScreens.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.ChatTest.drainStarted;
import static com.ellelor.findme.jobs.ChatTest.open;
import static com.ellelor.findme.jobs.ChatTest.text;
import static com.ellelor.findme.TestApp.waitFor;
import static com.ellelor.findme.jobs.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ellelor.findme.ForegroundTracker;
import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.SplashActivity;
import com.ellelor.findme.ui.widget.MainTabView;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Message notifications, push clicks and the server's custom notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatNoticeTest {

    @BeforeClass
    public static void server() {
        // Started once for the class; logIn looks up each user's phone in FindMeServer.data(), so
        // the server must hold the users that user() creates.
        TestApp.startServer();
    }

    @org.junit.After
    public void closeScreens() {
        // Destroys every activity the test showed, so listeners those screens registered in
        // singletons cannot react during the next test.
        ChatTest.closeAll();
    }

    @Before
    public void freshProcess() throws Exception {
        TestApp.forgetTaps();
    }

    @Test
    public void aMessageInTheBackgroundNotifiesAndItsTapOpensTheChat() {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        ActivityController<MainActivity> main = logIn(a);
        NimStore.sendMessageFrom(b.getUserId(), ChatTest.text(a, "在吗"));
        TestApp.idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // While the main screen is resumed the app counts as in the foreground, so the first
        // message posts no notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // With the only counted screen paused and stopped, the next message arrives while the app
        // is in the background.
        main.pause().stop();
        NimStore.sendMessageFrom(b.getUserId(), ChatTest.text(a, "你好"));
        TestApp.idle();
        // Exactly one notification, and its text is the second message, not the one received in
        // the foreground.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("你好", shadowOf(notification).getContentText().toString());
        // A later message from another chat posts its own notification; b's still opens b's chat.
        // (The app reuses one builder, so here both posts are one Notification object: keep b's tap.)
        PendingIntent bTap = notification.contentIntent;
        UserInfo c = user("阿丙");
        NimStore.sendMessageFrom(c.getUserId(), ChatTest.text(a, "嗨"));
        TestApp.idle();
        // c's message adds a second notification rather than replacing b's, so the count goes from
        // 1 to 2.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        Intent tap = shadowOf(bTap).getSavedIntent();
        // The tap goes to the splash screen first, which forwards to MainActivity and then to the
        // chat; the account extra at the end must still be b's.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Activity splash = ChatTest.show(SplashActivity.class, tap);
        MainActivity again = open(MainActivity.class, splash);
        assertEquals(b.getUserId(), open(P2PMessageActivity.class, again).getIntent().getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
    }

    @Test
    public void aMixPushClickOpensTheChat() {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        logIn(a);
        Context context = RuntimeEnvironment.getApplication();
        // A payload with no session keys is refused: the handler returns false.
        assertFalse(NIMPushClient.getMixPushMessageHandler().onNotificationClicked(context, new HashMap<>()));
        Map<String, String> payload = new HashMap<>();
        payload.put("sessionID", b.getUserId());
        payload.put("sessionType", "0");
        // With b's id as sessionID the handler accepts the click and starts an activity, which the
        // next lines follow through splash and main to b's chat.
        assertTrue(NIMPushClient.getMixPushMessageHandler().onNotificationClicked(context, payload));
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity splash = ChatTest.show(SplashActivity.class, tap);
        MainActivity main = open(MainActivity.class, splash);
        assertEquals(b.getUserId(), open(P2PMessageActivity.class, main).getIntent().getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
    }

    @Test
    public void customNotificationsBecomeRemindersBadgesAndAreMarkedRead() throws Exception {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        MainActivity main = logIn(a).get();
        // One custom notification per code from b to a, each carrying b's id as data.userId.
        for (int code : new int[]{9001, 9002, 10001, 8001, 1000}) {
            NimStore.sendCustomNotification(b.getUserId(), a.getUserId(), "{\"id\":" + code + ",\"data\":{\"userId\":\"" + b.getUserId() + "\"}}", false);
        }
        NotificationCenter center = NotificationCenter.getInstance();
        MainTabView explore = main.findViewById(R.id.tab_explore);
        MainTabView pairs = main.findViewById(R.id.tab_main);
        // The custom notifications are handled asynchronously, so the test waits until both tabs
        // show their dot before counting.
        waitFor(() -> dot(explore) && dot(pairs));
        // Five codes were sent but the unread total over them is 4, so one of the codes adds
        // nothing to the count.
        assertEquals(4, center.getUnreadCount(9001, 9002, 10001, 8001, 1000));
        assertTrue(dot(explore));
        assertTrue(dot(pairs));
        TestApp.click(main.findViewById(R.id.tab_friend));
        android.support.v7.widget.RecyclerView list = ChatTest.conversationList(main);
        // The confession row (row 0) counts the unread 10001.
        waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0)).contains("|1|"));
        assertTrue(text(list.getChildAt(0)).contains("|1|"));

        // Seen: the explore tab marks its 8001 read and its dot goes.
        TestApp.click(main.findViewById(R.id.tab_explore));
        waitFor(() -> !dot(explore));
        // Showing the explore tab clears only 8001; 10001 keeps its unread count of 1.
        assertEquals(0, center.getUnreadCount(8001));
        assertEquals(1, center.getUnreadCount(10001));
    }

    /**
     * Same login path as ChatTest.logInToMain, but returns the controller so a test can pause and
     * stop the main screen itself.
     */
    static ActivityController<MainActivity> logIn(UserInfo user) {
        Intent intent = TestApp.logIn(FindMeServer.data().users.get(user.getUserId()).phone, ChatTest.PASSWORD);
        // Discards the activities the login started, so later startedFrom and open calls only see
        // what the test triggers.
        drainStarted();
        // ForegroundTracker counts resumes and pauses in statics that outlive a test, and the login
        // screen has gone: from here only the main screen counts.
        try {
            for (String name : new String[]{"resumedCount", "pausedCount"}) {
                Field field = ForegroundTracker.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setInt(null, 0);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing counter field fails the test at setup instead of leaving stale
            // counts from an earlier test.
            throw new IllegalStateException(e);
        }
        // Tracked so closeScreens destroys it; setup() runs the activity up to resumed, which the
        // reset counters then count.
        ActivityController<MainActivity> main = ChatTest.track(Robolectric.buildActivity(MainActivity.class, intent).setup());
        TestApp.idle();
        return main;
    }

    /**
     * Reads MainTabView's private dotVisible flag by reflection; any reflection failure is
     * rethrown as IllegalStateException so the test fails.
     */
    static boolean dot(MainTabView tab) {
        try {
            Field field = MainTabView.class.getDeclaredField("dotVisible");
            field.setAccessible(true);
            return field.getBoolean(tab);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
