/*
 * Tests the gift panel of a one-to-one chat against the test server: a sent gift debits the sender
 * and reaches the other side, a gift dearer than the balance leads to the wallet, the records tab
 * lists received gifts, and a gift whose effect archive will not unpack does not stop the next
 * one. openPanel taps the present action and, through page, waits until the chosen page's list has
 * laid-out items. Each test credits user a with 10 before logging in. Server calls and downloads
 * run in the background, so results are polled with waitFor instead of read at once.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.ChatTest.cell;
import static com.ellelor.findme.jobs.ChatTest.chatWith;
import static com.ellelor.findme.jobs.ChatTest.logInToMain;
import static com.ellelor.findme.jobs.ChatTest.messagesOf;
import static com.ellelor.findme.jobs.ChatTest.startedFrom;
import static com.ellelor.findme.TestApp.waitFor;
import static com.ellelor.findme.jobs.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.WalletActivity;
import com.netease.nim.uikit.msg.PresentAttachment;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts: the panel that the chat's present action opens, sending, records, too low a balance. */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftTest {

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
        // Forgets the last recorded tap, so taps in this test are not judged against the previous
        // test's.
        TestApp.forgetTaps();
    }

    @Test
    public void aGiftDebitsTheBalanceAndReachesTheOtherSide() {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        // A balance of 10; the gift at position 1 costs 5, so one send leaves 5 on the server.
        FindMeServer.data().credit(a.getUserId(), 10);
        logInToMain(a);
        P2PMessageActivity chat = chatWith(b.getUserId());
        RecyclerView gifts = openPanel(chat, 0);
        assertEquals(3, gifts.getAdapter().getItemCount());
        TextView balance = chat.findViewById(R.id.balance_button);
        // The balance label is filled in the background, so it is polled until it shows 10.
        waitFor(() -> balance.getText().toString().startsWith("10"));

        TestApp.click(gifts.getChildAt(1));
        TestApp.click(chat.findViewById(R.id.send_present));
        ServerData.User me = FindMeServer.data().users.get(a.getUserId());
        // The server debits the sender in the background: 10 − 5 = 5.
        waitFor(() -> me.balance == 5);
        assertEquals(5.0, me.balance, 0);
        // The receiver's gift count on the server rises to 1.
        assertEquals(1, FindMeServer.data().users.get(b.getUserId()).presentNum);
        RecyclerView messages = chat.findViewById(com.netease.nim.uikit.R.id.nim_message_list);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        TestApp.click(chat.findViewById(R.id.close));
        // The close button hides the whole present container.
        assertEquals(View.GONE, chat.findViewById(com.netease.nim.uikit.R.id.nim_present_container).getVisibility());
        assertTrue(cell(messages, 0).contains(chat.getString(R.string.msg_send_present)));
        // A tap on the gift's cell plays its effect.
        android.widget.ImageView effect = chat.findViewById(com.netease.nim.uikit.R.id.nim_present_effect);
        // Clearing the effect image first means a drawable seen after the tap was put there by the
        // tap.
        effect.setImageDrawable(null);
        TestApp.click(ChatTest.part(messages.findViewHolderForAdapterPosition(0).itemView, 1));
        waitFor(() -> effect.getDrawable() != null);
        assertTrue(effect.getDrawable() != null);

        // The other side: the server's 1000 and the present message.
        List<CustomNotification> notes = new ArrayList<>();
        // The observer is registered only around fetching b's messages, so notes gathers the
        // custom notifications delivered meanwhile, and it is removed afterwards.
        Observer<CustomNotification> observer = notes::add;
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(observer, true);
        List<IMMessage> received = messagesOf(b, a.getUserId());
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(observer, false);
        // The first notice b gets has id 1000, and the first message b receives is a present
        // attachment for the gift sent.
        assertEquals(1000, JSON.parseObject(notes.get(0).getContent()).getIntValue("id"));
        assertEquals("巧克力", ((PresentAttachment) received.get(0).getAttachment()).getPresent().getName());
    }

    @Test
    public void recordsAndTooLowABalance() {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        FindMeServer.data().credit(a.getUserId(), 10);
        // A copy, so the server's gift list stays as it was; remove returns the old "id" value,
        // which is put back under "presentId".
        Map<String, Object> record = new LinkedHashMap<>(FindMeServer.data().presents.get(0));
        record.put("presentId", record.remove("id"));
        record.put("presentNum", 1);
        record.put("fromId", b.getUserId());
        record.put("acceptorId", a.getUserId());
        // One record of a gift from b to a, which the records tab must list.
        FindMeServer.data().presentRecords.add(record);
        logInToMain(a);
        P2PMessageActivity chat = chatWith(b.getUserId());
        RecyclerView gifts = openPanel(chat, 0);

        // The diamond ring costs 52: the recharge prompt, whose right button opens the wallet.
        TestApp.click(gifts.getChildAt(2));
        TestApp.click(chat.findViewById(R.id.send_present));
        // 52 is more than the 10 on the balance, so sending is refused and a dialog is awaited
        // instead of a debit.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        TestApp.click(prompt.findViewById(R.id.normal_dialog_right));
        assertEquals(WalletActivity.class.getName(), startedFrom(chat).getComponent().getClassName());
        // Nothing was taken from the balance.
        assertEquals(10.0, FindMeServer.data().users.get(a.getUserId()).balance, 0);

        // The records tab lists what the other has given.
        TestApp.click(chat.findViewById(R.id.present_right));
        RecyclerView records = page(chat, 1);
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        // On the records page, page 1, the bottom bar is invisible.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void aGiftWhoseEffectWillNotUnpackDoesNotBlockTheNext() throws Exception {
        UserInfo a = user("阿甲");
        UserInfo b = user("阿乙");
        FindMeServer.data().credit(a.getUserId(), 10);
        List<Map<String, Object>> presents = FindMeServer.data().presents;
        // A snapshot of the shared server gift list, put back in finally so later tests see the
        // original gifts.
        List<Map<String, Object>> saved = new ArrayList<>(presents);
        try {
            // The bad gift copies the gift at position 1 with id 4 and an effect of plain text
            // bytes under a zip name, which cannot unpack.
            Map<String, Object> bad = new LinkedHashMap<>(saved.get(1));
            bad.put("id", 4);
            bad.put("effect", FindMeServer.data().putFile("effect-broken.zip", "application/zip", "不是压缩包".getBytes("UTF-8")));
            Map<String, Object> good = new LinkedHashMap<>(saved.get(1));
            good.put("id", 5);
            // The good gift copies the same gift with id 5, with its effect bytes uploaded again
            // under a new name, so it has its own download.
            try (InputStream in = new URL((String) saved.get(1).get("effect")).openStream()) {
                good.put("effect", FindMeServer.data().putFile("effect-fresh.zip", "application/zip", in.readAllBytes()));
            }
            presents.add(bad);
            presents.add(good);
            logInToMain(a);
            P2PMessageActivity chat = chatWith(b.getUserId());
            RecyclerView gifts = openPanel(chat, 0);
            // The three original gifts plus the two added make 5.
            assertEquals(5, gifts.getAdapter().getItemCount());

            TestApp.click(gifts.getChildAt(3));
            TestApp.click(chat.findViewById(R.id.send_present));
            // Sending the broken gift ends in the failed toast.
            waitFor(() -> chat.getString(com.netease.nim.uikit.R.string.nim_uikit_present_failed).equals(ShadowToast.getTextOfLatestToast()));
            // The broken effect is not sent; the next gift's effect still downloads and it is sent.
            TestApp.click(gifts.getChildAt(4));
            TestApp.click(chat.findViewById(R.id.send_present));
            ServerData.User me = FindMeServer.data().users.get(a.getUserId());
            // Both sent gifts cost 5, and 10 − 5 = 5 shows that only the good one was debited.
            waitFor(() -> me.balance == 5);
            assertEquals(5.0, me.balance, 0);
            ImageView effect = chat.findViewById(com.netease.nim.uikit.R.id.nim_present_effect);
            waitFor(() -> effect.getDrawable() != null);
            assertTrue(effect.getDrawable() != null);
        } finally {
            presents.clear();
            presents.addAll(saved);
        }
    }

    /** Taps the present action and waits for the page's list. */
    static RecyclerView openPanel(P2PMessageActivity chat, int page) {
        LinearLayout actions = chat.findViewById(com.netease.nim.uikit.R.id.nim_message_actions);
        // The present action is the third child of the chat's action bar.
        TestApp.click(actions.getChildAt(2));
        TestApp.idle();
        RecyclerView list = page(chat, page);
        // An adapter with at least one laid-out child means the page's list has loaded.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    static RecyclerView page(P2PMessageActivity chat, int index) {
        ViewPager pager = chat.findViewById(R.id.view_pager);
        // A page has no child in the pager until it is created, so this waits for index + 1
        // children.
        waitFor(() -> pager.getChildCount() > index);
        return ((ViewGroup) pager.getChildAt(index)).findViewById(R.id.recycler_view);
    }
}
