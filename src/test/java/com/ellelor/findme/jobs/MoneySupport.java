package com.ellelor.findme.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.MineActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the money tests share: a logged-in user on the "mine" screen, and waiting for the server. */
final class MoneySupport {

    private MoneySupport() {
    }

    /** A new user with a full profile, logged in through the login screen. */
    static ServerData.User logInNewUser(String nickname) {
        TestApp.forgetTaps();
        String phone = TestApp.newPhone();
        UserInfo user = TestApp.newUser(phone, "pw1234", nickname, true);
        Intent main = TestApp.logIn(phone, "pw1234");
        if (main == null) throw new AssertionError("login did not finish");
        return FindMeServer.data().users.get(user.getUserId());
    }

    private static final java.util.List<ActivityController<?>> OPENED = new java.util.ArrayList<>();

    /** Builds, starts and resumes the activity; logOut closes it again. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens the test opened, as a user leaving them would, then logs out as the app
     * does, so that the next test starts with no session in the static caches.
     */
    static void logOut() {
        // The screens' delayed work (a guide laid out after 200 ms...) runs while they are looked at.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = OPENED.get(i);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        OPENED.clear();
        com.ellelor.findme.login.CacheCleaner.clearAll();
    }

    /** Opens the "mine" screen, taps the menu item titled with this string and starts the screen it opens. */
    static <T extends Activity> T openFromMine(int titleRes, Class<T> type) {
        Activity mine = open(MineActivity.class, null);
        RecyclerView menu = mine.findViewById(com.ellelor.findme.R.id.recycler_view);
        String title = mine.getString(titleRes);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (hasText(item, title)) {
                TestApp.click(item);
                break;
            }
        }
        return start(mine, type);
    }

    /** Starts the activity that `from` asked for, checking it is of this type. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next + ", not " + type.getSimpleName());
        }
        T activity = open(type, next);
        settle();
        return activity;
    }

    /** Idles the main looper while the server's answers come in. */
    static void settle() {
        for (int i = 0; i < 8; i++) {
            TestApp.idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        TestApp.idle();
    }

    /** The text of the latest toast, whether plain or in the app's own toast layout. */
    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(com.ellelor.findme.R.id.textView1);
            if (text != null) return text.getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The view showing this text, or null. */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Idles the main looper while work runs on other threads, until the condition holds (5 s at most). */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
        return condition.getAsBoolean();
    }

    /** Whether one of the list adapter's rows shows this text. */
    static boolean listShows(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) return true;
        }
        return false;
    }

    static boolean hasText(View view, String text) {
        return findText(view, text) != null;
    }
}
