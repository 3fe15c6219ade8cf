/*
 * Checks the main screen's bottom tabs: their badge dots, switching the content pager among its
 * three pages, a second tap on the main tab opening the match centre, and leaving by pressing back
 * twice. Each tab's dot state is read from a private field by reflection. The toast helper is
 * shared with the feed test and reads toasts that may carry a custom view.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.match.MatchActivity;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    static boolean dot(MainActivity main, int tab) {
        // Reads the private dotVisible field of the tab's view; a missing field makes the
        // reflection throw.
        return ReflectionHelpers.getField(main.findViewById(tab), "dotVisible");
    }

    /** The text of the latest toast, plain or with ToastUtils' own view. */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Null means no toast was shown; a toast without a custom view gives its plain text,
        // otherwise the text sits in the view's textView1.
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void tabsBadgesAndDoubleBack() {
        MainUsers.appRunning();
        UserInfo her = MainUsers.user(TestApp.newPhone(), "小红", "F", false);
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小明", "M", true);
        MainActivity main = MainUsers.logInToMain(phone);
        ViewPager pager = main.findViewById(R.id.home_content);
        // After login the pager shows page 1, the main tab, and no tab has a badge.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(dot(main, R.id.tab_explore) || dot(main, R.id.tab_main) || dot(main, R.id.tab_friend));

        // Badges: a new dynamic notice (8001), a like from her (9001), a chat message from her.
        NimStore.sendCustomNotification("222222", me.getUserId(), "{\"id\":8001,\"data\":{}}", false);
        DataProvider.getService(ConcernApi.class).addConcern(her.getUserId(), me.getUserId()).blockingFirst();
        NimStore.sendMessageFrom(her.getUserId(),
                MessageBuilder.createTextMessage(me.getUserId(), SessionTypeEnum.P2P, "在吗"));
        MainUsers.settle();
        assertTrue(dot(main, R.id.tab_explore));
        assertTrue(dot(main, R.id.tab_main));
        assertTrue(dot(main, R.id.tab_friend));

        // Tabs: explore (its visit clears its badge), friend, back to main; main again opens the match centre.
        TestApp.click(main.findViewById(R.id.tab_explore));
        MainUsers.settle();
        // Page indices: explore 0, main 1, friend 2.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(dot(main, R.id.tab_explore));
        TestApp.click(main.findViewById(R.id.tab_friend));
        assertEquals(2, pager.getCurrentItem());
        TestApp.click(main.findViewById(R.id.tab_main));
        assertEquals(1, pager.getCurrentItem());
        // Switching back to main starts nothing; only a tap on the main tab while it is already
        // selected opens the match centre.
        assertNull(shadowOf(main).peekNextStartedActivity());
        TestApp.click(main.findViewById(R.id.tab_main));
        assertEquals(MatchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Leaving: the first back only warns, a second within two seconds leaves.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.double_click_back), toast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
