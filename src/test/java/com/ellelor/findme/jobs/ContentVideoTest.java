package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.ContentSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.SmallVideoProcessActivity;
import com.ellelor.findme.ui.activity.SmallVideoRecordActivity;
import com.ellelor.findme.ui.activity.SmallVideoReleaseActivity;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ContentVideoTest {

    private static final byte[] CLIP = "a recorded clip".getBytes();

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @After
    public void cleanUp() {
        TXUGCRecord.setTestRecording(null, null);
        PickImageActivity.setPickedFile(null);
        logOut();
    }

    private static File file(String name, byte[] bytes) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    private static void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The main screen's publish button -> the recorder, with a camera that records the test's clip. */
    private static SmallVideoRecordActivity recorder(String nickname) {
        MainActivity main = mainScreen(nickname);
        TXUGCRecord.setTestRecording(file("clip.mp4", CLIP).getAbsolutePath(), picture("clip.jpg").getAbsolutePath());
        TestApp.click(main.findViewById(R.id.left_layout));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.take_from_camera));
        return open(main, SmallVideoRecordActivity.class);
    }

    /** Taps record, lets the 3 s countdown run and records for the given time, then pauses. */
    private static void recordSegment(SmallVideoRecordActivity record, int millis, boolean first) {
        TestApp.click(record.findViewById(R.id.start_record_iv));
        if (first) {
            passTime(3000);
        }
        passTime(millis);
        record.findViewById(R.id.start_record_iv).performClick();
        TestApp.idle();
    }

    /** Record a clip with a theme -> process (cover frames) -> release with text -> publishVideoDynamic. */
    @Test
    public void recordProcessAndPublishVideo() throws Exception {
        SmallVideoRecordActivity record = recorder("导演");
        String me = LoginSession.getCurrentUser().getUserId();
        TestApp.click(record.findViewById(R.id.theme_bg));
        waitFor(() -> ShadowListPopupWindow.getLatestListPopupWindow().getListView().getCount() == 4);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        assertEquals("旅行", ((TextView) record.findViewById(R.id.type_select_tv)).getText().toString());

        recordSegment(record, 6500, true);
        assertEquals("00:06", ((TextView) record.findViewById(R.id.record_time)).getText().toString());
        TestApp.click(record.findViewById(R.id.complete_btn));
        assertTrue(record.isFinishing());

        // The device's decoder: the clip's size, length and ten frames, through Robolectric's retriever.
        Intent process = shadowOf(record).peekNextStartedActivity();
        String video = process.getStringExtra("file");
        assertArrayEquals(CLIP, Files.readAllBytes(new File(video).toPath()));
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        for (int i = 0; i < 10; i++) {
            Bitmap frame = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(20 * i, 0, 0));
            ShadowMediaMetadataRetriever.addFrame(video, i * 600_000L, frame);
        }
        SmallVideoProcessActivity processing = open(record, SmallVideoProcessActivity.class);
        TestApp.click(processing.findViewById(R.id.title_right_layout));
        waitFor(processing::isFinishing);

        SmallVideoReleaseActivity release = open(processing, SmallVideoReleaseActivity.class);
        assertEquals("#旅行", ((TextView) release.findViewById(R.id.release_theme_text)).getText().toString());
        ((EditText) release.findViewById(R.id.release_content_text)).setText("第一个视频");
        TestApp.click(release.findViewById(R.id.title_right_layout));
        waitFor(release::isFinishing);

        ServerData.Dynamic posted = FindMeServer.data().dynamics.get(FindMeServer.data().dynamics.size() - 1);
        assertEquals(me, posted.userId);
        assertEquals("第一个视频", posted.content);
        assertEquals("旅行", posted.theme);
        assertEquals(3, posted.themeId);
        assertNotNull(posted.video);
        assertTrue(posted.pictures.isEmpty());
    }

    /** Under 5 s the recording can't be completed; the last segment is deleted with two taps. */
    @Test
    public void recordingRules() {
        SmallVideoRecordActivity record = recorder("规则");
        recordSegment(record, 2000, true);
        TestApp.click(record.findViewById(R.id.complete_btn));
        assertEquals(record.getString(R.string.video_time_limit), toast());
        assertFalse(record.isFinishing());

        TestApp.click(record.findViewById(R.id.delete_btn));
        assertEquals(record.getString(R.string.delete), ((TextView) record.findViewById(R.id.delete_tv)).getText().toString());
        TestApp.click(record.findViewById(R.id.delete_btn));
        assertEquals("00:00", ((TextView) record.findViewById(R.id.record_time)).getText().toString());
        assertEquals(record.getString(R.string.record_start), ((TextView) record.findViewById(R.id.record_state_tv)).getText().toString());
    }

    /**
     * Importing a local video: the picked file goes to VideoCompressor. Robolectric's codecs give
     * no YUV images and its extractor reads no file, so compression ends in the failure toast.
     */
    @Test
    public void importedVideoIsCompressedOrRefused() {
        SmallVideoRecordActivity record = recorder("导入");
        PickImageActivity.setPickedFile(file("local.mp4", CLIP));
        TestApp.click(record.findViewById(R.id.submit_btn));
        answer(record);
        waitFor(() -> record.getString(R.string.upload_video_fail).equals(toast()));
        assertFalse(record.isFinishing());
        assertFalse(new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP) + "VID_result.mp4").exists());
    }
}
