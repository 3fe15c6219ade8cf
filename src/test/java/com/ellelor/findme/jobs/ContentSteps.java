package com.ellelor.findme.jobs;

import static com.ellelor.findme.TestApp.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelor.findme.R;

import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.LoginActivity;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.util.FastClickChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Steps the Content tests share: a logged-in user on the main screen, results of started screens, files. */
final class ContentSteps {

    private ContentSteps() {
    }

    /** Registers a user with a full profile, logs in through the login screen and opens the main screen. */
    static MainActivity mainScreen(String nickname) {
        String phone = TestApp.newPhone();
        TestApp.newUser(phone, "secret1", nickname, true);
        return mainScreenOf(phone);
    }

    /** Logs in a user made with password "secret1" through the login screen and opens the main screen. */
    static MainActivity mainScreenOf(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String userId = FindMeServer.data().userByPhone(phone).userId;
        logOut();
        // The login screen as TestApp.logIn drives it, with a longer wait for a loaded machine.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_text)).setText(phone);
        ((EditText) login.findViewById(R.id.password_text)).setText("secret1");
        TestApp.click(login.findViewById(R.id.login_btn));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && LoginSession.getCurrentUser() != null
                && userId.equals(LoginSession.getCurrentUser().getUserId()));
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestApp.idle();
        return main;
    }

    /** The app's own logout: the next test starts with no session in the static caches. */
    static void logOut() {
        CacheCleaner.clearAll();
        TestApp.forgetTaps();
    }

    /** Builds the activity that host started last (it must be of the given class). */
    static <T extends Activity> T open(Activity host, Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue(intent.toString(), intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    /**
     * Opens the user page that host started. The server answers only after the page's first frame,
     * as over a real network: the page binds its profile tab, which exists from that frame on.
     */
    static UserActivity openUserPage(Activity host) {
        UserActivity page;
        synchronized (FindMeServer.data()) {
            page = open(host, UserActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        waitFor(() -> ((TextView) page.findViewById(R.id.user_name)).getText().length() > 0);
        return page;
    }

    /** Runs the screen that host started for a result and hands its result back to host. */
    static void answer(Activity host) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        Activity target;
        try {
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            target = Robolectric.buildActivity(type, started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        TestApp.idle();
        shadowOf(host).receiveResult(started.intent, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        TestApp.idle();
    }

    /** A small PNG file in the app's cache, one colour. */
    static File picture(String name, int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    static File picture(String name) {
        return picture(name, Color.RED);
    }

    /** The text of the latest toast, plain or of the app's own toast layout; null if none. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null && toast.getView().findViewById(R.id.textView1) != null) {
            return ((TextView) toast.getView().findViewById(R.id.textView1)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first visible TextView under the view that shows this text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of every visible TextView under the view, joined with "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
