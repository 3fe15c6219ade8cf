/*
 * Tests an incoming audio or video call from its prompt screen to its end, with AVChatManager
 * playing the remote side through remoteCall and remoteHangUp. After each remote event
 * TestApp.idle lets the app react before the prompt or call screen is opened with ChatTest.open,
 * given the screen it comes from. Each ending is checked by the screen finishing and by
 * getCurrentChatId going back to 0; the call records left in the chat with the caller are checked
 * at the end of each test. Users, logins and message lists come from ChatTest helpers, and
 * ChatTest.closeAll closes the screens after every test.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.ChatTest.logInToMain;
import static com.ellelor.findme.jobs.ChatTest.messagesOf;
import static com.ellelor.findme.jobs.ChatTest.open;
import static com.ellelor.findme.TestApp.waitFor;
import static com.ellelor.findme.jobs.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.MoreInfoActivity;
import com.ellelor.findme.ui.avchat.AVChatActivity;
import com.ellelor.findme.ui.avchat.CallActivity;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** AV calls: an incoming call's prompt, accept, hang-up, reject, timeout, a report during the call. */
@RunWith(RobolectricTestRunner.class)
public class ChatCallTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @org.junit.After
    public void closeScreens() {
        ChatTest.closeAll();
    }

    @Before
    public void resetClicks() throws Exception {
        // Forgets the last recorded tap before each test, as AccountSteps.prepare does for the
        // account tests.
        TestApp.forgetTaps();
    }

    @Test
    public void anAcceptedCallEndsWithAReport() {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        Activity main = logInToMain(a);
        // b calls a; the chat id in the returned data is the one the accepted call must carry.
        AVChatData call = AVChatManager.getInstance().remoteCall(b.getUserId(), AVChatType.AUDIO);
        TestApp.idle();
        CallActivity prompt = open(CallActivity.class, main);

        TestApp.click(prompt.findViewById(R.id.id_confirm_btn));
        // Accepting closes the prompt, and the call screen is opened from it.
        assertTrue(prompt.isFinishing());
        AVChatActivity avchat = open(AVChatActivity.class, prompt);
        assertEquals(call.getChatId(), AVChatManager.getInstance().getCurrentChatId());

        // A report from the chat's more page while the call is up hangs it up.
        MoreInfoActivity more = ChatTest.show(MoreInfoActivity.class,
                new android.content.Intent().putExtra("user_info", b.getUserId()));
        // b's more page is shown while the call is up; choosing the first reason in the report
        // dialog sends a tip-off.
        TestApp.click(more.findViewById(R.id.tip_off_layout));
        Dialog report = ShadowDialog.getLatestDialog();
        TestApp.click(report.findViewById(R.id.id_tip_offs_1));
        TestApp.idle();
        // The report hangs up: the call screen finishes and no call is current.
        assertTrue(avchat.isFinishing());
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
        // The tip-off reaches the server in the background, hence the wait instead of a direct
        // check.
        waitFor(() -> FindMeServer.data().tipOffs.size() > 0);
        List<IMMessage> record = messagesOf(null, b.getUserId());
        // The last record with b is this accepted call, marked Success.
        assertEquals(AVChatRecordState.Success, ((AVChatAttachment) record.get(record.size() - 1).getAttachment()).getState());
    }

    @Test
    public void rejectHangUpAndTimeoutEndTheCall() {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        Activity main = logInToMain(a);

        // Reject.
        AVChatManager.getInstance().remoteCall(b.getUserId(), AVChatType.AUDIO);
        TestApp.idle();
        CallActivity prompt = open(CallActivity.class, main);
        TestApp.click(prompt.findViewById(R.id.id_close));
        assertTrue(prompt.isFinishing());
        // A rejected call leaves no current call.
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());

        // The caller hangs up while it rings.
        AVChatData call = AVChatManager.getInstance().remoteCall(b.getUserId(), AVChatType.VIDEO);
        TestApp.idle();
        prompt = open(CallActivity.class, main);
        // b hangs up while the prompt is still ringing, and the prompt closes.
        AVChatManager.getInstance().remoteHangUp(call.getChatId());
        TestApp.idle();
        assertTrue(prompt.isFinishing());

        // Nobody answers for 55 s.
        AVChatManager.getInstance().remoteCall(b.getUserId(), AVChatType.AUDIO);
        TestApp.idle();
        prompt = open(CallActivity.class, main);
        // Moves the main looper's clock on by 56 s, one past the 55 s without an answer, so the
        // prompt's timeout has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
        assertTrue(prompt.isFinishing());
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());

        // Accepted, then hung up on this side.
        AVChatManager.getInstance().remoteCall(b.getUserId(), AVChatType.AUDIO);
        TestApp.idle();
        prompt = open(CallActivity.class, main);
        TestApp.click(prompt.findViewById(R.id.id_confirm_btn));
        AVChatActivity avchat = open(AVChatActivity.class, prompt);
        TestApp.click(avchat.findViewById(R.id.avchat_hang_up));
        assertTrue(avchat.isFinishing());
        // Hanging up on this side closes the call screen and clears the current call.
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());

        List<IMMessage> records = messagesOf(null, b.getUserId());
        // Four calls give four records, in the order rejected, hung up while ringing, unanswered,
        // accepted; the first must be the rejected one.
        assertEquals(4, records.size());
        assertEquals(AVChatRecordState.Rejected, ((AVChatAttachment) records.get(0).getAttachment()).getState());
    }
}
