package com.ellelor.findme.jobs;

import static com.ellelor.findme.TestApp.waitFor;
import static com.ellelor.findme.jobs.ContentSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.api.DynamicApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.multipart.TextRequestBody;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.MoreInfoActivity;
import com.ellelor.findme.ui.activity.PhotoActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.dialog.ProfessDialog;
import com.ellelor.findme.ui.dialog.OneButtonDialog;
import com.youth.banner.DBanner;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentUserTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @After
    public void cleanUp() {
        logOut();
    }

    /** Another user with a sign, a city, two album photos and one dynamic, all on the server. */
    private static UserInfo other(String nickname) {
        UserInfo user = TestApp.newUser(TestApp.newPhone(), "secret1", nickname, true);
        ServerData.User stored = FindMeServer.data().user(user.getUserId());
        // These fields feed the sign and place text that userPageFromTheFeed checks on the page.
        stored.profile.put("userSign", nickname + "的签名");
        stored.city = "杭州";
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> photo = new LinkedHashMap<>();
            photo.put("id", nickname + i);
            // Each album photo gets an id made from the nickname and index, and a URL under the
            // test server's files path.
            photo.put("url", FindMeServer.start() + "files/album-" + i);
            stored.album.add(photo);
        }
        Map<String, RequestBody> dynamic = new LinkedHashMap<>();
        dynamic.put("userId", new TextRequestBody(user.getUserId()));
        dynamic.put("content", new TextRequestBody(nickname + "的动态"));
        // The dynamic is posted through the app's own API. blockingFirst waits for the server's
        // reply, so the post is stored before anyone logs in.
        DataProvider.getService(DynamicApi.class).publishPictureDynamic(dynamic).blockingFirst();
        return user;
    }

    /** A user with a passed video check and half a profile: the like button needs both. */
    private static String phoneOfNew(String nickname) {
        String phone = TestApp.newPhone();
        TestApp.newUser(phone, "secret1", nickname, true);
        ServerData.User stored = FindMeServer.data().userByPhone(phone);
        stored.videoAuth = 2;
        stored.profile.put("userSign", "你好");
        stored.profile.put("education", "本科");
        return phone;
    }

    private static String idOf(String phone) {
        return FindMeServer.data().userByPhone(phone).userId;
    }

    /**
     * The class declares its own openUserPage, which hides the statically imported one. That is
     * why calls to the single-argument version are written as ContentSteps.openUserPage.
     */
    private static UserActivity openUserPage(MainActivity main, String userId) {
        UserActivity.start(main, userId);
        return ContentSteps.openUserPage(main);
    }

    /** From a liked user's dynamic in the feed to their page: photos, information, dynamics; the album viewer. */
    @Test
    public void userPageFromTheFeed() {
        UserInfo her = other("小红");
        String phone = phoneOfNew("我");
        DataProvider.getService(ConcernApi.class).addConcern(idOf(phone), her.getUserId()).blockingFirst();
        MainActivity main = mainScreenOf(phone);
        // The feed loads after the main screen opens, so the test waits for her dynamic to appear.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("小红的动态"));
        View item = withText(main.getWindow().getDecorView(), "小红的动态");
        // This climbs from the matched text to the row that is a direct child of the list, so the
        // avatar is taken from that same row.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        TestApp.click(item.findViewById(R.id.avatar_view));
        UserActivity page = ContentSteps.openUserPage(main);

        assertEquals("小红", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
        assertEquals("小红的签名", ((TextView) page.findViewById(R.id.user_sign)).getText().toString());
        assertEquals("杭州", ((TextView) page.findViewById(R.id.place)).getText().toString());
        String all = texts(page.getWindow().getDecorView());
        // The count string is formatted with 1 for her single dynamic.
        assertTrue(all, all.contains(page.getString(R.string.dymanic_num, 1)));
        // The page's dynamics tab loads after the profile, so its text is awaited separately.
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("小红的动态"));
        // I like her: the confession button shows instead of the like button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_info_bottom).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.user_love).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.user_msg).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_confession).getVisibility());
        TestApp.click(page.findViewById(R.id.user_confession));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProfessDialog);
        ShadowDialog.getLatestDialog().dismiss();

        DBanner banner = page.findViewById(R.id.user_banner);
        // The banner's second child is taken as its ViewPager, and its adapter holds one page for
        // each album photo.
        ViewPager album = (ViewPager) banner.getChildAt(1);
        assertEquals(2, album.getAdapter().getCount());
        // The banner is laid out at 480x480 so the pager creates page views that can be tapped.
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 480, 480);
        TestApp.click(album.getChildAt(0));
        PhotoActivity photos = open(page, PhotoActivity.class);
        ViewPager shown = (ViewPager) ((ViewGroup) photos.findViewById(R.id.user_banner)).getChildAt(1);
        assertEquals(2, shown.getAdapter().getCount());
        TestApp.click(shown.getChildAt(0));
        // Tapping a photo in the full viewer closes it.
        assertTrue(photos.isFinishing());
    }

    /** The like button on the page of someone who likes me makes a pair; then chat opens from there. */
    @Test
    public void likeFromTheUserPageMakesAPair() {
        UserInfo her = other("小兰");
        String phone = phoneOfNew("我");
        // Here she likes me, the reverse of the first test, so the like button shows and the
        // message button stays hidden.
        DataProvider.getService(ConcernApi.class).addConcern(her.getUserId(), idOf(phone)).blockingFirst();
        MainActivity main = mainScreenOf(phone);
        UserActivity page = openUserPage(main, her.getUserId());
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_love).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.user_msg).getVisibility());
        TestApp.click(page.findViewById(R.id.user_love));
        // The pair appears under my id in the server's pairs map. getOrDefault covers the time
        // before any pair exists.
        waitFor(() -> FindMeServer.data().pairs.getOrDefault(idOf(phone), java.util.Collections.emptySet()).contains(her.getUserId()));
        waitFor(() -> page.findViewById(R.id.user_msg).getVisibility() == View.VISIBLE);
        TestApp.click(page.findViewById(R.id.user_msg));
        // Only that some screen was started is checked, not which one.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertNotNull(chat);
    }

    /** More info: the pair from the server, a report with a reason and the service's answer, cancelling the pair. */
    @Test
    public void moreInfoReportAndCancelPair() {
        UserInfo her = other("小青");
        String phone = phoneOfNew("我");
        String me = idOf(phone);
        // Likes in both directions make us a pair before the login.
        DataProvider.getService(ConcernApi.class).addConcern(her.getUserId(), me).blockingFirst();
        DataProvider.getService(ConcernApi.class).addConcern(me, her.getUserId()).blockingFirst();
        MainActivity main = mainScreenOf(phone);
        UserActivity page = openUserPage(main, her.getUserId());
        TestApp.click(page.findViewById(R.id.icon_more));
        MoreInfoActivity more = open(page, MoreInfoActivity.class);
        // The pair view shows once the more-info screen has loaded the pair from the server.
        waitFor(() -> more.findViewById(R.id.match_view).getVisibility() == View.VISIBLE);

        TestApp.click(more.findViewById(R.id.tip_off_layout));
        // The second reason is chosen, and its label must match the reason the server stores.
        TextView reason = ShadowDialog.getLatestDialog().findViewById(R.id.id_tip_offs_2);
        TestApp.click(reason);
        // The answer dialog opens only after the server has stored the report.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OneButtonDialog);
        // The newest report is the last one in the server's list.
        Map<String, Object> report = FindMeServer.data().tipOffs.get(FindMeServer.data().tipOffs.size() - 1);
        assertEquals(me, report.get("userId"));
        assertEquals(her.getUserId(), report.get("targetId"));
        assertEquals(reason.getText().toString(), report.get("reason"));
        OneButtonDialog answer = (OneButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals(more.getString(R.string.info_card_tip_off_success_1),
                ((TextView) answer.findViewById(R.id.one_button_title)).getText().toString());
        assertTrue(((TextView) answer.findViewById(R.id.one_button_content)).getText().toString()
                .contains(more.getString(R.string.special_kefu_prefix)));
        TestApp.click(answer.findViewById(R.id.one_button_btn));
        assertFalse(answer.isShowing());

        TestApp.click(more.findViewById(R.id.match_view));
        // cancel_match_1 in the dialog confirms the cancellation. The pair view then hides once
        // the server has removed the pair.
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_match_1));
        waitFor(() -> more.findViewById(R.id.match_view).getVisibility() == View.GONE);
        // My pair set still exists after the cancel, but it no longer holds her id.
        assertFalse(FindMeServer.data().pairs.get(me).contains(her.getUserId()));

        // Not paired any more: a new visit shows no cancel entry.
        MoreInfoActivity again = org.robolectric.Robolectric.buildActivity(MoreInfoActivity.class,
                new Intent(page, MoreInfoActivity.class).putExtra("user_info", her.getUserId())).setup().get();
        // The second more-info screen is built directly with her id in the user_info extra. It
        // should show no pair view once its data loads.
        waitFor(() -> again.findViewById(R.id.match_view).getVisibility() == View.GONE);
    }
}
