/*
 * Robolectric tests of the main screen's card deck against the shared test server. They cover a
 * like that meets an earlier like, the video-check gate, the daily like quota, the banner, loading
 * the next page, and restoring the deck after a restart. Each test builds users and server state
 * directly through MainUsers and FindMeServer.data(), drives the UI, and then compares the
 * server's records with what is shown.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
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
import com.ellelor.findme.ui.dialog.MatchSuccessDialog;
import com.ellelor.findme.ui.fragment.FindMeFragment;

import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.dialog.CheckProfileDialog;
import com.ellelor.findme.ui.dialog.MatchUseupDialog;
import android.content.Intent;
import static org.robolectric.Shadows.shadowOf;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.robolectric.android.controller.ActivityController;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainCardsTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    /**
     * Returns the first FindMeFragment among the activity's fragments, or null if there is none.
     */
    static FindMeFragment findMe(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindMeFragment) return (FindMeFragment) f;
        }
        return null;
    }

    static void assertPairDialog(String name) {
        // The cast means any other kind of latest dialog fails here before the two assertions run.
        MatchSuccessDialog dialog = (MatchSuccessDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.match_success)).getText().toString().contains(name));
    }

    @Test
    public void likingACardThatLikedMeMakesAPair() {
        MainUsers.appRunning();
        String herPhone = TestApp.newPhone();
        UserInfo her = MainUsers.user(herPhone, "小红", "F", true);
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小明", "M", true);
        // Her like of me is stored first, so my like from the card completes a pair.
        DataProvider.getService(ConcernApi.class).addConcern(her.getUserId(), me.getUserId()).blockingFirst();
        // Everyone else on the server (other tests' users) was seen before.
        FindMeServer.data().users.get(me.getUserId()).browsed.addAll(FindMeServer.data().users.keySet());
        // browsed first gets every user id, then loses hers, so she is the only card left to show;
        // the count of 1 checks this.
        FindMeServer.data().users.get(me.getUserId()).browsed.remove(her.getUserId());

        MainActivity main = MainUsers.logInToMain(phone);
        RecyclerView cards = findMe(main).getView().findViewById(R.id.recycler_view);
        assertEquals(1, cards.getAdapter().getItemCount());
        View card = cards.getLayoutManager().findViewByPosition(0);
        assertEquals("小红", ((TextView) card.findViewById(R.id.nick_name_text)).getText().toString());
        TestApp.click(card.findViewById(R.id.match_love));
        MainUsers.settle(2500);
        assertTrue(FindMeServer.data().pairs.get(me.getUserId()).contains(her.getUserId()));
        // The liked card leaves the deck once the pair is made.
        assertEquals(0, cards.getAdapter().getItemCount());
        assertPairDialog("小红");

        // She was offline: the pair notice waits for her and shows when she logs in.
        MainUsers.logInToMain(herPhone);
        assertPairDialog("小明");
    }

    @Test
    public void gateQuotaBannerViewedUsersNextPageAndRestart() {
        MainUsers.appRunning();
        // 24 other users give more than one page of cards, which the paging step further down
        // needs.
        for (int i = 0; i < 24; i++) {
            MainUsers.user(TestApp.newPhone(), "女" + i, "F", false);
        }
        String phone = TestApp.newPhone();
        UserInfo me = MainUsers.user(phone, "小明", "M", true);
        ServerData.User onServer = FindMeServer.data().users.get(me.getUserId());
        // videoAuth 0 marks me as unchecked, so the first like opens CheckProfileDialog and
        // records nothing.
        onServer.videoAuth = 0;

        ActivityController<MainActivity> controller = MainUsers.mainController(phone);
        MainActivity main = controller.get();
        RecyclerView cards = findMe(main).getView().findViewById(R.id.recycler_view);
        assertEquals(ServerData.PAGE_SIZE, cards.getAdapter().getItemCount());
        // The loader (a GIF) is in place, hidden once the cards came.
        android.widget.ImageView loader = findMe(main).getView().findViewById(R.id.load_view);
        assertTrue(loader.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable);
        assertEquals(View.GONE, loader.getVisibility());

        // Without the video check a like only asks for it.
        TestApp.click(cards.getLayoutManager().findViewByPosition(0).findViewById(R.id.match_love));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckProfileDialog);
        // getOrDefault makes a missing entry count as no likes.
        assertTrue(FindMeServer.data().likes.getOrDefault(me.getUserId(), new HashSet<>()).isEmpty());
        // The reviewer passes it; the app hears of it (6003). Then likes run until the day's are used up (9007).
        Map<String, Object> auth = new HashMap<>();
        auth.put("type", 1);
        onServer.auths.put(1, auth);
        FindMeServer.data().reviewAuth(me.getUserId(), 1, true);
        MainUsers.settle();
        // One like is stored directly for card 5, and then likesToday is set to the limit. The UI
        // like that follows is refused with MatchUseupDialog, so the single stored like is the
        // only one, and the deck keeps all PAGE_SIZE cards.
        DataProvider.getService(ConcernApi.class).addConcern(me.getUserId(), her(cards, 5)).blockingFirst();
        onServer.likesToday = ServerData.DAILY_LIKES;
        TestApp.click(cards.getLayoutManager().findViewByPosition(0).findViewById(R.id.match_love));
        MainUsers.settle(2500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MatchUseupDialog);
        assertEquals(1, FindMeServer.data().likes.get(me.getUserId()).size());
        assertEquals(ServerData.PAGE_SIZE, cards.getAdapter().getItemCount());

        // The banner: the server's first, opening its page.
        View ad = findMe(main).getView().findViewById(R.id.icon_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        TestApp.click(ad);
        // The banner starts an activity whose extras must carry the first banner's contentUrl.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertTrue(web.getExtras().toString().contains(
                (String) FindMeServer.data().banners.get(0).get("contentUrl")));

        // Going on to the 17th card leaves fewer than five: the next page comes.
        cards.scrollToPosition(16);
        // One millisecond of looper time lets the scroll callbacks run and the next-page request
        // finish.
        MainUsers.passTime(1);
        assertTrue(cards.getAdapter().getItemCount() > ServerData.PAGE_SIZE);
        int count = cards.getAdapter().getItemCount();
        String first = her(cards, 0);
        String seen = her(cards, 16);

        // Leaving reports the viewed users; a restart the same day shows the same cards from Room.
        controller.pause().stop().destroy();
        MainUsers.settle();
        assertTrue(onServer.browsed.contains(first));
        assertTrue(onServer.browsed.contains(seen));
        // A fresh controller for the same phone must show the same count and first card, which
        // come from local storage rather than a new fetch.
        MainActivity again = MainUsers.mainController(phone).get();
        RecyclerView restored = findMe(again).getView().findViewById(R.id.recycler_view);
        assertEquals(count, restored.getAdapter().getItemCount());
        assertEquals(first, her(restored, 0));
    }

    /** The user id of the card at the position. */
    static String her(RecyclerView cards, int position) {
        // Reads the adapter's private mItems field by reflection, so this helper depends on that
        // field name staying the same.
        java.util.List<MatchItem> items = org.robolectric.util.ReflectionHelpers.getField(cards.getAdapter(), "mItems");
        return items.get(position).getUserId();
    }
}
