package com.ellelor.findme.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.MainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.util.FastClickChecker;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

/** Users for the main-screen job tests, and the main screen reached through the login screen. */
final class MainUsers {

    private MainUsers() {
    }

    /**
     * A new process and no one logged in: the app's singletons outlive a test here, so what they
     * hold from earlier tests' screens is dropped (as AccountSteps.prepare does). Then the app's
     * clock runs 3 s: it shows overlays (the pair dialog) only once it has run 2.5 s
     * (FMApplication's startup ticks), so call this first in a test.
     */
    static void appRunning() {
        CacheCleaner.clearAll();
        TestApp.forgetTaps();
        PrefCache.remove("key_mine_auth");
        PrefCache.remove("PROFILE_TIP");
        PrefCache.putBoolean("ENTER_LOGIN", false);
        ReflectionHelpers.<Map<?, ?>>getField(CustomNotificationReceiver.getInstance(), "listenersByCode").clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A user with a full profile; "ready" ones passed the video check and filled enough to like others. */
    static UserInfo user(String phone, String nickname, String gender, boolean ready) {
        UserInfo user = TestApp.newUser(phone, "pw1234", nickname, true);
        Map<String, String> fields = new HashMap<>();
        fields.put("userId", user.getUserId());
        fields.put("gender", gender);
        if (ready) {
            fields.put("userSign", "你好");
            fields.put("characters", "801");
            fields.put("interest", "701");
            fields.put("date", "301");
            fields.put("education", "本科");
            FindMeServer.data().users.get(user.getUserId()).videoAuth = 2;
        }
        return DataProvider.getService(UserApi.class).updateUserInfo(fields).blockingFirst().data();
    }

    /** Logs the phone in through the login screen and opens the main screen that the login starts. */
    static MainActivity logInToMain(String phone) {
        return mainController(phone).get();
    }

    static ActivityController<MainActivity> mainController(String phone) {
        Intent next = TestApp.logIn(phone, "pw1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the login starts the main screen more than once; what a test checks comes after
        }
        return controller;
    }

    /** Lets the server, the database looper and the main looper finish what is under way. */
    static void settle() {
        settle(500);
    }

    /** As settle, for at least the given real time (the like waits 1.8 s on a real timer). */
    static void settle(long millis) {
        for (int i = 0; i < millis / 40; i++) {
            TestApp.idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static void passTime(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }
}
