/*
 * Exercises chat under Robolectric against the test server: the conversation list, the chat screen
 * with its send, picker and cell callbacks, the custom cells for several message types, and the
 * find-friend search over recent chats. The static helpers after the tests are shared with
 * ChatNoticeTest. show and track record each ActivityController in SHOWN so closeAll can destroy
 * it after the test, and open and startedFrom turn the intent an activity started into a set-up
 * activity of the expected class. text flattens a view tree into pipe-separated strings for
 * assertions. Other users' messages enter through NimStore.sendMessageFrom, and messagesOf briefly
 * logs in as another account to read that device's copy of a conversation.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.FindFriendActivity;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.MoreInfoActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.activity.WebViewActivity;
import com.ellelor.findme.ui.fragment.ConversationFragment;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.model.MatchMsg;
import com.netease.nim.uikit.msg.DDAttachParser;
import com.netease.nim.uikit.msg.MatchAttachment;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat: the conversation list, the chat screen and its cells, the session listener, find friend. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Every user made by user() gets this password, and both login helpers log in with it.
     */
    static final String PASSWORD = "secret1";

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @org.junit.Before
    public void resetClicks() throws Exception {
        TestApp.forgetTaps();
    }

    @org.junit.After
    public void closeScreens() {
        // Destroys every screen the test showed, after each test, whether it passed or failed.
        closeAll();
    }

    @Test
    public void textGoesBothWaysFromTheConversationList() {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        Activity main = logInToMain(a);
        // b sends before a opens the friends tab, so the list must show the conversation when it
        // loads.
        NimStore.sendMessageFrom(b.getUserId(), text(a, "你好"));
        TestApp.click(main.findViewById(R.id.tab_friend));
        RecyclerView list = conversationList(main);
        // The list fills asynchronously; rows are only searched once b's name appears somewhere in
        // it.
        waitFor(() -> text(list).contains("阿乙"));
        View row = rowWith(list, "阿乙");
        assertTrue(text(row).contains("你好"));

        TestApp.click(row.findViewById(R.id.recent_item));
        P2PMessageActivity chat = open(P2PMessageActivity.class, main);
        RecyclerView messages = chat.findViewById(com.netease.nim.uikit.R.id.nim_message_list);
        // One item: the message b sent before the chat opened.
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        ((EditText) chat.findViewById(com.netease.nim.uikit.R.id.nim_message_edit)).setText("在的");
        TestApp.click(chat.findViewById(com.netease.nim.uikit.R.id.nim_message_send));
        // The send raises the server's intimacy under the key "a/b"; waiting for that key marks
        // the send as finished, and after one message its value is 1.
        waitFor(() -> FindMeServer.data().intimacy.containsKey(a.getUserId() + "/" + b.getUserId()));
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals(Integer.valueOf(1), FindMeServer.data().intimacy.get(a.getUserId() + "/" + b.getUserId()));

        // The listener's callbacks: the other's avatar opens the user's page, more opens MoreInfoActivity.
        TestApp.click(part(messages.getChildAt(0), 0));
        // Cell 0 is b's incoming message, so its left avatar belongs to b and opens b's page.
        assertEquals(b.getUserId(), open(UserActivity.class, chat).getIntent().getStringExtra("KEY_USER_ID"));
        TestApp.click(chat.findViewById(com.netease.nim.uikit.R.id.nim_message_more));
        assertEquals(MoreInfoActivity.class.getName(), startedFrom(chat).getComponent().getClassName());

        // B's own device has the text.
        assertEquals("在的", messagesOf(b, a.getUserId()).get(1).getContent());
    }

    @Test
    public void galleryImageIsSentAndTheCameraWithoutAPhotoSendsNothing() throws Exception {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        logInToMain(a);
        // From the user's page: its message button, shown once the two are paired.
        FindMeServer.data().pairs.computeIfAbsent(a.getUserId(), k -> new java.util.LinkedHashSet<>()).add(b.getUserId());
        FindMeServer.data().pairs.computeIfAbsent(b.getUserId(), k -> new java.util.LinkedHashSet<>()).add(a.getUserId());
        // The server answers after the page's first frame, as TestApp.start holds it.
        UserActivity page;
        // The page is created and its first 100 ms are run while this thread holds the lock on the
        // server's data object; the wait after the block covers the rest.
        synchronized (FindMeServer.data()) {
            page = show(UserActivity.class, new Intent().putExtra("KEY_USER_ID", b.getUserId()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitFor(() -> page.findViewById(R.id.user_msg).isShown());
        TestApp.click(page.findViewById(R.id.user_msg));
        P2PMessageActivity chat = open(P2PMessageActivity.class, page);
        LinearLayout actions = chat.findViewById(com.netease.nim.uikit.R.id.nim_message_actions);
        // A paired chat has three action buttons; a chat with oneself has none (checked at the end
        // of the next test).
        assertEquals(3, actions.getChildCount());

        // Action 1 runs with no picked file set; the single sent message counted below shows this
        // pass sent nothing.
        TestApp.click(actions.getChildAt(1));
        pick(chat);
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Three bytes are enough: only the type of the sent message is checked, never its
            // content.
            out.write(new byte[]{1, 2, 3});
        }
        PickImageActivity.setPickedFile(photo);
        try {
            TestApp.click(actions.getChildAt(0));
            pick(chat);
        } finally {
            // Cleared in finally so a later test cannot pick up this file.
            PickImageActivity.setPickedFile(null);
        }
        // null reads a's own device; the peer is b.
        waitFor(() -> messagesOf(null, b.getUserId()).size() == 1);
        List<IMMessage> sent = messagesOf(null, b.getUserId());
        assertEquals(1, sent.size());
        assertEquals(MsgTypeEnum.image, sent.get(0).getMsgType());
        assertEquals(MsgTypeEnum.image, messagesOf(b, a.getUserId()).get(0).getMsgType());
    }

    @Test
    public void theRegisteredCellsShowTheirMessages() {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        logInToMain(a);
        MatchMsg match = new MatchMsg();
        match.setUserId(b.getUserId());
        match.setNickname("阿乙");
        match.setDescription("喜欢爬山");
        // Four messages from b: a match card, an ad body parsed by DDAttachParser, a 65-second
        // audio call record and a tip whose text lives in its remote extension.
        NimStore.sendMessageFrom(b.getUserId(), MessageBuilder.createCustomMessage(a.getUserId(), SessionTypeEnum.P2P,
                "配对", new MatchAttachment(match)));
        NimStore.sendMessageFrom(b.getUserId(), MessageBuilder.createCustomMessage(a.getUserId(), SessionTypeEnum.P2P,
                "广告", new DDAttachParser().parse("{\"type\":10000,\"data\":{\"title\":\"新活动\",\"content\":\"快来看\","
                        + "\"imgContentUrl\":\"http://127.0.0.1/ad\",\"imgUrl\":\"\"}}")));
        NimStore.sendMessageFrom(b.getUserId(), new NimStore.Message(a.getUserId(), SessionTypeEnum.P2P, MsgTypeEnum.avchat,
                null, new AVChatAttachment(AVChatType.AUDIO, AVChatRecordState.Success, 65)));
        IMMessage tip = new NimStore.Message(a.getUserId(), SessionTypeEnum.P2P, MsgTypeEnum.tip, null, null);
        tip.setRemoteExtension(Collections.singletonMap("content", "你们已配对"));
        NimStore.sendMessageFrom(b.getUserId(), tip);
        TestApp.idle();

        P2PMessageActivity chat = chatWith(b.getUserId());
        RecyclerView messages = chat.findViewById(com.netease.nim.uikit.R.id.nim_message_list);
        // The four cells appear in send order, so positions 0 to 3 follow the four sends.
        waitFor(() -> messages.getAdapter().getItemCount() == 4);
        // The call's 65 seconds are shown as 01:05: one minute, five seconds.
        assertTrue(cell(messages, 2).contains("01:05"));
        assertTrue(cell(messages, 3).contains("你们已配对"));
        assertTrue(cell(messages, 1).contains("新活动"));
        assertTrue(cell(messages, 0).contains("喜欢爬山"));

        // Part 1 is the cell's body; tapping the match card's body starts a page for the card's
        // user id, b.
        TestApp.click(part(messages.findViewHolderForAdapterPosition(0).itemView, 1));
        assertEquals(b.getUserId(), startedFrom(chat).getStringExtra("KEY_USER_ID"));
        // Scrolls position 1 back into view so its view holder exists before it is tapped.
        cell(messages, 1);
        TestApp.click(part(messages.findViewHolderForAdapterPosition(1).itemView, 1));
        assertEquals(WebViewActivity.class.getName(), startedFrom(chat).getComponent().getClassName());

        // A chat with oneself gets the default customization: no actions.
        LinearLayout own = chatWith(a.getUserId()).findViewById(com.netease.nim.uikit.R.id.nim_message_actions);
        assertEquals(0, own.getChildCount());
    }

    @Test
    public void findFriendSearchesTheRecentChatsByName() {
        UserInfo a = user("阿甲");
        UserInfo b = user("小明同学");
        logInToMain(a);
        NimStore.sendMessageFrom(b.getUserId(), text(a, "你好"));
        TestApp.idle();
        // Shown after b's message has been processed, so b is already among a's recent chats.
        FindFriendActivity find = show(FindFriendActivity.class);
        EditText box = find.findViewById(R.id.search_content);
        TextView findButton = find.findViewById(R.id.find_btn);
        box.setText("");
        // An empty search box leaves the find button disabled.
        assertTrue(!findButton.isEnabled());

        box.setText("没有这人");
        TestApp.click(findButton);
        TextView notice = find.findViewById(R.id.search_notify);
        // A name that matches no recent chat shows the search notice.
        waitFor(() -> notice.getVisibility() == View.VISIBLE);

        // A substring of b's nickname finds exactly one row and hides the notice again.
        box.setText("明同");
        TestApp.click(findButton);
        RecyclerView results = find.findViewById(R.id.recycler_view);
        waitFor(() -> results.getChildCount() == 1);
        assertEquals(View.GONE, notice.getVisibility());
        TestApp.click(results.getChildAt(0));
        assertEquals(b.getUserId(), startedFrom(find).getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
    }

    // ---- shared by the Chat*Test classes ----

    private static final List<org.robolectric.android.controller.ActivityController<?>> SHOWN = new ArrayList<>();

    /** Starts the activity with the intent (none: a bare one) and keeps it to close after the test. */
    static <T extends Activity> T show(Class<T> type, Intent... intent) {
        // Only the first intent is used; any further ones are ignored.
        return track(intent.length == 0 ? Robolectric.buildActivity(type).setup()
                : Robolectric.buildActivity(type, intent[0]).setup()).get();
    }

    static <T extends org.robolectric.android.controller.ActivityController<?>> T track(T controller) {
        // Kept until closeAll, which is the only place SHOWN is emptied.
        SHOWN.add(controller);
        return controller;
    }

    /**
     * Destroys the screens that the test showed, as the end of the process would: their listeners
     * in the app's and the stand-ins' singletons would otherwise outlive the test.
     */
    static void closeAll() {
        // Each screen goes through pause, stop and destroy; one that already finished throws,
        // which is swallowed so the remaining screens are still closed.
        for (org.robolectric.android.controller.ActivityController<?> controller : SHOWN) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        // Cleared so the next test closes only its own screens.
        SHOWN.clear();
    }

    static UserInfo user(String nickname) {
        // Every call makes a new account with a fresh phone, so tests that reuse a nickname still
        // get distinct users.
        return TestApp.newUser(TestApp.newPhone(), PASSWORD, nickname, true);
    }

    /** Logs in through the login screen and shows the main screen that it opens. */
    static Activity logInToMain(UserInfo user) {
        // The phone is looked up on the server by user id, since UserInfo is used here only for
        // its id.
        Intent intent = TestApp.logIn(FindMeServer.data().users.get(user.getUserId()).phone, PASSWORD);
        // Drops the activities the login started before the main screen is shown by hand.
        drainStarted();
        Activity main = show(MainActivity.class, intent);
        TestApp.idle();
        return main;
    }

    static IMMessage text(UserInfo to, String text) {
        // to is the recipient; NimStore.sendMessageFrom supplies the sender.
        return MessageBuilder.createTextMessage(to.getUserId(), SessionTypeEnum.P2P, text);
    }

    /** Opens the chat with the account as SessionHelper does for the screens. */
    static P2PMessageActivity chatWith(String account) {
        // A bare Activity hosts the start, and open then turns the intent it started into the chat
        // screen.
        Activity host = show(Activity.class);
        com.ellelor.findme.session.SessionHelper.startSession(host, account);
        return open(P2PMessageActivity.class, host);
    }

    static void drainStarted() {
        // The empty body is intended: each call removes one started intent until none are left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the activities that earlier steps started
        }
    }

    static Intent startedFrom(Activity activity) {
        // Draining afterwards means the next startedFrom or open sees only activities started
        // after this point.
        Intent intent = TestApp.waitForStart(activity);
        drainStarted();
        return intent;
    }

    /** The activity the given one started, set up. */
    static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent intent = startedFrom(from);
        assertNotNull(intent);
        // Fails the test if the activity started something other than the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = show(type, intent);
        TestApp.idle();
        return activity;
    }

    /** Runs the picker the chat screen started and hands its result back. */
    static void pick(Activity chat) {
        // The chat started the picker for a result; its request intent is replayed to build the
        // picker.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        drainStarted();
        Activity picker = show(PickImageActivity.class, request.intent);
        // Hands the picker's result code and data back to the chat as its activity result, as the
        // system would.
        shadowOf(chat).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
    }

    /** The messages with the peer, as the account's own device has them (null: the one logged in now). */
    static List<IMMessage> messagesOf(UserInfo account, String peer) {
        // Remembered so the original account can be logged back in afterwards.
        String before = NimStore.loggedInAccount();
        if (account != null) {
            // Logs in as the other account with its server token, so the query below reads that
            // device's messages.
            NIMClient.getService(AuthService.class).login(new LoginInfo(account.getUserId(),
                    FindMeServer.data().users.get(account.getUserId()).token));
            TestApp.idle();
        }
        List<IMMessage> found = new ArrayList<>();
        // The list is filled only in onSuccess; a failure or exception leaves it empty.
        NIMClient.getService(MsgService.class).queryMessageList(peer, SessionTypeEnum.P2P, 0, 100)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> list) {
                        found.addAll(list);
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
        // Idles so the callback has run before the list is read.
        TestApp.idle();
        // Switches back only if this call switched away and someone was logged in before it.
        if (account != null && before != null) {
            NIMClient.getService(AuthService.class).login(new LoginInfo(before, FindMeServer.data().users.get(before).token));
            TestApp.idle();
        }
        return found;
    }

    static RecyclerView conversationList(Activity main) {
        // Searches the main screen's fragments; returns null when no ConversationFragment is
        // attached.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /** The texts of the chat cell at the position, scrolled into view. */
    static String cell(RecyclerView list, int position) {
        // Scrolls and idles so the cell is bound; findViewHolderForAdapterPosition returns null
        // for a position that has no bound view.
        list.scrollToPosition(position);
        TestApp.idle();
        return text(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** A part of a chat cell: 0 the left avatar, 1 the body, 2 the right avatar. */
    static View part(View cell, int index) {
        // The cell's first child holds the parts in order, so index 1 returns the body.
        return ((ViewGroup) ((ViewGroup) cell).getChildAt(0)).getChildAt(index);
    }

    static View rowWith(RecyclerView list, String text) {
        // Only rows currently laid out are searched; null when none contains the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The visible texts under the view, each followed by "|". */
    static String text(View view) {
        // For a row with TextViews "A" and "hi" the result is "A|hi|"; the trailing bar lets
        // ChatNoticeTest match "|1|" as a TextView showing exactly 1.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        // Views that are neither TextView nor ViewGroup add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
