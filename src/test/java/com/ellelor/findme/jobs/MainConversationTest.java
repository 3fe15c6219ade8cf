/*
 * Robolectric test of the friend tab's recent-chat list. Messages and custom notifications are
 * pushed through NimStore from other accounts. The list is then laid out by hand, and its rows are
 * checked for order, the unread confession count, where each row leads, and deletions, both on
 * screen and in the message service.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.FindFriendActivity;
import com.ellelor.findme.ui.activity.MainActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainConversationTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    static void say(String from, UserInfo to, String text) {
        // Builds a one-to-one text message addressed to the given user and delivers it as if it
        // came from the sender id.
        NimStore.sendMessageFrom(from, MessageBuilder.createTextMessage(to.getUserId(), SessionTypeEnum.P2P, text));
    }

    /** The nicknames of the list's contact rows, top first, after laying the list out. */
    static List<String> names(RecyclerView list) {
        // The list is measured and laid out at a fixed 480x4000, so the RecyclerView binds its
        // rows without a window; 4000 px is tall enough for every row this test creates. Rows
        // without a tv_nickname view, such as the confessions and find-friend rows, are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_nickname);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    static View row(RecyclerView list, String name) {
        int i = names(list).indexOf(name);
        // Adds 2 because names skips the two rows at the top, confessions at child 0 and
        // find-friend at child 1; for example, index 1 in names is child 3.
        return list.getChildAt(i + 2);
    }

    @Test
    public void recentChatsPinnedServiceDroppedSystemConfessionsDeleteAndOpen() {
        MainUsers.appRunning();
        UserInfo her = MainUsers.user(TestApp.newPhone(), "小红", "F", false);
        UserInfo other = MainUsers.user(TestApp.newPhone(), "小兰", "F", false);
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小明", "M", true);
        // A pending expression from her to me, so the confessions row has one unread item.
        ServerData.Expression waiting = new ServerData.Expression();
        waiting.id = "e-" + phone;
        waiting.fromId = her.getUserId();
        waiting.toId = me.getUserId();
        waiting.createdAt = System.currentTimeMillis();
        FindMeServer.data().expressions.add(waiting);

        MainActivity main = MainUsers.logInToMain(phone);
        TestApp.click(main.findViewById(R.id.tab_friend));
        say(her.getUserId(), me, "在吗");
        say(other.getUserId(), me, "你好");
        // Sent from the account that, as checked below, is not listed among the chats.
        say("222222", me, "系统消息");
        NimStore.sendCustomNotification("222222", me.getUserId(), "{\"id\":10001,\"data\":{}}", false);
        MainUsers.settle();
        // The recycler is found through the parent of network_status, picking the chat list's
        // recycler rather than another view with the same id.
        RecyclerView list = ((View) main.findViewById(R.id.network_status).getParent()).findViewById(R.id.recycler_view);
        // The service account on top, then the newest; the system account is not listed.
        assertEquals(java.util.Arrays.asList("小U", "小兰", "小红"), names(list));
        View confessions = list.getChildAt(0);
        assertEquals("1", ((TextView) confessions.findViewById(R.id.unread_number)).getText().toString());
        assertTrue(((TextView) confessions.findViewById(R.id.express_content)).getText().toString().contains("1"));
        TestApp.click(confessions);
        // The package is stripped so only the activity's simple name is compared.
        assertEquals("ProfessActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));

        // The find-friend row comes next.
        TestApp.click(list.getChildAt(1));
        assertEquals(FindFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Opening a chat.
        TestApp.click(row(list, "小红").findViewById(R.id.recent_item));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertTrue(chat.getExtras().toString().contains(her.getUserId()));

        // Deleting a chat from its row, and the one whose pair the other side cancelled (1001).
        TestApp.click(row(list, "小红").findViewById(R.id.btnDelete));
        // A 1001 notification from the other user whose data is my id ends that chat as well, as
        // the comment above puts it.
        NimStore.sendCustomNotification(other.getUserId(), me.getUserId(),
                "{\"id\":1001,\"data\":\"" + me.getUserId() + "\"}", false);
        MainUsers.settle();
        assertEquals(java.util.Arrays.asList("小U"), names(list));
        // Deletions must reach the message service too: neither removed contact may remain among
        // its recent contacts.
        for (RecentContact recent : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            assertFalse(recent.getContactId().equals(her.getUserId()) || recent.getContactId().equals(other.getUserId()));
        }
    }
}
