/*
 * Drives the identity-check screens under Robolectric against the test server that TestApp starts
 * once per class. The hub, UserAuthActivity, opens the school, company and video screens through
 * open; each screen submits, and the test reads the stored record from the server's user object.
 * Pictures reach a screen through PickImageActivity, whose picked file is set before the pick.
 * Recordings come from TXUGCRecord's test recording. Both hooks are cleared after each test.
 * Server-side reviews through reviewAuth then change what a freshly started hub shows and what the
 * logged-in session user holds.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.PeopleSteps.loggedIn;
import static com.ellelor.findme.jobs.PeopleSteps.server;
import static com.ellelor.findme.jobs.PeopleSteps.texts;
import static com.ellelor.findme.jobs.PeopleSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.AuthCompanyActivity;
import com.ellelor.findme.ui.activity.AuthSchoolActivity;
import com.ellelor.findme.ui.activity.AuthVideoActivity;
import com.ellelor.findme.ui.activity.UserAuthActivity;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeopleAuthTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test here, so the server and its data live across both tests; each
        // test logs in its own new user.
        TestApp.startServer();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApp.forgetTaps();
        // The picture and video screens need the camera, audio and storage permissions. Granting
        // them before each test lets those flows run with no permission prompt in the way.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noPicks() {
        // Clearing both hooks after every test keeps a file set in one test from answering a pick
        // or a recording in another.
        PickImageActivity.setPickedFile(null);
        TXUGCRecord.setTestRecording(null, null);
    }

    /**
     * Writes a small temp file holding a few fixed bytes. A name ending in mp4 gets the .mp4
     * suffix and any other name gets .jpg, so file("clip.mp4") gives a .mp4 file and file("cover")
     * gives a .jpg. createTempFile rejects a prefix shorter than three characters, so shorter
     * names would throw.
     */
    private static File file(String name) throws IOException {
        File file = File.createTempFile(name, name.endsWith("mp4") ? ".mp4" : ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file;
    }

    /** Taps the row and starts the screen the hub asked for. */
    private static <T extends Activity> T open(Activity hub, int row, Class<T> type) {
        TestApp.click(hub.findViewById(row));
        Intent next = shadowOf(hub).getNextStartedActivity();
        // Fails right away if the row starts some other screen. The recorded intent is then handed
        // to TestApp.start, so whatever extras the hub put in reach the new screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestApp.start(type, next);
    }

    /** The picture row asks the picker (the gallery stand-in), whose answer comes back to the screen. */
    private static void pickPicture(Activity screen) {
        TestApp.click(screen.findViewById(R.id.select_pic_layout));
        // The row starts the picker for a result. The recorded intent is built into a
        // PickImageActivity, and its result code and data are handed back to the screen through
        // receiveResult, as onActivityResult would deliver them.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PickImageActivity.class, pick).setup().get();
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void submitsSchoolAndCompanyFromTheHubAndSeesTheirStates() throws IOException {
        // The server record's auths map is keyed by auth type. The checks below read 2 for the
        // school, 3 for the company and 1 for the video.
        ServerData.User me = server(loggedIn("认证者", u -> { }).getUserId());
        Activity hub = TestApp.start(UserAuthActivity.class, null);
        // texts joins a row's texts with "|", so the school row reads the auth-now string followed
        // by "|" once the hub's status load has arrived.
        waitFor(() -> texts(hub.findViewById(R.id.school_tv)).equals(hub.getString(R.string.auth_imm) + "|"));

        Activity school = open(hub, R.id.school_tv, AuthSchoolActivity.class);
        ((EditText) school.findViewById(R.id.school_edit)).setText("北京大学");
        // A school name with no picture is refused with the content_empty toast.
        TestApp.click(school.findViewById(R.id.submit_btn));
        assertEquals(school.getString(R.string.content_empty), PeopleSteps.toast());
        PickImageActivity.setPickedFile(file("card"));
        pickPicture(school);
        TestApp.click(school.findViewById(R.id.submit_btn));
        // Waiting for both the stored record and isFinishing shows the screen closed only after
        // the save reached the server.
        waitFor(() -> me.auths.containsKey(2) && school.isFinishing());
        assertEquals("北京大学", me.auths.get(2).get("university"));
        // The image field holds the URL returned by the upload, not the local file path.
        assertTrue(((String) me.auths.get(2).get("image")).startsWith("http"));

        Activity company = open(hub, R.id.job_tv, AuthCompanyActivity.class);
        ((EditText) company.findViewById(R.id.company_edit)).setText("网易");
        // With neither mail nor picture, the screen asks for one of them. A malformed mail is
        // refused on its own. Clearing the mail before picking shows that a picture alone is
        // enough.
        TestApp.click(company.findViewById(R.id.submit_btn));
        assertEquals(company.getString(R.string.mail_or_company), PeopleSteps.toast());
        ((EditText) company.findViewById(R.id.mail_edit)).setText("not-a-mail");
        TestApp.click(company.findViewById(R.id.submit_btn));
        assertEquals(company.getString(R.string.mail_err), PeopleSteps.toast());
        ((EditText) company.findViewById(R.id.mail_edit)).setText("");
        // The file picked for the school is still set, so the same picture answers this pick.
        pickPicture(company);
        TestApp.click(company.findViewById(R.id.submit_btn));
        waitFor(() -> me.auths.containsKey(3) && company.isFinishing());
        assertEquals("网易", me.auths.get(3).get("company"));
        // The company is copied into the logged-in session's user as well as onto the server.
        assertEquals("网易", LoginSession.getCurrentUser().getCompany());

        // A reviewer passes the school; the hub shows it, and the company in review, then failed.
        FindMeServer.data().reviewAuth(me.userId, 2, true);
        // A newly started hub loads the states as they stand after the review.
        Activity again = TestApp.start(UserAuthActivity.class, null);
        waitFor(() -> texts(again.findViewById(R.id.school_tv)).equals(again.getString(R.string.authenticated) + "|"));
        assertTrue(((TextView) again.findViewById(R.id.school_auth_result)).getText().toString().startsWith("北京大学"));
        assertEquals(again.getString(R.string.in_review), ((TextView) again.findViewById(R.id.job_tv)).getText().toString());
        // The progress reads 33% while only the school has passed.
        assertEquals("33%", ((TextView) again.findViewById(R.id.precess_tv)).getText().toString());
        // A row in review does not open.
        shadowOf(again).clearNextStartedActivities();
        TestApp.click(again.findViewById(R.id.job_tv));
        assertNull(shadowOf(again).getNextStartedActivity());
        FindMeServer.data().reviewAuth(me.userId, 3, false);
        Activity third = TestApp.start(UserAuthActivity.class, null);
        // After the company is refused, another new hub shows the fail text on its row.
        waitFor(() -> third.getString(R.string.auth_fail).equals(((TextView) third.findViewById(R.id.job_tv)).getText().toString()));
    }

    @Test
    public void checksTheFaceOnVideoAndA6003UpdatesTheUser() throws IOException {
        ServerData.User me = server(loggedIn("视频", u -> { }).getUserId());
        // The recorder hook gets a video and a cover file before the screen starts, so recording
        // gives back these paths and no camera is involved.
        TXUGCRecord.setTestRecording(file("clip.mp4").getPath(), file("cover").getPath());
        Activity hub = TestApp.start(UserAuthActivity.class, null);
        waitFor(() -> texts(hub.findViewById(R.id.video_tv)).equals(hub.getString(R.string.auth_imm) + "|"));
        Activity video = open(hub, R.id.video_tv, AuthVideoActivity.class);
        ViewPager pager = video.findViewById(R.id.view_pager);
        // Moves to the second page, where the compare button must be both enabled and shown before
        // a tap can reach it.
        pager.setCurrentItem(1);
        waitFor(() -> video.findViewById(R.id.start_contrast).isEnabled() && video.findViewById(R.id.start_contrast).isShown());
        TestApp.click(video.findViewById(R.id.start_contrast));
        waitFor(() -> me.auths.containsKey(1) && video.findViewById(R.id.complete).isShown());
        // After the compare, the server stores an auth under type 1 and sets the user's videoAuth
        // to 1.
        assertEquals(1, me.videoAuth);
        TestApp.click(video.findViewById(R.id.complete));
        assertTrue(video.isFinishing());

        FindMeServer.data().reviewAuth(me.userId, 1, true);
        // The running app picks up the passed review with no screen restarted: the session user's
        // videoAuth becomes 2.
        waitFor(() -> LoginSession.getCurrentUser().getVideoAuth() == 2);
    }
}
