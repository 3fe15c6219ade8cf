/*
 * Robolectric tests of the VIP center: the tier tabs and their privilege lists, buying through
 * BuyVipDialog, exchanging invited friends in VipPrivilegeDialog, and sharing the invite card.
 * Native graphics mode is on so that the shared card bitmap holds real pixels for the colour check
 * at the end. Payment outcomes come from AliPayHelper.setTestResult, and membership changes come
 * from FindMeServer.data(). The tests then read orders, user fields, toasts and views. A recording
 * ShareManager is swapped into the library's static instance by reflection, and logOut swaps it
 * out again before closing the screens.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.VipActivity;
import com.ellelor.findme.ui.dialog.BuyVipDialog;
import com.ellelor.findme.ui.dialog.VipPrivilegeDialog;
import com.ellelor.social.ShareManager;
import com.ellelor.social.pay.alipay.AliPayHelper;
import com.ellelor.social.SharePlatform;
import com.ellelor.social.callback.ShareCallback;
import com.ellelor.social.content.ImageShareContent;
import com.ellelor.social.content.ShareContent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The VIP center: tiers and privileges, buying, the invite exchange and sharing the invite card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyVipTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class; each test adds its own user to the running server.
        TestApp.startServer();
    }

    @After
    public void logOut() throws Exception {
        // Sets the static instance back to null before the screens close, so the recording manager
        // one test installs does not reach later tests.
        useShareManager(null);
        MoneySupport.logOut();
    }

    /** What the share stand-in was handed: it keeps nothing when no callback is given. */
    static class SharesSeen extends ShareManager {
        /**
         * Filled in parallel, one entry per share call, so index i of platforms and of contents
         * describe the same call.
         */
        final List<SharePlatform> platforms = new ArrayList<>();
        final List<ShareContent> contents = new ArrayList<>();

        @Override
        public void share(Activity activity, SharePlatform platform, ShareContent content, ShareCallback callback) {
            platforms.add(platform);
            contents.add(content);
            // The real share still runs with the caller's callback. The recording only adds to it.
            super.share(activity, platform, content, callback);
        }
    }

    private static void useShareManager(ShareManager manager) throws Exception {
        // Writes the private static field "instance" of ShareManager; the null target works
        // because the field is static. If that field is renamed, getDeclaredField throws
        // NoSuchFieldException and the test fails.
        Field instance = ShareManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, manager);
    }

    private static String text(Object in, int id) {
        // Takes either an Activity or a Dialog. Any other object fails the cast to Dialog.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static ListView privileges(Fragment tier) {
        // Needs the tier fragment's view to exist already; getView is null before it is created.
        return tier.getView().findViewById(android.R.id.list);
    }

    private static Map<String, Object> lastOrder() {
        // Orders are appended as the server records them, so the last element is the newest. With
        // no order yet this throws IndexOutOfBoundsException.
        return FindMeServer.data().orders.get(FindMeServer.data().orders.size() - 1);
    }

    @Test
    public void tiersAndPrivilegesFromTheServerAndBuyingStaysUnpaid() {
        ServerData.User me = MoneySupport.logInNewUser("会员");
        VipActivity vip = MoneySupport.openFromMine(R.string.mine_vip, VipActivity.class);

        ViewPager pager = vip.findViewById(R.id.viewpager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals(vip.getString(R.string.gold_vip), tabs.getPageTitle(1));
        // A user who is no member starts on the gold tab; each tier lists its own privileges.
        assertEquals(1, pager.getCurrentItem());
        Fragment gold = tabs.getItem(1);
        assertTrue(MoneySupport.listShows(privileges(gold), "专属标识"));
        // The gold tier lists 专属标识 but not 优先推荐. Index 2 does list 优先推荐, so each list follows its
        // own tier.
        assertFalse(MoneySupport.listShows(privileges(gold), "优先推荐"));
        assertTrue(MoneySupport.listShows(privileges(tabs.getItem(2)), "优先推荐"));
        assertEquals(vip.getString(R.string.buy_vip), text(vip, R.id.charge_tv));
        // A non-member sees the buy label and no VIP icon.
        assertEquals(View.GONE, vip.findViewById(R.id.vip_icon_iv).getVisibility());

        TestApp.click(vip.findViewById(R.id.charge_tv));
        MoneySupport.settle();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof BuyVipDialog);
        assertEquals("68.0元/月", text(buy, R.id.vip_gold_price));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.vip_select_2).getVisibility());

        TestApp.click(buy.findViewById(R.id.alipay_iv));
        MoneySupport.settle();
        // With no Alipay test result set, the default choice becomes order item 5, left unpaid,
        // and the app reports a cancel.
        assertEquals(5, lastOrder().get("itemId"));
        assertEquals(false, lastOrder().get("paid"));
        assertEquals(vip.getString(R.string.pay_cancel), MoneySupport.lastToast());
        TestApp.click(buy.findViewById(R.id.normal_vip_layout));
        TestApp.click(buy.findViewById(R.id.weixin_iv));
        MoneySupport.settle();
        // After choosing the normal tier the order is item 4. WeChat with no test result set
        // reports failure.
        assertEquals(4, lastOrder().get("itemId"));
        assertEquals("wechat", lastOrder().get("channel"));
        assertEquals(vip.getString(R.string.pay_fail), MoneySupport.lastToast());
        assertTrue(buy.isShowing());
        // A failed payment keeps the dialog open and leaves the user at vipType 0.
        assertEquals(0, me.vipType);

        // Paid: the billing side makes the user a diamond member, and the screen follows the profile.
        TestApp.click(buy.findViewById(R.id.diamond_vip_layout));
        AliPayHelper.setTestResult("9000");
        // Set before the tap so that the profile the app loads after the reported payment already
        // shows tier 3.
        FindMeServer.data().setVip(me.userId, 3);
        TestApp.click(buy.findViewById(R.id.alipay_iv));
        MoneySupport.settle();
        // The diamond choice is item 6. Success closes the dialog, switches the button to the
        // diamond label and shows the icon.
        assertEquals(6, lastOrder().get("itemId"));
        assertEquals(vip.getString(R.string.pay_success), MoneySupport.lastToast());
        assertFalse(buy.isShowing());
        assertEquals(vip.getString(R.string.buy_diamond_vip), text(vip, R.id.charge_tv));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_icon_iv).getVisibility());
    }

    @Test
    public void invitedFriendsAreExchangedForVipAndTheInviteCardIsShared() throws Exception {
        ServerData.User me = MoneySupport.logInNewUser("邀请");
        me.vipVouchers = 2;
        // Two unused and two already used vouchers. The dialog shows the first as the invite count
        // and the second in the history line.
        me.vipVouchersUsed = 2;
        VipActivity vip = MoneySupport.openFromMine(R.string.mine_vip, VipActivity.class);

        TestApp.click(vip.findViewById(R.id.invite_tv));
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite instanceof VipPrivilegeDialog);
        assertEquals("2", text(invite, R.id.invite_num));
        assertEquals(vip.getString(R.string.invite_history_person, 2), text(invite, R.id.invite_history_num));
        // Each tier's cost in invited friends comes from the server: gold takes both.
        assertEquals(vip.getString(R.string.vip_effective_friend, 2), text(invite, R.id.vip_gold_effective_num));

        TestApp.click(invite.findViewById(R.id.gold_vip_layout));
        TestApp.click(invite.findViewById(R.id.convert_tv));
        MoneySupport.settle();
        // Exchanging for gold spends both vouchers: vipType becomes 2, vouchers 2 to 0, and the
        // used count 2 to 4.
        assertEquals(2, me.vipType);
        assertEquals(0, me.vipVouchers);
        assertEquals("0", text(invite, R.id.invite_num));
        assertEquals(vip.getString(R.string.exchange_success), MoneySupport.lastToast());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_icon_iv).getVisibility());

        // No friends left: the dialog says so and asks the server nothing.
        TestApp.click(invite.findViewById(R.id.convert_tv));
        MoneySupport.settle();
        assertEquals(vip.getString(R.string.friend_not_enough), MoneySupport.lastToast());
        // Still 4, so only the first exchange spent vouchers and the refused one changed nothing.
        assertEquals(4, me.vipVouchersUsed);

        SharesSeen shares = new SharesSeen();
        useShareManager(shares);
        TestApp.click(invite.findViewById(R.id.invite_tv));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.share_layout).getVisibility());
        // The dialog's invite button swaps the convert button for the share layout.
        assertEquals(View.GONE, invite.findViewById(R.id.convert_tv).getVisibility());
        TestApp.click(invite.findViewById(R.id.share_friend_cricle));
        // The share happens after some work off the main thread, so the test waits until the
        // recorder holds a call, then demands exactly one, to WeChat moments, with image content.
        MoneySupport.waitFor(() -> !shares.platforms.isEmpty());
        assertEquals(1, shares.platforms.size());
        assertEquals(SharePlatform.WEIXIN_CIRCLE, shares.platforms.get(0));
        assertTrue(shares.contents.get(0) instanceof ImageShareContent);
        // The card is drawn on the server's invite background (#F5C242, loaded with 16 bits a pixel).
        Field card = ImageShareContent.class.getDeclaredField("bitmap");
        card.setAccessible(true);
        int corner = ((android.graphics.Bitmap) card.get(shares.contents.get(0))).getPixel(0, 0);
        // A 16-bit pixel keeps five or six bits per channel, so the corner is compared within a
        // summed difference under 12 rather than exactly. Dropping red's three low bits turns 0xF5
        // into 0xF0, 5 off.
        assertTrue(Integer.toHexString(corner), Math.abs(Color.red(corner) - 0xF5) + Math.abs(Color.green(corner) - 0xC2)
                + Math.abs(Color.blue(corner) - 0x42) < 12);
    }
}
