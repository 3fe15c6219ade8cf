/*
 * Robolectric tests that walk FillProfileActivity, the wizard a new account reaches after phone
 * login, card by card through its ViewPager. Each step is checked against the user record
 * FindMeServer holds. The helpers read the current page and its card view through the private
 * fillCards field, tap a card's button and then settle, and find dialog buttons by their text.
 * Gallery picks and recordings are supplied by the static setters PickImageActivity.setPickedFile
 * and TXUGCRecord.setTestRecording, so logOut clears them, along with the session, after every
 * test.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.AccountSteps.open;
import static com.ellelor.findme.jobs.AccountSteps.settle;
import static com.ellelor.findme.jobs.AccountSteps.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.FillProfileActivity;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.fillcard.BaseCardView;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nimlib.sdk.NimStore;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The profile wizard that a new account goes through: hobby, basic information, avatar, video check, labels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountProfileTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @Before
    public void prepare() {
        AccountSteps.prepare();
    }

    @After
    public void logOut() {
        PickImageActivity.setPickedFile(null);
        TXUGCRecord.setTestRecording(null, null);
        CacheCleaner.clearAll();
    }

    private static FillProfileActivity openWizard(String phone) throws Exception {
        Intent next = AccountSteps.logIn(phone, "secret1");
        assertEquals(FillProfileActivity.class.getName(), next.getComponent().getClassName());
        FillProfileActivity wizard = open(next);
        // The empty loop drains every intent started so far, by login or by the wizard's own
        // setup, so later getNextStartedActivity calls see only starts made after this point.
        while (shadowOf(wizard).getNextStartedActivity() != null) {
        }
        settle(wizard);
        return wizard;
    }

    private static int currentPage(Activity wizard) {
        // Pages count from 0 as the tests step through them: 0 hobby, 1 basic information, 2
        // avatar, 3 video check, then label pages 4 to 6.
        return ((ViewPager) wizard.findViewById(R.id.view_pager)).getCurrentItem();
    }

    /** The view of the card on the wizard's current page. */
    private static View card(Activity wizard) {
        // The fillCards list is index-aligned with the pager's pages, which this lookup relies on;
        // a page past its size would throw.
        List<BaseCardView> cards = ReflectionHelpers.getField(wizard, "fillCards");
        return cards.get(currentPage(wizard)).getView();
    }

    private static void tap(Activity wizard, int id) throws Exception {
        TestApp.click(card(wizard).findViewById(id));
        // settle after each tap lets the reply to any request the tap sent be handled before the
        // next check.
        settle(wizard);
    }

    private static File file(String name, Bitmap.CompressFormat format) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The bytes are always an 8x8 bitmap in the given format, whatever name the file has.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private static TextView textIn(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // contentEquals compares against the view's CharSequence as it is. The first match in
        // depth-first order wins, and null means no view carries that text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theWizardFillsTheProfileOnTheServerAndOpensTheMainScreen() throws Exception {
        String phone = TestApp.newPhone();
        UserInfo user = TestApp.newUser(phone, "secret1", null, false);
        ServerData.User onServer = FindMeServer.data().user(user.getUserId());
        FillProfileActivity wizard = openWizard(phone);

        // Hobby.
        assertEquals(0, currentPage(wizard));
        // Next stays off until a hobby is chosen.
        assertFalse(card(wizard).findViewById(R.id.next_step).isEnabled());
        tap(wizard, R.id.friend_btn);
        tap(wizard, R.id.next_step);
        // Choosing friend_btn and tapping next stores hobby "2" on the server and moves on to page
        // 1.
        assertEquals("2", onServer.profile.get("hobby"));
        assertEquals(1, currentPage(wizard));

        // Basic information: nickname, birthday from the picker (a year before the one it opens at,
        // then opened again and cancelled), gender.
        ((EditText) card(wizard).findViewById(R.id.nickname_view)).setText("阿明");
        // The birthday field opens a picker dialog. Its wheels are collected from the dialog's
        // decor view, and turn moves the year wheel back by one.
        tap(wizard, R.id.birthday_view);
        // The first wheel is the year.
        PeopleProfileTest.turn(PeopleProfileTest.wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                new ArrayList<>()).get(0), -1);
        // Confirming keeps the moved date. The second opening is cancelled, and the server check
        // below proves that cancelling left the date as it was.
        TestApp.click(textIn(ShadowDialog.getLatestDialog(), "确定"));
        tap(wizard, R.id.birthday_view);
        TestApp.click(textIn(ShadowDialog.getLatestDialog(), "取消"));
        tap(wizard, R.id.male_btn);
        // The text on the card, whatever date the picker started at, is what must reach the
        // server.
        String birthday = ((TextView) card(wizard).findViewById(R.id.birthday_view)).getText().toString();
        assertFalse(birthday.isEmpty());
        tap(wizard, R.id.next_step);
        assertEquals("阿明", onServer.profile.get("nickname"));
        assertEquals("M", onServer.profile.get("gender"));
        assertEquals(birthday, onServer.profile.get("birthday"));
        assertEquals(2, currentPage(wizard));

        // Avatar from the gallery, uploaded.
        PickImageActivity.setPickedFile(file("avatar.png", Bitmap.CompressFormat.PNG));
        // select_photo opens a dialog whose gallery entry starts PickImageActivity for a result.
        tap(wizard, R.id.select_photo);
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.take_from_gallery));
        settle(wizard);
        Intent pick = shadowOf(wizard).getNextStartedActivity();
        Activity picker = open(pick);
        // Robolectric does not return activity results by itself, so the picker's result code and
        // intent are handed back to the wizard here.
        shadowOf(wizard).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tap(wizard, R.id.next_step);
        // By the time next has been handled, the picked image is on the server's record.
        assertNotNull(onServer.avatar);
        assertEquals(3, currentPage(wizard));

        // The video check with a recording that the camera stand-in gives.
        TXUGCRecord.setTestRecording(file("face.mp4", Bitmap.CompressFormat.JPEG).getAbsolutePath(),
                file("face.jpg", Bitmap.CompressFormat.JPEG).getAbsolutePath());
        settle(wizard);
        tap(wizard, R.id.start_contrast);
        // The main looper's clock moves only when told, so four seconds are run off here for the
        // recording's posted work to finish before the card is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle(wizard);
        assertEquals(View.VISIBLE, card(wizard).findViewById(R.id.complete).getVisibility());
        // The video check writes its outcome to the server's auths under key 1, with status 1
        // here; the next test expects that entry to be missing when recording fails.
        assertEquals(1, onServer.auths.get(1).get("status"));
        tap(wizard, R.id.complete);
        assertEquals(4, currentPage(wizard));

        // Labels: a character, then no interest and no date.
        RecyclerView labels = card(wizard).findViewById(R.id.recycler_view);
        // Picking only the first label is enough to enable next and store characters.
        TestApp.click(labels.getChildAt(0));
        tap(wizard, R.id.next_step);
        assertNotNull(onServer.profile.get("characters"));
        assertEquals(5, currentPage(wizard));
        // Pages 5 and 6 are passed with nothing chosen, so an empty choice is accepted on both.
        tap(wizard, R.id.next_step);
        assertEquals(6, currentPage(wizard));
        tap(wizard, R.id.next_step);

        // The last next logs in to IM and starts MainActivity; the lines below check that it was
        // started once and that the wizard finishes.
        Intent main = TestApp.waitForStart(wizard);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(user.getUserId(), NimStore.loggedInAccount());
        settle(wizard);
        shadowOf(wizard).getNextStartedActivity();
        assertNull("MainActivity started once", shadowOf(wizard).getNextStartedActivity());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void theWizardStartsAtTheFirstMissingCardAndHoldsEachStepUntilItIsDone() throws Exception {
        String phone = TestApp.newPhone();
        UserInfo user = TestApp.newUser(phone, "secret1", null, false);
        ServerData.User onServer = FindMeServer.data().user(user.getUserId());
        // A hobby already on the server before login makes the wizard open past its card.
        onServer.profile.put("hobby", "1");
        FillProfileActivity wizard = openWizard(phone);

        // The hobby is there: the wizard opens on the basic information.
        assertEquals(1, currentPage(wizard));
        View next = card(wizard).findViewById(R.id.next_step);
        ((EditText) card(wizard).findViewById(R.id.nickname_view)).setText("阿红");
        // A nickname alone keeps next off, and so does a birthday without a gender.
        assertFalse(next.isEnabled());
        tap(wizard, R.id.birthday_view);
        // Confirming the picker without turning a wheel still sets a birthday.
        TestApp.click(textIn(ShadowDialog.getLatestDialog(), "确定"));
        assertFalse(next.isEnabled());
        tap(wizard, R.id.fmale_btn);
        // Choosing a gender shows the gender_choice_do_not_change toast, and only after that is
        // next enabled.
        assertEquals(wizard.getString(R.string.gender_choice_do_not_change), toast());
        assertTrue(next.isEnabled());
        tap(wizard, R.id.next_step);
        // The female button is stored as F, the male one as M in the test above.
        assertEquals("F", onServer.profile.get("gender"));

        // No photo on this phone: the gallery comes back empty and next stays off.
        assertEquals(2, currentPage(wizard));
        assertFalse(card(wizard).findViewById(R.id.next_step).isEnabled());
        tap(wizard, R.id.select_photo);
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.take_from_gallery));
        settle(wizard);
        Intent pick = shadowOf(wizard).getNextStartedActivity();
        Activity picker = open(pick);
        // With no picked file the picker returns nothing usable, so next stays off and nothing is
        // uploaded.
        shadowOf(wizard).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertFalse(card(wizard).findViewById(R.id.next_step).isEnabled());
        assertNull(onServer.avatar);

        // With a photo the wizard goes on to the video check, where this phone has no camera.
        PickImageActivity.setPickedFile(file("avatar2.png", Bitmap.CompressFormat.PNG));
        tap(wizard, R.id.select_photo);
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.take_from_gallery));
        settle(wizard);
        pick = shadowOf(wizard).getNextStartedActivity();
        picker = open(pick);
        // The second pick carries a file, and this time next leads on to the video check.
        shadowOf(wizard).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tap(wizard, R.id.next_step);
        assertEquals(3, currentPage(wizard));
        tap(wizard, R.id.start_contrast);
        // With no test recording set, starting the check fails with this toast. The button stays
        // enabled for a retry, no auth entry is written, and the wizard stays on page 3.
        assertEquals("录制错误，请重试", toast());
        assertTrue(card(wizard).findViewById(R.id.start_contrast).isEnabled());
        assertNull(onServer.auths.get(1));
        assertEquals(3, currentPage(wizard));
    }
}
