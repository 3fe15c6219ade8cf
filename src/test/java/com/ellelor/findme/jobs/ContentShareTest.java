/*
 * Robolectric tests for the share screen. The card image it renders is decoded with ZXing to check
 * the link in its QR code: type=4 for sharing a user and type=1 for sharing the app.
 * ShareManager.setTestShareResult decides how the platform share ends. The tests check the toast
 * shown for each outcome: an error when no result is set, success for true and cancel for false.
 * Each test logs in, opens ShareActivity from its host, reads the card, taps a platform button and
 * waits for the screen to finish. After each test the share result and the login session are
 * reset.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.TestApp.waitFor;
import static com.ellelor.findme.jobs.ContentSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.share.ShareActivity;
import com.ellelor.findme.ui.share.WatchShareActivity;
import com.ellelor.social.ShareManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes bitmaps hold real drawn pixels, which the QR decoding in cardQrCode
 * needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentShareTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @After
    public void cleanUp() {
        // With no result set, the WeChat share ends with the share_error toast, as the first test
        // expects.
        ShareManager.setTestShareResult(null);
        logOut();
    }

    /** Waits for the share card and reads the QR code drawn on it. */
    private static String cardQrCode(ShareActivity share) {
        ImageView card = share.findViewById(R.id.share_img);
        // The card is drawn asynchronously, so the test waits until the image holds a bitmap.
        waitFor(() -> card.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) card.getDrawable()).getBitmap();
        // The pixels are copied row by row as width×height ARGB ints, which is the form
        // RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (NotFoundException e) {
            // A card with no readable QR code fails the test instead of raising a checked
            // exception.
            throw new AssertionError("no QR code on the card", e);
        }
    }

    /** A user's page -> share: their card with its QR code; WeChat not installed, then QQ shares; the card saved to the pictures. */
    @Test
    public void shareAUserFromTheirPage() {
        UserInfo her = TestApp.newUser(TestApp.newPhone(), "secret1", "小美", true);
        MainActivity main = mainScreen("我");
        UserActivity.start(main, her.getUserId());
        UserActivity page = openUserPage(main);

        TestApp.click(page.findViewById(R.id.icon_share));
        ShareActivity share = open(page, ShareActivity.class);
        // The QR code links to the server base, then "share/", then her user id, with type 4 for a
        // user card.
        assertEquals(FindMeServer.start() + "share/" + her.getUserId() + "?type=4", cardQrCode(share));
        assertEquals("小美", ((TextView) share.findViewById(R.id.share_title)).getText().toString());
        // The share result is still unset here, so this share ends in the error toast.
        TestApp.click(share.findViewById(R.id.wx_btn));
        waitFor(share::isFinishing);
        assertEquals(share.getString(R.string.share_error), toast());

        // Setting true makes the QQ share at the end of this test report success.
        ShareManager.setTestShareResult(true);
        TestApp.click(page.findViewById(R.id.icon_share));
        ShareActivity again = open(page, ShareActivity.class);
        // The card must be drawn before it can be tapped to open the full-screen view.
        cardQrCode(again);

        // The card full screen, then saved to the camera pictures.
        TestApp.click(again.findViewById(R.id.share_img));
        WatchShareActivity watch = open(again, WatchShareActivity.class);
        TestApp.click(watch.findViewById(R.id.share_download));
        // Exactly one non-empty file is expected in DCIM/Camera after tapping download.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File[] saved = camera.listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The last broadcast must be the media-scan request for the saved file, so the gallery can
        // pick it up.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());

        TestApp.click(again.findViewById(R.id.qq_btn));
        waitFor(again::isFinishing);
        assertEquals(again.getString(R.string.share_success), toast());
    }

    /** The app's share card: my link with the app's QR code, no full-screen view; a cancelled share. */
    @Test
    public void shareTheApp() {
        MainActivity main = mainScreen("分享者");
        String me = LoginSession.getCurrentUser().getUserId();
        ShareActivity.start(main);
        ShareActivity share = open(main, ShareActivity.class);
        // The app card links to the logged-in user's own id with type 1.
        assertEquals(FindMeServer.start() + "share/" + me + "?type=1", cardQrCode(share));
        // The app card hides share_view, so there is no way into the full-screen view.
        assertEquals(View.GONE, share.findViewById(R.id.content).findViewById(R.id.share_view).getVisibility());
        // Setting false makes the share end as cancelled, with its own toast.
        ShareManager.setTestShareResult(false);
        TestApp.click(share.findViewById(R.id.wxcircle_btn));
        waitFor(share::isFinishing);
        assertEquals(share.getString(R.string.share_cancel), toast());
    }
}
