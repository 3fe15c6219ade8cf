package com.ellelor.findme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.LoginActivity;
import com.ellelor.findme.util.FastClickChecker;
import com.ellelor.findme.util.Md5Utils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

/**
 * What the job tests share: the stand-in server (started before the application, so that
 * DataProvider takes its address from findme.server), users made on it as a person would make
 * them, and a login through the login screen.
 */
public final class TestApp {

    private static final AtomicInteger PHONES = new AtomicInteger();

    private TestApp() {
    }

    /** Call from @BeforeClass: the application reads findme.server when it starts. */
    public static void startServer() {
        System.setProperty("findme.server", FindMeServer.start());
    }

    /** A phone number no other test has used in this process. */
    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** Registers the phone with a code from getVerifyCode and, if asked, fills the profile that the wizard asks for. */
    public static UserInfo newUser(String phone, String password, String nickname, boolean completeProfile) {
        UserApi api = DataProvider.getService(UserApi.class);
        api.getVerifyCode(phone, "0").blockingFirst();
        String code = FindMeServer.data().sentCode(phone, "0");
        UserInfo user = api.register(phone, Md5Utils.md5String(password), code).blockingFirst().data();
        if (completeProfile) {
            Map<String, String> fields = new HashMap<>();
            fields.put("userId", user.getUserId());
            fields.put("nickname", nickname);
            fields.put("gender", "M");
            fields.put("birthday", "1995-05-05");
            fields.put("hobby", "1");
            user = api.updateUserInfo(fields).blockingFirst().data();
        }
        return user;
    }

    /** Types the phone and password on the login screen and taps login; returns the activity started after it. */
    public static Intent logIn(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_text)).setText(phone);
        ((EditText) login.findViewById(R.id.password_text)).setText(password);
        click(login.findViewById(R.id.login_btn));
        return waitForStart(login);
    }

    /** Runs the main looper while the server answers, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** Runs the main looper (and the background work it waits for) until the activity starts another one. */
    public static Intent waitForStart(Activity activity) {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /** Taps a view as a person would: FastClickChecker drops taps within 500 ms of the last one, so the clock moves on first. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Starts the screen and draws its first frame before the stand-in server answers: on a phone
     * the network is slower than a frame, while Robolectric's clock stands still until moved.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        synchronized (FindMeServer.data()) {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity;
        }
    }

    /**
     * What a new process starts without: Robolectric sets the clock back for each test while
     * FastClickChecker keeps the last tap's time, and ButterKnife drops taps until the main looper
     * runs the re-enable that it posted after the last test's tap.
     */
    public static void forgetTaps() {
        ReflectionHelpers.setStaticField(FastClickChecker.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
