/*
 * Exercises sending and answering confessions, each a number of flowers with a message, against
 * the shared test server. The tests read and change the server's expressions list and user
 * balances directly. A sender opens a user page through userPage, fills the send dialog and
 * submits; the server takes the cost from the balance and stores the expression. The receiver then
 * logs in, opens ProfessActivity, reaches a tab through list and accepts or refuses. Several steps
 * change server state mid-test, such as a balance or an expression's state, to check that the app
 * follows the server's answer. Users and expressions persist across tests, so each test makes its
 * own users.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.PeopleSteps.dialog;
import static com.ellelor.findme.jobs.PeopleSteps.loggedIn;
import static com.ellelor.findme.jobs.PeopleSteps.server;
import static com.ellelor.findme.jobs.PeopleSteps.texts;
import static com.ellelor.findme.jobs.PeopleSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.ProfessActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.dialog.CheckProfileDialog;
import com.ellelor.findme.ui.dialog.ProfessDialog2;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ExpressionApi;
import com.ellelor.findme.repo.cache.BillCache;
import com.ellelor.findme.ui.fragment.FollowFragment;
import com.ellelor.findme.ui.fragment.UnfollowFragment;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleConfessionTest {

    @BeforeClass
    public static void startServer() {
        TestApp.startServer();
    }

    /**
     * Starts the profile page of the given user id and waits until the confession button is shown,
     * so a tap right after reaches it.
     */
    private static Activity userPage(String userId) {
        Intent intent = new Intent().putExtra("KEY_USER_ID", userId);
        Activity page = TestApp.start(UserActivity.class, intent);
        waitFor(() -> page.findViewById(R.id.user_confession).isShown());
        return page;
    }

    @Before
    public void forgetTaps() {
        TestApp.forgetTaps();
    }

    /** The list of the tab whose fragment is of the type: the tab order follows the user's gender. */
    private static RecyclerView list(Activity professes, Class<?> type) {
        ViewPager pager = professes.findViewById(R.id.viewpager);
        List<Fragment> tabs = ((FragmentActivity) professes).getSupportFragmentManager().getFragments();
        for (Fragment tab : tabs) {
            if (type.isInstance(tab)) {
                // Uses the fragment's index in the manager as the pager position, so this relies
                // on the fragments being listed in tab order. idle lets the page change settle
                // before the tab's view is read.
                pager.setCurrentItem(tabs.indexOf(tab));
                TestApp.idle();
                return tab.getView().findViewById(R.id.recycler_view);
            }
        }
        // A wrong or missing tab type fails the test here instead of returning null.
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void sendsFlowersFromAUserPageAndTheReceiverAcceptsThem() {
        String receiverPhone = TestApp.newPhone();
        // The receiver is only created, with a phone and password so it can log in later. The
        // sender is logged in now with videoAuth 2 and a balance of 100, which the send checks
        // need.
        UserInfo receiver = TestApp.newUser(receiverPhone, "secret1", "小红", true);
        UserInfo sender = loggedIn("小明", u -> {
            u.videoAuth = 2;
            u.balance = 100;
        });

        Activity page = userPage(receiver.getUserId());
        TestApp.click(page.findViewById(R.id.user_confession));
        Dialog send = dialog();
        // Three taps on add leave the count at 3, as the stored expression shows below.
        TestApp.click(send.findViewById(R.id.add_iv));
        TestApp.click(send.findViewById(R.id.add_iv));
        TestApp.click(send.findViewById(R.id.add_iv));
        ((EditText) send.findViewById(R.id.content_edit)).setText("你好");
        TestApp.click(send.findViewById(R.id.submit_profess_tv));
        // The newest expression is the last one in the server list. The dialog closing marks the
        // moment the app has the server's answer.
        waitFor(() -> !FindMeServer.data().expressions.isEmpty() && !send.isShowing());
        ServerData.Expression sent = FindMeServer.data().expressions.get(FindMeServer.data().expressions.size() - 1);
        assertEquals(3, sent.flowerCount);
        assertEquals("你好", sent.content);
        // Three flowers took 15 from 100, leaving 85. The delta allows for the balance being a
        // floating-point value.
        assertEquals(85, server(sender.getUserId()).balance, 0.001);

        // The receiver logs in: 10001 arrives, the received list shows it, a tap accepts it.
        PeopleSteps.logIn(receiver);
        // The session is now the receiver's. An unread count above zero for 10001 shows the
        // notification has arrived.
        waitFor(() -> NotificationCenter.getInstance().getUnreadCount(new int[]{10001}) > 0);
        Activity received = TestApp.start(ProfessActivity.class, null);
        RecyclerView receivedList = list(received, FollowFragment.class);
        waitFor(() -> receivedList.getChildCount() == 1);
        // Each row reads like "小明|你好|", the sender's name and then the message. The full list text
        // is the failure message.
        assertTrue(texts(receivedList), texts(receivedList).contains("小明|你好|"));
        TestApp.click(receivedList.getChildAt(0).findViewById(R.id.item_root));
        TestApp.click(dialog().findViewById(R.id.accept_tv));
        // The server's state changes before its answer reaches the list.
        waitFor(() -> sent.state == 1 && texts(receivedList).contains(received.getString(R.string.accepted)));

        // The sender's sent list shows it accepted.
        PeopleSteps.logIn(sender);
        Activity mine = TestApp.start(ProfessActivity.class, null);
        RecyclerView sentList = list(mine, UnfollowFragment.class);
        waitFor(() -> sentList.getChildCount() == 1);
        assertTrue(texts(sentList), texts(sentList).contains("小红|你好|")
                && texts(sentList).contains(mine.getString(R.string.profess_status_success)));
        // My own confession opens only its status card.
        TestApp.click(sentList.getChildAt(0).findViewById(R.id.item_root));
        // On the sender's own row the tap opens ProfessDialog2, the status card, instead of the
        // accept/refuse dialog, and that card shows the accepted state.
        assertTrue(dialog() instanceof ProfessDialog2);
        assertEquals(mine.getString(R.string.accepted), ((TextView) dialog().findViewById(R.id.profess_state_tv)).getText().toString());
    }

    @Test
    public void sendingChecksVideoAuthFlowersAndBalance() {
        UserInfo target = TestApp.newUser(TestApp.newPhone(), "secret1", "小兰", true);
        // This user has money but no video auth, so the tap opens CheckProfileDialog and no send
        // dialog appears.
        loggedIn("未认证", u -> u.balance = 100);
        TestApp.click(userPage(target.getUserId()).findViewById(R.id.user_confession));
        assertTrue(dialog() instanceof CheckProfileDialog);

        UserInfo sender = loggedIn("小刚", u -> {
            u.videoAuth = 2;
            u.balance = 10;
        });
        // The local balance check reads the bill cache, so the test fetches the bill and waits
        // until the cache holds this user's balance of 10.
        BillCache.getInstance().fetchBill(null);
        waitFor(() -> BillCache.getInstance().getBill() != null && BillCache.getInstance().getBill().getBalance() == 10);
        TestApp.click(userPage(target.getUserId()).findViewById(R.id.user_confession));
        Dialog send = dialog();
        // One tap on minus leaves no flowers, and the dialog refuses with flower_empty before
        // sending.
        TestApp.click(send.findViewById(R.id.minus_iv));
        TestApp.click(send.findViewById(R.id.submit_profess_tv));
        assertEquals(send.getContext().getString(R.string.flower_empty), PeopleSteps.toast());
        // 3 flowers cost 15: the local check stops it and shows the recharge link.
        ((EditText) send.findViewById(R.id.flower_edit)).setText("3");
        TestApp.click(send.findViewById(R.id.submit_profess_tv));
        assertEquals(send.getContext().getString(R.string.profess_money_not_enough), PeopleSteps.toast());
        assertTrue(send.findViewById(R.id.recharge_tv).isShown());
        // The server has the last word on the balance (2016).
        server(sender.getUserId()).balance = 4;
        ((EditText) send.findViewById(R.id.flower_edit)).setText("1");
        // Resetting the toasts means the wait below sees only the toast raised by the server's
        // answer.
        ShadowToast.reset();
        TestApp.click(send.findViewById(R.id.submit_profess_tv));
        waitFor(() -> PeopleSteps.toast() != null);
        assertEquals(send.getContext().getString(R.string.profess_money_not_enough), PeopleSteps.toast());
        // The dialog stays open and no expression from this sender is stored.
        assertTrue(send.isShowing());
        assertEquals(0, FindMeServer.data().expressions.stream().filter(e -> e.fromId.equals(sender.getUserId())).count());
    }

    @Test
    public void refusingReturnsTheFlowersAndAnAnsweredOneCannotBeAnswered() {
        UserInfo sender = TestApp.newUser(TestApp.newPhone(), "secret1", "阿强", true);
        UserInfo other = TestApp.newUser(TestApp.newPhone(), "secret1", "阿伟", true);
        server(sender.getUserId()).balance = 20;
        server(other.getUserId()).balance = 20;
        UserInfo receiver = loggedIn("阿珍", u -> { });
        ExpressionApi api = DataProvider.getService(ExpressionApi.class);
        // Sends through the app's API client, without the UI. blockingFirst waits for each answer,
        // so the server holds both expressions before the list loads. Two flowers took 10 from the
        // sender's 20.
        api.commonExpress(sender.getUserId(), receiver.getUserId(), 2, "一").blockingFirst();
        api.commonExpress(other.getUserId(), receiver.getUserId(), 1, "二").blockingFirst();
        assertEquals(10, server(sender.getUserId()).balance, 0.001);

        Activity received = TestApp.start(ProfessActivity.class, null);
        RecyclerView list = list(received, FollowFragment.class);
        waitFor(() -> list.getChildCount() == 2);
        // Newest first: "二" from 阿伟, then "一" from 阿强.
        TestApp.click(list.getChildAt(1).findViewById(R.id.item_root));
        TestApp.click(dialog().findViewById(R.id.refuse_tv));
        // The server returns the flowers before the app hears its answer and marks the row.
        waitFor(() -> server(sender.getUserId()).balance == 20
                && texts(list.getChildAt(1)).contains(received.getString(R.string.refused)));

        // 阿伟's expired meanwhile on the server: neither answer goes through.
        FindMeServer.data().expressions.stream().filter(e -> e.fromId.equals(other.getUserId())).forEach(e -> e.state = 3);
        // Accept and then refuse are tried on the same answer dialog. Each gets its own failure
        // toast, and the dialog stays up.
        TestApp.click(list.getChildAt(0).findViewById(R.id.item_root));
        Dialog answer = dialog();
        TestApp.click(answer.findViewById(R.id.accept_tv));
        waitFor(() -> received.getString(R.string.profess_accept_fail).equals(PeopleSteps.toast()));
        TestApp.click(answer.findViewById(R.id.refuse_tv));
        waitFor(() -> received.getString(R.string.profess_fail_2).equals(PeopleSteps.toast()));
        assertTrue(answer.isShowing());
    }

    /** A waiting confession of one flower, as the server keeps it. */
    private static void confess(UserInfo from, UserInfo to, String content) {
        ServerData.Expression e = new ServerData.Expression();
        // The id joins the receiver id and the content, so ids stay distinct only while contents
        // differ; the callers pass distinct contents. createdAt comes from the clock, and
        // createTime is a fixed text.
        e.id = to.getUserId() + "-" + content;
        e.fromId = from.getUserId();
        e.toId = to.getUserId();
        e.flowerCount = 1;
        e.content = content;
        e.createdAt = System.currentTimeMillis();
        e.createTime = "2026-01-01 10:00:00";
        FindMeServer.data().expressions.add(e);
    }

    @Test
    public void aRefreshAfterTheLastPageLetsTheReceivedListLoadTheNextOne() {
        UserInfo sender = TestApp.newUser(TestApp.newPhone(), "secret1", "小刚", true);
        UserInfo receiver = loggedIn("小丽", u -> { });
        confess(sender, receiver, "第0束");
        Activity received = TestApp.start(ProfessActivity.class, null);
        RecyclerView list = list(received, FollowFragment.class);
        // Counts through the adapter, not the children, because rows off screen are not laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // That page was the last. Twenty more arrive, the user refreshes, and a full first page comes.
        for (int i = 1; i <= 20; i++) confess(sender, receiver, "第" + i + "束");
        // The list sits directly inside the SmartRefreshLayout. autoRefresh starts a refresh as a
        // pull would.
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        refresh.autoRefresh();
        // The refresh returns 20 of the 21 stored items, a full page, so loading more is allowed
        // again. The drag from MainFeedTest then fetches the last one, making 21.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        MainFeedTest.dragUp(refresh, list);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }
}
