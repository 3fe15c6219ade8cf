package com.ellelor.findme.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.ui.activity.LoginActivity;
import com.ellelor.findme.util.FastClickChecker;
import com.netease.nimlib.sdk.NimStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the account tests share: a fresh-process start, screens opened and closed as on a phone, the latest toast. */
final class AccountSteps {

    /** The screens open() started in this test that have not been closed yet. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private AccountSteps() {
    }

    /**
     * Before each test: the permissions this phone's user grants, and FastClickChecker's last tap
     * forgotten (Robolectric's clock starts again at each test, a phone's never goes back).
     */
    static void prepare() {
        SCREENS.clear();
        // Logged out, as in a new process without a saved session.
        CacheCleaner.clearAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestApp.forgetTaps();
        // The login list guards itself in a memory cache: no login list is open in a new process.
        PrefCache.putBoolean("ENTER_LOGIN", false);
        // Robolectric never pauses the screens of earlier tests, so they still listen for the
        // kick-out notice and the IM status; a new process has none of them.
        Map<Integer, ?> listeners = ReflectionHelpers.getField(CustomNotificationReceiver.getInstance(), "listenersByCode");
        listeners.remove(6002);
        List<?> statusObservers = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(NimStore.class, "statusObservers"), "list");
        statusObservers.clear();
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    static <T extends Activity> T open(Class<T> type) throws ClassNotFoundException {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Logs in on the phone login screen, as TestApp.logIn does; the screen closes as on a phone. */
    static Intent logIn(String phone, String password) throws Exception {
        Activity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_text)).setText(phone);
        ((EditText) login.findViewById(R.id.password_text)).setText(password);
        TestApp.click(login.findViewById(R.id.login_btn));
        Intent next = TestApp.waitForStart(login);
        settle(login);
        return next;
    }

    /** The words of the latest toast (the app's own toast layout or a plain one), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.textView1);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs the main looper and the background work for about half a second, then takes the
     * screens that finished through pause and destroy, as the system does; returns what the
     * activity started.
     */
    static Intent settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        for (Iterator<ActivityController<?>> it = SCREENS.iterator(); it.hasNext(); ) {
            ActivityController<?> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
        return shadowOf(activity).peekNextStartedActivity();
    }
}
