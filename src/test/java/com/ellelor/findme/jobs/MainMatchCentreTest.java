/*
 * Covers the match centre, which the main tab opens when it is already selected; it holds three
 * pages in a ViewPager: my likes, pairs and fans. Likes are set up through ConcernApi before
 * login, and each page's contents are read as adapter item counts through rows. The first test
 * also cancels a pair from MoreInfoActivity while the centre is paused, then resumes the centre to
 * see the list follow. The second checks paging after a refresh using MainFeedTest.dragUp.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.MoreInfoActivity;
import com.ellelor.findme.ui.match.MatchActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMatchCentreTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    static int rows(View page) {
        // Counts the items the page's list adapter holds, including rows not laid out.
        RecyclerView list = page.findViewById(R.id.recycler_view);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void myLikesPairsAndFansThenCancellingAPair() {
        MainUsers.appRunning();
        ConcernApi api = DataProvider.getService(ConcernApi.class);
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小明", "M", true);
        UserInfo liked = MainUsers.user(TestApp.newPhone(), "小兰", "F", false);
        UserInfo pair = MainUsers.user(TestApp.newPhone(), "小红", "F", true);
        UserInfo fan = MainUsers.user(TestApp.newPhone(), "小芳", "F", true);
        // Me likes two users, one of whom likes me back, and a third likes me: two likes, one
        // mutual pair and one fan.
        api.addConcern(me.getUserId(), liked.getUserId()).blockingFirst();
        api.addConcern(me.getUserId(), pair.getUserId()).blockingFirst();
        api.addConcern(pair.getUserId(), me.getUserId()).blockingFirst();
        api.addConcern(fan.getUserId(), me.getUserId()).blockingFirst();

        MainActivity main = MainUsers.logInToMain(phone);
        // After login the main tab is already the current one, so this click opens the match
        // centre instead of switching pages; the test builds that activity from the recorded
        // intent.
        TestApp.click(main.findViewById(R.id.tab_main));
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class, open).setup();
        Activity centre = controller.get();
        MainUsers.settle();
        ViewPager pager = centre.findViewById(R.id.view_pager);
        // Pages are taken by child index in the pager: 0 likes, 1 pairs, 2 fans.
        View mine = pager.getChildAt(0), pairs = pager.getChildAt(1), fans = pager.getChildAt(2);
        assertEquals(2, rows(mine));
        assertEquals(1, rows(pairs));
        assertEquals("1", ((TextView) pairs.findViewById(R.id.match_num)).getText().toString());
        // Fans are listed for VIPs and women only; a man without VIP sees their number.
        assertEquals(View.VISIBLE, fans.findViewById(R.id.vip_view).getVisibility());
        assertTrue(((TextView) fans.findViewById(R.id.love_number)).getText().toString().contains("1"));

        // Cancelling the pair (from the chat's more page): the server drops it, the list follows.
        controller.pause();
        Activity more = Robolectric.buildActivity(MoreInfoActivity.class,
                new Intent().putExtra("user_info", pair.getUserId())).setup().get();
        MainUsers.settle();
        TestApp.click(more.findViewById(R.id.match_view));
        // The match view opens a dialog whose cancel option drops the pair.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_match_1));
        MainUsers.settle();
        // Cancelling removes both the server's pair entry and my like of that user.
        assertFalse(FindMeServer.data().pairs.get(me.getUserId()).contains(pair.getUserId()));
        assertFalse(FindMeServer.data().likes.get(me.getUserId()).contains(pair.getUserId()));
        assertEquals(View.GONE, more.findViewById(R.id.match_view).getVisibility());
        more.finish();
        controller.resume();
        MainUsers.settle();
        // After the resume and a settle, the pairs page is empty.
        assertEquals(0, rows(pairs));
    }

    @Test
    public void aRefreshAfterTheLastPageLetsMyLikesLoadTheNextOne() {
        MainUsers.appRunning();
        ConcernApi api = DataProvider.getService(ConcernApi.class);
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小强", "M", true);
        api.addConcern(me.getUserId(), MainUsers.user(TestApp.newPhone(), "小0", "F", false).getUserId()).blockingFirst();

        MainActivity main = MainUsers.logInToMain(phone);
        TestApp.click(main.findViewById(R.id.tab_main));
        Activity centre = Robolectric.buildActivity(MatchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        MainUsers.settle();
        View mine = ((ViewPager) centre.findViewById(R.id.view_pager)).getChildAt(0);
        // One like is fewer than a page, so that page is the last.
        assertEquals(1, rows(mine));

        // That page was the last. I like twenty more (a VIP may), refresh, and a full first page comes.
        FindMeServer.data().setVip(me.getUserId(), 1);
        for (int i = 1; i <= 20; i++) {
            api.addConcern(me.getUserId(), MainUsers.user(TestApp.newPhone(), "小" + i, "F", false).getUserId()).blockingFirst();
        }
        SmartRefreshLayout refresh = mine.findViewById(R.id.refresh_layout);
        refresh.autoRefresh();
        MainUsers.settle();
        // 21 likes in all: the refresh returns the first 20, and the drag returns the remaining
        // one.
        assertEquals(20, rows(mine));
        MainFeedTest.dragUp(refresh, mine.findViewById(R.id.recycler_view));
        MainUsers.settle();
        assertEquals(21, rows(mine));
    }
}
