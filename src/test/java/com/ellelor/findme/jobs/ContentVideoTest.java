/*
 * Robolectric tests that drive the short-video flow from the main screen's publish button into the
 * recorder, then the process screen and the release screen, and check what reaches the test
 * server. The recorder records a fixed clip through the TXUGCRecord test hook. The process
 * screen's decoder answers come from metadata and frames registered on Robolectric's
 * MediaMetadataRetriever shadow, keyed to the path the recorder passed on. The import tests swap
 * in ContentCodecShadow and check the compressed output byte by byte. After each test, cleanUp
 * clears the static hooks and logs out, so recordings, picked files and sessions don't carry over
 * into the next test.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.TestApp.waitFor;
import static com.ellelor.findme.jobs.ContentSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.ellelor.findme.ui.dialog.CoverSelectDialog;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ContentVideoTest {

    /**
     * The fake camera's recording; recordProcessAndPublishVideo checks that the file handed to the
     * process screen holds exactly these bytes.
     */
    private static final byte[] CLIP = "a recorded clip".getBytes();
    /**
     * First part of the imported file; importedVideoIsCompressed reads these back three bytes at a
     * time, one group for each written frame.
     */
    private static final byte[] FRAMES = {90, 20, 30, 120, 40, 50, -56, 60, 70};
    /**
     * Second part of the imported file, expected unchanged after the frames at the end of the
     * compressed output.
     */
    private static final byte[] AUDIO = "aac frames".getBytes();

    /**
     * The server starts once for the class and its data builds up across tests, so a test reads
     * only the last dynamic rather than assuming an empty list.
     */
    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    /**
     * JUnit runs this even after a failed test, so nulling both hooks keeps one test's recording
     * or picked file out of the next.
     */
    @After
    public void cleanUp() {
        TXUGCRecord.setTestRecording(null, null);
        PickImageActivity.setPickedFile(null);
        logOut();
    }

    /**
     * Writes the bytes under that name in the app cache dir, replacing any earlier file of that
     * name. An IOException becomes an AssertionError, so callers fail the test instead of
     * declaring the checked exception.
     */
    private static File file(String name, byte[] bytes) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * Advances the main looper's clock and runs every task that falls due in that span, so timed
     * UI steps such as the record countdown move without real waiting.
     */
    private static void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The main screen's publish button -> the recorder, with a camera that records the test's clip. */
    private static SmallVideoRecordActivity recorder(String nickname) {
        MainActivity main = mainScreen(nickname);
        // Registered before the publish button is tapped, so the hook is already in place when the
        // recorder opens and records.
        TXUGCRecord.setTestRecording(file("clip.mp4", CLIP).getAbsolutePath(), picture("clip.jpg").getAbsolutePath());
        // left_layout opens a dialog, and its take_from_camera option is what starts the recorder.
        TestApp.click(main.findViewById(R.id.left_layout));
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.take_from_camera));
        return open(main, SmallVideoRecordActivity.class);
    }

    /** Taps record, lets the 3 s countdown run and records for the given time, then pauses. */
    private static void recordSegment(SmallVideoRecordActivity record, int millis, boolean first) {
        TestApp.click(record.findViewById(R.id.start_record_iv));
        // Only the first segment waits out the 3 s countdown; later taps start recording at once,
        // which recordingRules relies on for its second segment.
        if (first) {
            passTime(3000);
        }
        passTime(millis);
        // The second tap pauses recording, and idle then runs the pending main-thread work so
        // labels show the paused state before the caller asserts.
        record.findViewById(R.id.start_record_iv).performClick();
        TestApp.idle();
    }

    /**
     * Opens the process screen that record started. The device's decoder gives the clip's size,
     * length and ten frames, through Robolectric's retriever.
     */
    private static SmallVideoProcessActivity processScreen(SmallVideoRecordActivity record) {
        return processScreen(record, 10);
    }

    /** As above, with only the first frames decodable. */
    private static SmallVideoProcessActivity processScreen(SmallVideoRecordActivity record, int frames) {
        // The path comes from the intent the recorder started, so the metadata and frames are
        // keyed to exactly the file the process screen will open.
        String video = shadowOf(record).peekNextStartedActivity().getStringExtra("file");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // Frames are 600,000 µs (0.6 s) apart, so the default 10 cover 0 to 5.4 s of the 6000 ms
        // clip. Each frame is 36x64, a tenth of 360x640, and its red channel is 20*i, so frame 3
        // is rgb(60, 0, 0) and no two frames are alike.
        for (int i = 0; i < frames; i++) {
            Bitmap frame = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(20 * i, 0, 0));
            ShadowMediaMetadataRetriever.addFrame(video, i * 600_000L, frame);
        }
        return open(record, SmallVideoProcessActivity.class);
    }

    /** Record a clip with a theme -> process (cover frames) -> release with text -> publishVideoDynamic. */
    @Test
    public void recordProcessAndPublishVideo() throws Exception {
        SmallVideoRecordActivity record = recorder("导演");
        String me = LoginSession.getCurrentUser().getUserId();
        // theme_bg opens a popup list, and waitFor holds until its four themes have loaded before
        // position 2 is picked.
        TestApp.click(record.findViewById(R.id.theme_bg));
        waitFor(() -> ShadowListPopupWindow.getLatestListPopupWindow().getListView().getCount() == 4);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        assertEquals("旅行", ((TextView) record.findViewById(R.id.type_select_tv)).getText().toString());

        // 6500 ms passes the 5 s minimum, and the time label shows whole seconds, so it reads
        // 00:06.
        recordSegment(record, 6500, true);
        assertEquals("00:06", ((TextView) record.findViewById(R.id.record_time)).getText().toString());
        TestApp.click(record.findViewById(R.id.complete_btn));
        assertTrue(record.isFinishing());

        Intent process = shadowOf(record).peekNextStartedActivity();
        assertArrayEquals(CLIP, Files.readAllBytes(new File(process.getStringExtra("file")).toPath()));
        // -1 is what the intent carries when no music was picked on the recorder; compare musicId
        // 2 in musicChosenWhileRecordingIsLocked.
        assertEquals(-1, process.getIntExtra("musicId", 0));
        SmallVideoProcessActivity processing = processScreen(record);
        TestApp.click(processing.findViewById(R.id.set_music_iv));
        Dialog music = ShadowDialog.getLatestDialog();
        shadowOf((ListView) music.findViewById(R.id.music_select_list)).performItemClick(1);
        TestApp.click(music.findViewById(R.id.ok_view));
        // A music choice is confirmed by the icon switching to the set-success drawable.
        assertEquals(R.drawable.small_video_set_success,
                shadowOf(((ImageView) processing.findViewById(R.id.set_music_iv)).getDrawable()).getCreatedFromResId());
        // The process screen finishes only after asynchronous work, hence waitFor rather than a
        // direct assert.
        TestApp.click(processing.findViewById(R.id.title_right_layout));
        waitFor(processing::isFinishing);

        SmallVideoReleaseActivity release = open(processing, SmallVideoReleaseActivity.class);
        // The theme picked on the recorder is carried through to the release screen with a leading
        // hash.
        assertEquals("#旅行", ((TextView) release.findViewById(R.id.release_theme_text)).getText().toString());
        ((EditText) release.findViewById(R.id.release_content_text)).setText("第一个视频");
        TestApp.click(release.findViewById(R.id.title_right_layout));
        waitFor(release::isFinishing);

        // The server's dynamics accumulate across tests, so the newest entry is the one this test
        // posted.
        ServerData.Dynamic posted = FindMeServer.data().dynamics.get(FindMeServer.data().dynamics.size() - 1);
        assertEquals(me, posted.userId);
        assertEquals("第一个视频", posted.content);
        assertEquals("旅行", posted.theme);
        // Popup position 2 reaches the server as theme id 3.
        assertEquals(3, posted.themeId);
        assertNotNull(posted.video);
        assertTrue(posted.pictures.isEmpty());
    }

    /** Music chosen on the recorder goes on to the process screen, which then refuses another choice. */
    @Test
    public void musicChosenWhileRecordingIsLocked() {
        SmallVideoRecordActivity record = recorder("音乐");
        TestApp.click(record.findViewById(R.id.set_music_btn));
        Dialog music = ShadowDialog.getLatestDialog();
        shadowOf((ListView) music.findViewById(R.id.music_select_list)).performItemClick(2);
        TestApp.click(music.findViewById(R.id.ok_view));
        recordSegment(record, 6500, true);
        TestApp.click(record.findViewById(R.id.complete_btn));
        // Position 2 in the recorder's music list arrives as musicId 2 on the process intent.
        assertEquals(2, shadowOf(record).peekNextStartedActivity().getIntExtra("musicId", -1));

        SmallVideoProcessActivity processing = processScreen(record);
        TestApp.click(processing.findViewById(R.id.set_music_iv));
        assertEquals(processing.getString(R.string.toast_music_cannot_select), toast());
        // assertSame shows the refusal opened no new dialog: the latest one is still the music
        // dialog from the recorder.
        assertSame(music, ShadowDialog.getLatestDialog());
    }

    /** A decoder that finds no rotation tag in the file (Robolectric's answers "0"). */
    @Implements(MediaMetadataRetriever.class)
    public static class NoRotationShadow extends ShadowMediaMetadataRetriever {
        /**
         * Only the rotation key answers null. Every other key goes to the normal shadow, so size,
         * length and frames still come from what processScreen registered.
         */
        @Implementation
        protected String extractMetadata(int key) {
            return key == MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION ? null : super.extractMetadata(key);
        }
    }

    /** A clip with no rotation tag of which only 5 frames decode: once they are read, the cover button opens the cover dialog. */
    @Test
    @Config(shadows = NoRotationShadow.class)
    public void partlyDecodedClipOpensCoverDialog() {
        SmallVideoRecordActivity record = recorder("封面");
        recordSegment(record, 6500, true);
        TestApp.click(record.findViewById(R.id.complete_btn));
        // With 5 frames, only the times from 0 to 2.4 s are registered, so requests for later
        // frames find nothing.
        SmallVideoProcessActivity processing = processScreen(record, 5);
        // The cover preview gets a drawable only once frames have been read, so the cover button
        // is tapped only after that.
        waitFor(() -> ((ImageView) processing.findViewById(R.id.fengmian_preview)).getDrawable() != null);
        TestApp.click(processing.findViewById(R.id.set_picture_iv));
        Dialog cover = ShadowDialog.getLatestDialog();
        // The dialog's string form is the failure message, so a wrong dialog type is named in the
        // report.
        assertTrue(String.valueOf(cover), cover instanceof CoverSelectDialog && cover.isShowing());
    }

    /** Under 5 s the recording can't be completed; segments add up; the last segment is deleted with two taps. */
    @Test
    public void recordingRules() {
        SmallVideoRecordActivity record = recorder("规则");
        // 2000 ms is under the 5 s minimum, so complete answers with the time-limit toast and the
        // recorder stays open.
        recordSegment(record, 2000, true);
        TestApp.click(record.findViewById(R.id.complete_btn));
        assertEquals(record.getString(R.string.video_time_limit), toast());
        assertFalse(record.isFinishing());
        // Kept so the label can be compared after the second segment is deleted.
        String first = ((TextView) record.findViewById(R.id.record_time)).getText().toString();
        // No countdown the second time: 2000 + 3500 = 5500 ms, shown as 00:05.
        recordSegment(record, 3500, false);
        assertEquals("00:05", ((TextView) record.findViewById(R.id.record_time)).getText().toString());

        // The first tap only arms the delete, and the second removes the last segment, bringing
        // the label back to the first segment's time.
        TestApp.click(record.findViewById(R.id.delete_btn));
        TestApp.click(record.findViewById(R.id.delete_btn));
        assertEquals(first, ((TextView) record.findViewById(R.id.record_time)).getText().toString());

        // A third tap arms the delete again, with the label switching to the delete text. The
        // fourth removes the last remaining segment, leaving 00:00 and the start prompt.
        TestApp.click(record.findViewById(R.id.delete_btn));
        assertEquals(record.getString(R.string.delete), ((TextView) record.findViewById(R.id.delete_tv)).getText().toString());
        TestApp.click(record.findViewById(R.id.delete_btn));
        assertEquals("00:00", ((TextView) record.findViewById(R.id.record_time)).getText().toString());
        assertEquals(record.getString(R.string.record_start), ((TextView) record.findViewById(R.id.record_state_tv)).getText().toString());
    }

    /** A local video with a 3-frame 1920x1080 track and an audio track, picked on the recorder. */
    private static SmallVideoRecordActivity importVideo(String nickname, int profile) throws IOException {
        SmallVideoRecordActivity record = recorder(nickname);
        // The local file is FRAMES followed directly by AUDIO, which is the order
        // importedVideoIsCompressed expects in the output.
        File local = file("local.mp4", concat(FRAMES, AUDIO));
        // The last argument is the profile the shadow's encoder reports: 66 leads to a compressed
        // file, and 100 to a refusal.
        ContentCodecShadow.install(local, FRAMES.length, 1280, 720, profile);
        // The picker hook hands this file back as the user's pick when submit_btn opens it.
        PickImageActivity.setPickedFile(local);
        TestApp.click(record.findViewById(R.id.submit_btn));
        answer(record);
        return record;
    }

    private static boolean processStarted(SmallVideoRecordActivity record) {
        // peek leaves the intent in the queue, so importedVideoIsCompressed can still take it
        // afterwards. It is null while nothing has been started.
        Intent last = shadowOf(record).peekNextStartedActivity();
        return last != null && last.getComponent().getClassName().equals(SmallVideoProcessActivity.class.getName());
    }

    private static byte[] concat(byte[] first, byte[] second) {
        // copyOf pads the first array with zeros to the full length, and arraycopy then fills that
        // tail; 9 + 10 bytes gives 19.
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    /**
     * Importing a local video: VideoCompressor decodes each frame, scales it to the high-res size
     * (the longer side 1920 -> 1280), encodes it and copies the audio track into VID_result.mp4,
     * which goes on to the process screen.
     */
    @Test
    @Config(shadows = ContentCodecShadow.class)
    public void importedVideoIsCompressed() throws Exception {
        SmallVideoRecordActivity record = importVideo("导入", 66);
        // Compression runs off the main thread, so the test polls until the process screen has
        // been started.
        waitFor(() -> processStarted(record));
        Intent process = shadowOf(record).getNextStartedActivity();
        File result = new File(process.getStringExtra("file"));
        // The output always goes under one fixed name in the record temp directory.
        assertEquals(new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP) + "VID_result.mp4"), result);

        // Each written frame is 7 little-endian bytes: width and height as shorts (1280, 720),
        // then the group's first byte, two zero bytes, and its second and third bytes. With 9
        // input bytes in groups of three, the loop checks 3 frames.
        ByteBuffer written = ByteBuffer.wrap(Files.readAllBytes(result.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        for (int frame = 0; frame < FRAMES.length / 3; frame++) {
            assertEquals(1280, written.getShort());
            assertEquals(720, written.getShort());
            assertEquals("centre", FRAMES[frame * 3], written.get());
            assertEquals("right", 0, written.get());
            assertEquals("bottom", 0, written.get());
            assertEquals("U", FRAMES[frame * 3 + 1], written.get());
            assertEquals("V", FRAMES[frame * 3 + 2], written.get());
        }
        // Whatever follows the frames must be AUDIO byte for byte, meaning the second track was
        // copied untouched.
        byte[] audio = new byte[written.remaining()];
        written.get(audio);
        assertArrayEquals(AUDIO, audio);
        assertTrue(record.isFinishing());
    }

    /** An encoder whose codec data is not baseline AVC is refused: a failure toast and no output file. */
    @Test
    @Config(shadows = ContentCodecShadow.class)
    public void nonBaselineEncoderIsRefused() throws Exception {
        SmallVideoRecordActivity record = importVideo("拒绝", 100);
        // The refusal is reported asynchronously, so the test waits for the failure toast.
        waitFor(() -> record.getString(R.string.upload_video_fail).equals(toast()));
        assertFalse(processStarted(record));
        // A refused encoder must also leave no result file behind.
        assertFalse(new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_RECORD_TEMP) + "VID_result.mp4").exists());
    }
}
