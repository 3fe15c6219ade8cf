/*
 * Drives the feed on the main screen's explore tab through Robolectric against the in-process test
 * server, checking both what the screen shows and what the server's data holds afterwards. Tests
 * seed dynamics straight into the server's list with post, log in through MainUsers, then find
 * rows by their content text with row, which forces a layout first. The first test walks through
 * praise, unpraise, a comment, deletion from the user page and a praise on a vanished dynamic. The
 * second checks paging after a refresh with dragUp, which the match-centre test also reuses.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainFeedTest {

    @BeforeClass
    public static void server() {
        // Started once for the class; each test then makes new users with fresh phone numbers, so
        // their ids differ from those of earlier tests sharing the server.
        TestApp.startServer();
    }

    static ServerData.Dynamic post(UserInfo author, String id, String content) {
        // Bypasses the app: the dynamic goes straight into the server's data, and the returned
        // object is the one added there, so tests later read its praisedBy and comments to see
        // what the app sent.
        ServerData.Dynamic d = new ServerData.Dynamic();
        d.id = id;
        d.userId = author.getUserId();
        d.content = content;
        d.createTime = "2026-01-01 10:00:00";
        FindMeServer.data().dynamics.add(d);
        return d;
    }

    /** The row of the list whose content text is the given one. */
    static View row(RecyclerView list, String content) {
        // Lays the list out at 480 by 4000 px so the RecyclerView attaches a child for each row
        // that fits; only attached children are searched, so a row past that height, or a removed
        // one, yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.content_tv);
            if (text != null && content.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Scrolls the list to its end and drags the layout up past its footer, as a user asks for more. */
    static void dragUp(SmartRefreshLayout refresh, RecyclerView list) {
        // Overshoots any list length, so the list sits at its end before the drag.
        list.scrollBy(0, 100000);
        // The bar is 60 dp in pixels; at density 1 it is 60, so the pointer goes down at
        // mid-height, moves up 20 px, then to 20 + 120 + 40 = 180 px above the start, and lifts
        // there.
        int bar = (int) (60 * refresh.getResources().getDisplayMetrics().density);
        float y = refresh.getHeight() / 2f;
        float[] steps = {y, y - 20, y - 20 - 2 * bar - 40, y - 20 - 2 * bar - 40};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < steps.length; i++) {
            // Events are 16 ms apart at x = 10; each is recycled after dispatch because obtain
            // takes it from a shared pool.
            MotionEvent event = MotionEvent.obtain(0, i * 16, actions[i], 10, steps[i], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void praiseAndCancelOnTheFeedThenDeleteMyOwnFromItsMenu() {
        // Comes first: it drops what earlier tests left in the app's singletons and runs the app
        // clock.
        MainUsers.appRunning();
        UserInfo her = MainUsers.user(TestApp.newPhone(), "小红", "F", false);
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小明", "M", true);
        // The like is recorded on the server before login, so the feed already has it when it
        // first loads.
        DataProvider.getService(ConcernApi.class).addConcern(me.getUserId(), her.getUserId()).blockingFirst();
        ServerData.Dynamic hers = post(her, "d-" + phone + "-1", "今天天气好");
        ServerData.Dynamic mine = post(me, "d-" + phone + "-2", "我的动态");

        MainActivity main = MainUsers.logInToMain(phone);
        TestApp.click(main.findViewById(R.id.tab_explore));
        MainUsers.settle();
        // The feed's list sits inside the explore tab's pager.
        RecyclerView feed = main.findViewById(R.id.main_video_tab_pager).findViewById(R.id.recycler_view);
        View row = row(feed, "今天天气好");
        assertNotNull(row(feed, "我的动态"));
        TextView praise = row.findViewById(R.id.praise_text);
        // Each click toggles both the server's praisedBy set and the shown count: 0, then 1, then
        // 0 again.
        assertEquals("0", praise.getText().toString());
        TestApp.click(praise);
        MainUsers.settle();
        assertTrue(hers.praisedBy.contains(me.getUserId()));
        assertEquals("1", praise.getText().toString());
        TestApp.click(praise);
        MainUsers.settle();
        assertFalse(hers.praisedBy.contains(me.getUserId()));
        assertEquals("0", praise.getText().toString());

        // The comment entry opens the comments, where a comment goes to the server and the count follows.
        TestApp.click(row.findViewById(R.id.comment_layout));
        // The comments dialog is the most recently shown dialog.
        android.app.Dialog comments = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) comments.findViewById(R.id.comment_edit)).setText("真好");
        TestApp.click(comments.findViewById(R.id.comment_send));
        MainUsers.settle();
        assertEquals("真好", hers.comments.get(0).content);
        // The row is looked up again after the settle, so the count is read from the row as
        // currently laid out.
        assertEquals("1", ((TextView) row(feed, "今天天气好").findViewById(R.id.comment_count)).getText().toString());

        // My avatar opens my page, where my own dynamics carry the menu with delete.
        TestApp.click(row(feed, "我的动态").findViewById(R.id.avatar_view));
        // Robolectric only records the started intent; the test checks its target and starts
        // UserActivity itself with that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = TestApp.start(UserActivity.class, intent);
        MainUsers.settle();
        RecyclerView myList = page.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        // The popup opened by this button is taken as the application's latest popup window.
        TestApp.click(row(myList, "我的动态").findViewById(R.id.praise_button));
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestApp.click(menu.getContentView().findViewById(R.id.more_delete));
        // Deleting asks for confirmation in a dialog; its OK view carries it out.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.hint_ok_view));
        MainUsers.settle();
        // The deletion reaches the server, and both lists drop the row while her dynamic stays in
        // the feed.
        assertFalse(FindMeServer.data().dynamics.contains(mine));
        assertNull(row(myList, "我的动态"));
        assertNull(row(feed, "我的动态"));
        assertNotNull(row(feed, "今天天气好"));

        // A praise of a dynamic its author has deleted meanwhile: the server's word, the count unchanged.
        FindMeServer.data().dynamics.remove(hers);
        // The praise view found earlier is reused; the dynamic is removed only on the server, so
        // the click still reaches it and its error comes back as a toast.
        TestApp.click(praise);
        MainUsers.settle();
        assertEquals("动态不存在", MainScreenTest.toast());
        assertEquals("0", praise.getText().toString());
    }

    @Test
    public void aRefreshAfterTheLastPageLetsTheFeedLoadTheNextOne() {
        MainUsers.appRunning();
        UserInfo her = MainUsers.user(TestApp.newPhone(), "小丽", "F", false);
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小刚", "M", true);
        DataProvider.getService(ConcernApi.class).addConcern(me.getUserId(), her.getUserId()).blockingFirst();
        post(her, "d-" + phone + "-0", "第0条");

        MainActivity main = MainUsers.logInToMain(phone);
        TestApp.click(main.findViewById(R.id.tab_explore));
        MainUsers.settle();
        View pager = main.findViewById(R.id.main_video_tab_pager);
        RecyclerView feed = pager.findViewById(R.id.recycler_view);
        // One dynamic is fewer than a page, so that page is the last.
        assertEquals(1, feed.getAdapter().getItemCount());

        // That page was the last. Twenty more arrive, the user refreshes, and a full first page comes.
        for (int i = 1; i <= 20; i++) post(her, "d-" + phone + "-" + i, "第" + i + "条");
        SmartRefreshLayout refresh = pager.findViewById(R.id.swipe_refresh);
        refresh.autoRefresh();
        MainUsers.settle();
        // With 21 dynamics on the server, the refresh brings back only the first page of 20.
        assertEquals(20, feed.getAdapter().getItemCount());

        // At the end of the list, a drag up loads the second page.
        dragUp(refresh, feed);
        MainUsers.settle();
        // The drag loads the second page with the one dynamic left: 20 + 1 = 21.
        assertEquals(21, feed.getAdapter().getItemCount());
    }
}
