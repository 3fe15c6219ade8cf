/*
 * Robolectric tests for publishing a picture dynamic against the local test server, which is
 * started once for the whole class. One test covers the full publish path, one covers the checks
 * and failure paths, and one covers the topic picker on its own. Each test logs in a new user
 * through ContentSteps. It then moves from screen to screen by building the activity the previous
 * screen started, using open or answer. It checks both the text on screen and the records held in
 * FindMeServer.data(). After each test the picked gallery file and the login session are cleared,
 * so no static state carries into the next test.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.TestApp.waitFor;
import static com.ellelor.findme.jobs.ContentSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.PublishTopicActivity;
import com.ellelor.findme.ui.activity.SelectTopicActivity;
import com.ellelor.findme.ui.activity.WatchPhotoActivity;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentPublishTest {

    @BeforeClass
    public static void server() {
        // The server and its data live for the whole class, so each test makes its own user with a
        // new phone number rather than reusing one.
        TestApp.startServer();
    }

    @After
    public void cleanUp() {
        // This resets the file that choosePictures hands to the gallery picker, so the next test
        // starts with no file set.
        PickImageActivity.setPickedFile(null);
        logOut();
    }

    /**
     * This scans every dynamic and keeps overwriting the match, so it returns the last one in list
     * order for that user. It returns null when the user has none.
     */
    private static ServerData.Dynamic lastDynamicOf(String userId) {
        ServerData.Dynamic found = null;
        for (ServerData.Dynamic d : FindMeServer.data().dynamics) {
            if (d.userId.equals(userId)) found = d;
        }
        return found;
    }

    /** Each file chosen in turn from the gallery through the list's last cell (the add cell). */
    private static void choosePictures(PublishTopicActivity publish, RecyclerView pictures, File... files) {
        for (File file : files) {
            PickImageActivity.setPickedFile(file);
            // The add cell is the last child, and it moves one place right after each pick. That
            // is why it is looked up again on every pass of the loop.
            TestApp.click(pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.picture_view));
            TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.take_from_gallery));
            // This runs the gallery screen for its result and hands the result back to the publish
            // screen, which then gets the file set just above.
            answer(publish);
        }
    }

    /** The dynamics tab's publish button -> pictures from the gallery, text, a theme -> on the server and in the feed. */
    @Test
    public void publishPictureDynamic() {
        MainActivity main = mainScreen("画家");
        String me = LoginSession.getCurrentUser().getUserId();
        // The left button opens a choice dialog. Its take_from_photo option is what starts
        // PublishTopicActivity, and open then builds that activity.
        TestApp.click(main.findViewById(R.id.left_layout));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.take_from_photo));
        PublishTopicActivity publish = open(main, PublishTopicActivity.class);

        // The themes come from the server and the topic dialog opens by itself: pick the second.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog topics = ShadowDialog.getLatestDialog();
        RecyclerView list = topics.findViewById(R.id.recycler_view);
        // Robolectric does not lay out the dialog's list by itself. Measuring and laying it out in
        // a 600x1000 box creates the rows, so getChildAt(1) returns the second theme.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        TestApp.click(list.getChildAt(1));
        TestApp.click(topics.findViewById(R.id.ok_btn));
        assertEquals("#美食", ((TextView) publish.findViewById(R.id.selected_topic_text)).getText().toString());

        ((EditText) publish.findViewById(R.id.topic_content_text)).setText("今天的晚霞");
        // "今天的晚霞" is five characters, so the counter reads 5 out of the 150 limit.
        assertEquals("5/150", ((TextView) publish.findViewById(R.id.topic_content_length_text)).getText().toString());
        RecyclerView pictures = publish.findViewById(R.id.topic_pictures_recyclerView);
        // The three colours give the files different contents, so each upload can be matched by
        // name in the loop below.
        File[] chosen = {picture("lake.png", Color.BLUE), picture("sunset.png", Color.RED), picture("tree.png", Color.GREEN)};
        choosePictures(publish, pictures, chosen);
        TestApp.idle();
        // The count is four: three pictures plus the trailing add cell.
        assertEquals(4, pictures.getAdapter().getItemCount());

        TestApp.click(publish.findViewById(R.id.title_right_layout));
        // Publishing uploads the pictures and posts the dynamic asynchronously. The screen
        // finishing is the sign that the post succeeded.
        waitFor(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        ServerData.Dynamic posted = lastDynamicOf(me);
        assertNotNull(posted);
        assertEquals("今天的晚霞", posted.content);
        assertEquals("美食", posted.theme);
        // The test server's theme list gives the second entry, 美食, the id 2.
        assertEquals(2, posted.themeId);
        // The pictures in the order they were chosen.
        assertEquals(3, posted.pictures.size());
        for (int i = 0; i < chosen.length; i++) {
            // This recomputes the scaled file name for each chosen picture and checks that the URL
            // at the same index ends with it. Matching index by index is what proves the order.
            String uploaded = ImageUtil.getScaledImageFileWithMD5(chosen[i], "png").getName();
            assertTrue(uploaded, ((String) posted.pictures.get(i).get("url")).endsWith(uploaded));
        }
        // The full text dump is also the failure message, so a failed check shows what the feed
        // actually displays.
        assertTrue(texts(main.getWindow().getDecorView()), texts(main.getWindow().getDecorView()).contains("今天的晚霞"));
    }

    /** Publishing needs text and a picture; a picture can be dropped in the viewer; a server error keeps the screen. */
    @Test
    public void publishRulesAndErrors() {
        MainActivity main = mainScreen("规则");
        String me = LoginSession.getCurrentUser().getUserId();
        TestApp.click(main.findViewById(R.id.left_layout));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.take_from_photo));
        PublishTopicActivity publish = open(main, PublishTopicActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The topic dialog is dismissed, so this test publishes with no theme selected.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn));

        TestApp.click(publish.findViewById(R.id.title_right_layout));
        // An empty text is checked first. The toast is the shared template filled with the word
        // for "dynamic".
        assertEquals(publish.getString(R.string.topic_content_not_null, publish.getString(R.string.dynamic)), toast());
        ((EditText) publish.findViewById(R.id.topic_content_text)).setText("没有图");
        TestApp.click(publish.findViewById(R.id.title_right_layout));
        // With text but no picture, the next check fails and shows the upload-picture toast.
        assertEquals(publish.getString(R.string.toast_upload_pic), toast());

        // Two pictures, then the first is deleted in the photo viewer.
        RecyclerView pictures = publish.findViewById(R.id.topic_pictures_recyclerView);
        File first = picture("one.png");
        choosePictures(publish, pictures, first, picture("two.png", Color.BLUE));
        // Two pictures plus the add cell make three items.
        assertEquals(3, pictures.getAdapter().getItemCount());
        TestApp.click(pictures.getChildAt(0).findViewById(R.id.picture_view));
        // Tapping a picture starts the viewer for a result. The viewer is built by hand instead of
        // through answer, because the delete must be tapped before the result goes back.
        ShadowActivity.IntentForResult watch = shadowOf(publish).getNextStartedActivityForResult();
        WatchPhotoActivity viewer = Robolectric.buildActivity(WatchPhotoActivity.class, watch.intent).setup().get();
        // The counter shows the first of two photos.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.photo_num_text)).getText().toString());
        TestApp.click(viewer.findViewById(R.id.photo_delete_img));
        assertEquals(Collections.singletonList("file://" + first.getAbsolutePath()),
                shadowOf(viewer).getResultIntent().getStringArrayListExtra("photos_list"));
        shadowOf(publish).receiveResult(watch.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // After the result is received the list drops to one picture plus the add cell.
        assertEquals(2, pictures.getAdapter().getItemCount());

        // The server refuses (the session ended): the screen stays with a failure toast.
        int before = FindMeServer.data().dynamics.size();
        // The user's authorization is blanked so the server refuses the post. The saved token is
        // put back in finally, so the user stays valid even when the wait fails.
        String token = FindMeServer.data().users.get(me).authorization;
        FindMeServer.data().users.get(me).authorization = null;
        try {
            TestApp.click(publish.findViewById(R.id.title_right_layout));
            // The failure toast arrives only after the asynchronous request fails, so the test
            // waits for it instead of reading it at once.
            waitFor(() -> publish.getString(R.string.publish_topic_failed, publish.getString(R.string.dynamic)).equals(toast()));
        } finally {
            FindMeServer.data().users.get(me).authorization = token;
        }
        assertFalse(publish.isFinishing());
        // No dynamic was stored, and the screen stays open so the user can retry.
        assertEquals(before, FindMeServer.data().dynamics.size());
    }

    /** The topic picker: a tapped tag, a typed topic, or cancel (an empty topic). */
    @Test
    public void selectTopic() {
        // The picker gets its tags from the TOPIC_ARRAY extra. Index 0 is 日常 and index 1 is 美食.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTopicActivity.class)
                .putStringArrayListExtra("TOPIC_ARRAY", new ArrayList<>(Arrays.asList("日常", "美食")));
        SelectTopicActivity picker = Robolectric.buildActivity(SelectTopicActivity.class, intent).setup().get();
        ViewGroup tags = picker.findViewById(R.id.id_flow_layout);
        // Tags are shown wrapped in '#' on both sides, but the result returns the bare topic.
        assertEquals("#美食#", ((TextView) tags.getChildAt(1)).getText().toString());
        TestApp.click(tags.getChildAt(1));
        TestApp.click(picker.findViewById(R.id.ok_btn));
        assertEquals("美食", shadowOf(picker).getResultIntent().getStringExtra("SELECTED_TOPIC_TEXT"));

        // Each case builds a fresh picker, because the previous one has already set its result.
        picker = Robolectric.buildActivity(SelectTopicActivity.class, intent).setup().get();
        // Tapping the topic text switches the picker to its editor, where a topic can be typed.
        TestApp.click(picker.findViewById(R.id.input_topic_text));
        ((EditText) picker.findViewById(R.id.input_topic_editor)).setText("海边");
        TestApp.click(picker.findViewById(R.id.ok_btn));
        assertEquals("海边", shadowOf(picker).getResultIntent().getStringExtra("SELECTED_TOPIC_TEXT"));

        // A typed topic committed by closing the keyboard (the window grows back), then a tapped tag: the tag wins.
        picker = Robolectric.buildActivity(SelectTopicActivity.class, intent).setup().get();
        TestApp.click(picker.findViewById(R.id.input_topic_text));
        ((EditText) picker.findViewById(R.id.input_topic_editor)).setText("海边");
        View root = picker.findViewById(R.id.root_view);
        // Moving the root view's bottom down by half the screen height stands in for the keyboard
        // closing. That layout change is what turns the typed text into the "#海边#" label.
        root.layout(root.getLeft(), root.getTop(), root.getRight(),
                root.getBottom() + picker.getWindowManager().getDefaultDisplay().getHeight() / 2);
        assertEquals("#海边#", ((TextView) picker.findViewById(R.id.input_topic_text)).getText().toString());
        tags = picker.findViewById(R.id.id_flow_layout);
        // A tag tapped after the typed topic was committed replaces it in the result.
        TestApp.click(tags.getChildAt(0));
        TestApp.click(picker.findViewById(R.id.ok_btn));
        assertEquals("日常", shadowOf(picker).getResultIntent().getStringExtra("SELECTED_TOPIC_TEXT"));

        picker = Robolectric.buildActivity(SelectTopicActivity.class, intent).setup().get();
        TestApp.click(picker.findViewById(R.id.cancel_btn));
        // Cancel returns an empty string, not a missing extra.
        assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("SELECTED_TOPIC_TEXT"));
    }
}
