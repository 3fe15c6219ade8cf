package com.ellelor.findme.jobs;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;

import com.ellelor.findme.util.FastClickChecker;
import com.netease.nimlib.sdk.NimStore;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the People tests share: a logged-in user, waiting for the stand-in server, the shown dialog. */
final class PeopleSteps {

    private PeopleSteps() {
    }

    /** A new user with a full profile, logged in through the login screen. */
    static UserInfo loggedIn(String nickname, Consumer<ServerData.User> before) {
        String phone = TestApp.newPhone();
        UserInfo user = TestApp.newUser(phone, "secret1", nickname, true);
        before.accept(server(user.getUserId()));
        logIn(user);
        return user;
    }

    static void logIn(UserInfo user) {
        TestApp.logIn(server(user.getUserId()).phone, "secret1");
        waitFor(() -> user.getUserId().equals(AppSession.getCurrentAccount())
                && user.getUserId().equals(NimStore.loggedInAccount())
                && LoginSession.getCurrentUser() != null
                && user.getUserId().equals(LoginSession.getCurrentUser().getUserId()));
    }

    static ServerData.User server(String userId) {
        return FindMeServer.data().users.get(userId);
    }


    /** Runs the main looper while the server answers, until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // A frame's time passes, so that views lay out as on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        TestApp.idle();
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** The text of the latest toast (ToastUtils shows its own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(toast.getView()).replace("|", "");
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of every TextView under the view, joined with "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
