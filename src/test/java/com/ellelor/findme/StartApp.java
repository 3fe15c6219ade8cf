/*
 * Launches the app under Robolectric from its launcher intent and follows the chain of activities
 * it starts, saving a PNG of each window and printing its visible text. startServer runs once,
 * before any test, so the server address is already in the findme.server property when the
 * application starts and reads it. The test passes the launch intent to follow. For each screen,
 * follow builds the activity, drains the main looper, records the screen through record and
 * collectText, and takes the next intent the activity started, until there is none.
 */
package com.ellelor.findme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelor.findme.server.FindMeServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would: the stand-in server on a free loopback port, the manifest's launcher
 * activity with the real FMApplication, then each activity it starts in turn. Every screen is written to
 * target/screens/NN-Name.png and its visible text printed. Run alone with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        // FindMeServer.start() returns the address that is stored as a system property; it must be
        // set before the application for the first test is created, since the application reads it
        // when it starts.
        System.setProperty("findme.server", FindMeServer.start());
    }

    @Test
    public void freshStartShowsTheLoginList() throws Exception {
        // The intent is the one the package manager resolves for the manifest's launcher entry,
        // the same one a home screen would fire.
        List<Activity> screens = follow(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Only the last screen is checked, so any screens that start something and hand over
        // before it do not matter; the chain must end on the login list.
        assertEquals("LoginListActivity", screens.get(screens.size() - 1).getClass().getSimpleName());
    }

    /** Starts the intent's activity and every activity that it starts after it, and records each screen. */
    @SuppressWarnings("unchecked")
    static List<Activity> follow(Intent intent) throws Exception {
        List<Activity> screens = new ArrayList<>();
        File dir = new File("target/screens");
        dir.mkdirs();
        // Eight screens at most, so two activities that keep starting each other cannot loop
        // forever; a null intent ends the walk.
        while (intent != null && screens.size() < 8) {
            // The intent must name an explicit component, and the unchecked cast assumes that
            // class is an Activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs what setup posted to the main looper, so starts made from posted work are
            // recorded before the next intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            screens.add(activity);
            record(activity, new File(dir, String.format("%02d-%s.png", screens.size(), type.getSimpleName())));
            // getNextStartedActivity consumes the intent, so each start is followed once.
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as an implicit one for another app, cannot be
            // built as a class here, so it is printed and the walk stops.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("== leaves the app: " + intent);
                intent = null;
            }
        }
        return screens;
    }

    private static void record(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size, and createBitmap rejects a zero width or
        // height, so only the image is skipped; the text is still printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        // The suffix marks a screen that had already called finish by the time it was recorded.
        System.out.println("== " + file.getName() + (activity.isFinishing() ? " (finished)" : "") + text);
    }

    private static void collectText(View view, StringBuilder text) {
        // isShown is false when the view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Text is gathered depth first in child order, one indented line per non-empty TextView,
        // which includes buttons and filled EditTexts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
