/*
 * Checks the mine screen: opening it with and without a login, how it shows the logged-in user,
 * the profile nudge dialog, and its five menu entries with where each one leads. It then changes
 * the server profile and the saved session, opens the screen a second time, and ends on the user
 * page that the avatar opens. Robolectric only records the screens the app starts, so the test
 * reads each intent and builds the activity itself.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.MineActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.dialog.CheckProfileDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMineTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    static String text(Activity activity, int id) {
        // Reads the text of a TextView found by id in the given activity; a view of any other type
        // fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineShowsMeNudgesTheAuthAndOpensTheMenu() {
        MainUsers.appRunning();
        // With no one logged in, tapping the avatar opens nothing.
        Activity nobody = Robolectric.buildActivity(MineActivity.class).setup().get();
        TestApp.click(nobody.findViewById(R.id.avatar_image));
        assertNull(shadowOf(nobody).getNextStartedActivity());
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小明", "M", true);
        MainActivity main = MainUsers.logInToMain(phone);
        // The head view in the main screen's find-me fragment opens the mine screen.
        TestApp.click(MainCardsTest.findMe(main).getView().findViewById(R.id.head_view));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), open.getComponent().getClassName());
        Activity mine = Robolectric.buildActivity(MineActivity.class, open).setup().get();
        MainUsers.settle();
        assertEquals("小明", text(mine, R.id.nickname));
        assertEquals("ID: " + me.getUserId(), text(mine, R.id.user_id));
        // The video-state icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.match_video_auth,
                shadowOf(((ImageView) mine.findViewById(R.id.video_state)).getDrawable()).getCreatedFromResId());
        // No auth passed yet (progress 0 of 100): the nudge shows, and the auth entry has its dot.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckProfileDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The menu, in its order: profile editing, verification, wallet, VIP, the withdrawal page.
        RecyclerView menu = mine.findViewById(R.id.recycler_view);
        String[] opened = {"UserInfoSettingActivity", "UserAuthActivity", "WalletActivity", "VipActivity", "WebViewActivity"};
        // All five menu rows are attached, so children are indexed directly; the second row,
        // verification, carries the red dot.
        assertEquals(opened.length, menu.getChildCount());
        assertEquals(View.VISIBLE, menu.getChildAt(1).findViewById(R.id.red_dot).getVisibility());
        for (int i = 0; i < opened.length; i++) {
            TestApp.click(menu.getChildAt(i));
            // getNextStartedActivity consumes each intent, so every check sees only the one its
            // own click started; the leading dot keeps a class whose name merely ends in the same
            // letters from matching.
            assertTrue(shadowOf(mine).getNextStartedActivity().getComponent().getClassName().endsWith("." + opened[i]));
        }

        // With school and company passed, they show; a second visit does not nudge again.
        FindMeServer.data().users.get(me.getUserId()).profile.put("university", "北京大学");
        FindMeServer.data().users.get(me.getUserId()).profile.put("company", "腾讯");
        FindMeServer.data().setVip(me.getUserId(), 2);
        com.ellelor.findme.login.LoginSession.saveUser(com.ellelor.findme.repo.DataProvider.getService(
                com.ellelor.findme.repo.api.UserApi.class).getOwnInfo(me.getUserId()).blockingFirst().data());
        // Reset here so that a null latest dialog afterwards means the second visit showed none.
        ShadowDialog.reset();
        Activity again = Robolectric.buildActivity(MineActivity.class, open).setup().get();
        MainUsers.settle();
        assertEquals("北京大学", text(again, R.id.university));
        assertEquals("腾讯", text(again, R.id.company));
        assertEquals(View.VISIBLE, again.findViewById(R.id.vip_image).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // My avatar opens my page, whose profile tab shows my details.
        TestApp.click(again.findViewById(R.id.avatar_image));
        Intent page = shadowOf(again).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), page.getComponent().getClassName());
        Activity user = TestApp.start(UserActivity.class, page);
        // 1500 ms of settling is 37 rounds of idling plus a 40 ms sleep.
        MainUsers.settle(1500);
        // No height was set, so the secrecy text shows; the single character given by
        // MainUsers.user fills one item and hides the hint.
        assertEquals(user.getString(R.string.secrecy), text(user, R.id.height_view));
        assertEquals(1, ((RecyclerView) user.findViewById(R.id.character_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, user.findViewById(R.id.character_hint_text).getVisibility());
        assertEquals(2, ((RecyclerView) user.findViewById(R.id.achieve_view)).getAdapter().getItemCount());
    }
}
