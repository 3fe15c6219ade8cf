/*
 * Checks three one-field editors in turn on one logged-in user. Each screen is started directly, a
 * value is entered, and the tap on title_right_layout sends it. The test then reads the field from
 * the server user's profile map. Midway, the server's users map is changed so that one save fails
 * and the retry succeeds.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.PeopleSteps.loggedIn;
import static com.ellelor.findme.jobs.PeopleSteps.server;
import static com.ellelor.findme.jobs.PeopleSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.SelectedUserLabelActivity;
import com.ellelor.findme.ui.activity.SettingNickNameActivity;
import com.ellelor.findme.ui.activity.SignatureActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SignatureActivity, SettingNickNameActivity and SelectedUserLabelActivity, which nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
public class PeopleEditorsTest {

    @BeforeClass
    public static void startServer() {
        TestApp.startServer();
    }

    @Before
    public void forgetTaps() {
        TestApp.forgetTaps();
    }

    @Test
    public void eachEditorSavesItsFieldWhenStarted() {
        ServerData.User me = server(loggedIn("编辑者", u -> { }).getUserId());

        // The signature editor receives the old text as an extra, and the new text replaces it in
        // the field.
        Activity signature = TestApp.start(SignatureActivity.class, new Intent().putExtra("signature", "旧签名"));
        ((EditText) signature.findViewById(R.id.user_signature_edit)).setText("新签名");
        // The server refuses the first save (it no longer finds the user); a second tap sends the same text again.
        FindMeServer.data().users.put("moved", FindMeServer.data().users.remove(me.userId));
        TestApp.click(signature.findViewById(R.id.title_right_layout));
        waitFor(() -> signature.getString(R.string.user_modify_signature_failed).equals(PeopleSteps.toast()));
        // Putting the user back under its own id lets the second tap find it.
        FindMeServer.data().users.put(me.userId, FindMeServer.data().users.remove("moved"));
        TestApp.click(signature.findViewById(R.id.title_right_layout));
        waitFor(() -> "新签名".equals(me.profile.get("userSign")) && signature.isFinishing());

        Activity nickname = TestApp.start(SettingNickNameActivity.class, null);
        EditText input = nickname.findViewById(R.id.upload_nick_name_txt);
        input.setText("");
        TestApp.click(nickname.findViewById(R.id.title_right_layout));
        // An empty nickname is refused with a toast before anything is sent.
        assertEquals(nickname.getString(R.string.nick_name_is_not_empty), PeopleSteps.toast());
        input.setText("新昵称");
        TestApp.click(nickname.findViewById(R.id.title_right_layout));
        waitFor(() -> "新昵称".equals(me.profile.get("nickname")));

        Activity labels = TestApp.start(SelectedUserLabelActivity.class, new Intent().putExtra("KEY_LABEL_TYPE", 1));
        RecyclerView recommended = labels.findViewById(R.id.rv_recommend);
        waitFor(() -> recommended.getChildCount() > 2);
        TestApp.click(recommended.getChildAt(0));
        // The tap redraws the list: the next tap goes to a row of the new layout.
        waitFor(() -> !recommended.isLayoutRequested());
        TestApp.click(recommended.getChildAt(2));
        // Selecting labels alone saves nothing; only the title-bar tap sends them.
        assertNull(me.profile.get("interest"));
        TestApp.click(labels.findViewById(R.id.title_right_layout));
        // The first and third recommended rows are saved as the ids joined by a comma, "701,703".
        waitFor(() -> "701,703".equals(me.profile.get("interest")));
    }
}
