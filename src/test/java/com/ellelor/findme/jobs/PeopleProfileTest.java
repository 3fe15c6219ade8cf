/*
 * Walks the rows of the profile settings screen. Each row opens one of four kinds of dialog: text
 * fields (edit), wheel pickers (pick, using wheels and turn), searchable lists (choose) and plain
 * lists (tapItem). The test waits for each saved value to appear on the server user. The shown
 * rows are then compared with those of a restarted screen, which loads from the server. A second
 * test shows that an empty or unchosen dialog sends nothing.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.PeopleSteps.dialog;
import static com.ellelor.findme.jobs.PeopleSteps.loggedIn;
import static com.ellelor.findme.jobs.PeopleSteps.server;
import static com.ellelor.findme.jobs.PeopleSteps.texts;
import static com.ellelor.findme.jobs.PeopleSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.UserInfoSettingActivity;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleProfileTest {

    @BeforeClass
    public static void startServer() {
        TestApp.startServer();
    }

    @Before
    public void forgetTaps() {
        TestApp.forgetTaps();
    }

    /**
     * Fills the dialog's fields in order with the given values. Only options1 to options3 exist,
     * so a fourth value would throw ArrayIndexOutOfBoundsException.
     */
    private static void edit(Activity screen, int row, String... values) {
        TestApp.click(screen.findViewById(row));
        Dialog edit = dialog();
        int[] fields = {R.id.options1, R.id.options2, R.id.options3};
        for (int i = 0; i < values.length; i++) {
            ((EditText) edit.findViewById(fields[i])).setText(values[i]);
        }
        TestApp.click(edit.findViewById(R.id.confirm));
    }

    /** The picker's wheels in order. */
    static List<NumberPicker> wheels(View view, List<NumberPicker> out) {
        // Walks the view tree depth first, so the wheels come out in layout order, such as
        // province before city.
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Turns the wheel as a finger would, one step at a time (the wheel tells its listener). */
    static void turn(NumberPicker wheel, int steps) throws ReflectiveOperationException {
        // setValueInternal is NumberPicker's private setter; with true it notifies the
        // value-change listener, which setValue does not. The sign gives the direction and the
        // absolute value the count, so turn(w, -3) lowers the value by one three times.
        Method step = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        step.setAccessible(true);
        for (int i = 0; i < Math.abs(steps); i++) {
            step.invoke(wheel, wheel.getValue() + Integer.signum(steps), true);
        }
    }

    private static void pick(Activity screen, int row, int... values) throws ReflectiveOperationException {
        TestApp.click(screen.findViewById(row));
        Dialog picker = dialog();
        List<NumberPicker> wheels = wheels(picker.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < values.length; i++) {
            turn(wheels.get(i), values[i]);
        }
        // Finds the confirm button by its "确定" text among the touchable views, and the last match
        // wins. If none matches, ok stays null and the click receives null.
        TextView ok = null;
        for (View v : picker.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                ok = (TextView) v;
            }
        }
        TestApp.click(ok);
    }

    private static void tapItem(RecyclerView list, int position) {
        // The row is taken from the list as drawn: a row of an earlier layout no longer answers taps.
        waitFor(() -> !list.isLayoutRequested() && list.getChildCount() > position);
        TestApp.click(list.getChildAt(position));
    }

    /**
     * Types into the first field and taps the first entry found; then types the second field, or,
     * where it is a list (null), taps it and its entry.
     */
    private static void choose(Activity screen, int row, String search, String second, int entry) {
        TestApp.click(screen.findViewById(row));
        Dialog choice = dialog();
        EditText first = choice.findViewById(R.id.options_edit);
        // Both fields share one result list, so focus is requested before typing to make the list
        // search for that field.
        first.requestFocus();
        first.setText(search);
        tapItem(choice.findViewById(R.id.recycler_view), 0);
        EditText other = choice.findViewById(R.id.options2_edit);
        if (second != null) {
            other.requestFocus();
            other.setText(second);
        } else {
            TestApp.click(other);
            tapItem(choice.findViewById(R.id.recycler_view), entry);
        }
        TestApp.click(choice.findViewById(R.id.confirm));
    }

    private static int labels(Activity screen) {
        // Counts through the adapter, so character labels that are not laid out count too.
        return ((RecyclerView) screen.findViewById(R.id.info_character_view)).getAdapter().getItemCount();
    }

    /** Each label list shows all its labels on the default screen, though it sits below the fold. */
    private static void labelsShown(Activity screen, int... lists) {
        for (int id : lists) {
            RecyclerView list = screen.findViewById(id);
            // Height and child count are checked as well, because lists below the fold must be
            // laid out and not only filled.
            waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getHeight() > 0
                    && list.getChildCount() == list.getAdapter().getItemCount());
        }
    }

    private static String row(Activity screen, int id) {
        return texts(screen.findViewById(id));
    }

    @Test
    public void editsEveryFieldAndTheAlbumAndSeesThemAgainAfterARestart() throws Exception {
        // The user starts with two interests and three date labels, so those lists have content to
        // show after the restart.
        UserInfo me = loggedIn("旧名", u -> {
            u.profile.put("interest", "701,702");
            u.profile.put("date", "301,302,303");
        });
        ServerData.User onServer = server(me.getUserId());
        Activity screen = TestApp.start(UserInfoSettingActivity.class, null);

        edit(screen, R.id.info_nick_name, "新名字");
        waitFor(() -> "新名字".equals(onServer.profile.get("nickname")));
        edit(screen, R.id.info_signature, "今天天气好");
        waitFor(() -> "今天天气好".equals(onServer.profile.get("userSign")));
        edit(screen, R.id.info_address, "北京路1号", "张三", "13800000000");
        waitFor(() -> onServer.address != null && "张三".equals(onServer.address.get("recipient")));

        pick(screen, R.id.info_height, 5);            // 180 preselected, 5 up
        waitFor(() -> "185".equals(onServer.profile.get("height")));
        pick(screen, R.id.info_weight, -3);           // 60 preselected, 3 down
        waitFor(() -> "57".equals(onServer.profile.get("weight")));
        pick(screen, R.id.info_hometown, 1, 1);       // the second province, its second city
        waitFor(() -> onServer.profile.get("town") != null);
        pick(screen, R.id.info_birthday, -1);         // one year earlier
        waitFor(() -> "1994-05-05".equals(onServer.profile.get("birthday")));

        TestApp.click(screen.findViewById(R.id.info_income));
        Dialog income = dialog();
        // The third income entry is saved as id 403 and later shown as "10-20万".
        tapItem(income.findViewById(R.id.recycler_view), 2);
        TestApp.click(income.findViewById(R.id.confirm));
        waitFor(() -> "403".equals(onServer.profile.get("annualIncomeId")));

        TestApp.click(screen.findViewById(R.id.info_character));
        Dialog labels = dialog();
        // The first and fourth character rows are saved as "801,804".
        tapItem(labels.findViewById(R.id.recycler_view), 0);
        tapItem(labels.findViewById(R.id.recycler_view), 3);
        TestApp.click(labels.findViewById(R.id.confirm));
        waitFor(() -> "801,804".equals(onServer.profile.get("characters")));

        // School and company: typed, then a tap on a found entry; the second field free. Profession: two lists.
        choose(screen, R.id.info_university, "北京", null, 1);
        // The second result for "北京" is saved as university 101, and choosing it fills in the
        // education as well.
        waitFor(() -> "101".equals(onServer.profile.get("universityId")) && onServer.profile.get("education") != null);
        choose(screen, R.id.info_company, "网", "经理", 0);
        waitFor(() -> "网易".equals(onServer.profile.get("company")) && "经理".equals(onServer.profile.get("title")));
        // Both profession fields are lists: tapping each field shows its options in the shared
        // list.
        TestApp.click(screen.findViewById(R.id.info_profession));
        Dialog profession = dialog();
        TestApp.click(profession.findViewById(R.id.options_edit));
        tapItem(profession.findViewById(R.id.recycler_view), 0);
        TestApp.click(profession.findViewById(R.id.options2_edit));
        tapItem(profession.findViewById(R.id.recycler_view), 1);
        TestApp.click(profession.findViewById(R.id.confirm));
        waitFor(() -> "工程师".equals(onServer.profile.get("vocation")) && "金融".equals(onServer.profile.get("industry")));

        // The album: the add cell opens the camera dialog, the gallery gives a photo.
        File photo = File.createTempFile("album", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        PickImageActivity.setPickedFile(photo);
        RecyclerView grid = screen.findViewById(R.id.photo_grid_view);
        // Cell 0 is the add cell while the album is empty. After the upload the grid holds the
        // photo and the add cell, which makes two children.
        tapItem(grid, 0);
        TestApp.click(dialog().findViewById(R.id.take_from_gallery));
        Intent pickIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity gallery = Robolectric.buildActivity(PickImageActivity.class, pickIntent).setup().get();
        shadowOf(screen).receiveResult(pickIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitFor(() -> onServer.album.size() == 1 && grid.getChildCount() == 2);
        // Clears the picked file so that no later pick in the run gets this photo.
        PickImageActivity.setPickedFile(null);

        String[] shown = {row(screen, R.id.info_nick_name), row(screen, R.id.info_signature), row(screen, R.id.info_address),
                row(screen, R.id.info_height), row(screen, R.id.info_weight), row(screen, R.id.info_hometown),
                row(screen, R.id.info_birthday), row(screen, R.id.info_income), row(screen, R.id.info_university),
                row(screen, R.id.info_company), row(screen, R.id.info_profession)};
        // The two characters chosen above.
        assertEquals(2, labels(screen));
        assertTrue(String.join(";", shown), shown[0].contains("新名字") && shown[1].contains("今天天气好")
                && shown[2].contains("北京路1号") && shown[3].contains("185cm") && shown[4].contains("57kg")
                && shown[6].contains("1994-05-05") && shown[7].contains("10-20万") && shown[8].contains("北京大学")
                && shown[9].contains("网易") && shown[10].contains("工程师"));
        // Finishing the screen means the next start loads everything again from the server.
        screen.finish();

        // Shown again after a restart, from the server.
        Activity again = TestApp.start(UserInfoSettingActivity.class, null);
        RecyclerView grid2 = again.findViewById(R.id.photo_grid_view);
        waitFor(() -> grid2.getChildCount() == 2);
        waitFor(() -> labels(again) == 2);
        labelsShown(again, R.id.info_character_view, R.id.info_interest_list, R.id.info_appointment_list);
        String[] reshown = {row(again, R.id.info_nick_name), row(again, R.id.info_signature), row(again, R.id.info_address),
                row(again, R.id.info_height), row(again, R.id.info_weight), row(again, R.id.info_hometown),
                row(again, R.id.info_birthday), row(again, R.id.info_income), row(again, R.id.info_university),
                row(again, R.id.info_company), row(again, R.id.info_profession)};
        for (int i = 0; i < shown.length; i++) {
            // The address row shows the address alone or with recipient and phone, by which answer came last.
            assertTrue(reshown[i], i == 2 ? reshown[i].contains("北京路1号") : reshown[i].equals(shown[i]));
        }

        // Delete the only photo: its cell asks first, then the one photo a profile must have is kept.
        tapItem(grid2, 0);
        TestApp.click(dialog().findViewById(R.id.photo_opt_delete));
        TestApp.idle();
        // With a single photo the delete is refused with a toast. The server keeps the photo, and
        // the grid still shows it beside the add cell.
        assertEquals(again.getString(R.string.must_have_one_photo), PeopleSteps.toast());
        assertEquals(1, onServer.album.size());
        assertEquals(2, grid2.getChildCount());
    }

    @Test
    public void emptyOrUnchosenEditsSendNothing() {
        UserInfo me = loggedIn("留空", u -> { });
        ServerData.User onServer = server(me.getUserId());
        Activity screen = TestApp.start(UserInfoSettingActivity.class, null);

        // A field left empty keeps confirm off: the nickname, the address without a phone.
        TestApp.click(screen.findViewById(R.id.info_nick_name));
        Dialog nickname = dialog();
        // The nickname dialog opens holding the current name, so confirm starts enabled; clearing
        // the field disables it.
        assertTrue(nickname.findViewById(R.id.confirm).isEnabled());
        ((EditText) nickname.findViewById(R.id.options1)).setText("");
        assertFalse(nickname.findViewById(R.id.confirm).isEnabled());
        // Dismissing without confirming sends nothing.
        nickname.dismiss();
        TestApp.click(screen.findViewById(R.id.info_address));
        Dialog address = dialog();
        ((EditText) address.findViewById(R.id.options1)).setText("南京路2号");
        ((EditText) address.findViewById(R.id.options2)).setText("李四");
        ((EditText) address.findViewById(R.id.options3)).setText("");
        assertFalse(address.findViewById(R.id.confirm).isEnabled());
        ((EditText) address.findViewById(R.id.options3)).setText("13900000000");
        // Any empty address field keeps confirm off, and filling the phone turns it on.
        assertTrue(address.findViewById(R.id.confirm).isEnabled());
        address.dismiss();

        // Income confirmed with no choice just closes.
        TestApp.click(screen.findViewById(R.id.info_income));
        Dialog income = dialog();
        TestApp.click(income.findViewById(R.id.confirm));
        assertFalse(income.isShowing());
        // Letting pending work finish before reading the server means the unchanged nickname, the
        // absent address and the absent income show that nothing was sent.
        TestApp.idle();
        assertEquals("留空", onServer.profile.get("nickname"));
        assertNull(onServer.address);
        assertNull(onServer.profile.get("annualIncomeId"));
    }
}
