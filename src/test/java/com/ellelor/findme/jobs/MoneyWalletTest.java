/*
 * Robolectric tests of the wallet screen and the income picker in profile settings. Each wallet
 * test credits the new user on the server, opens the wallet from the mine screen, and taps
 * recharge rows, which open PaySelectDialog with a channel to pick. Without a test result set,
 * Alipay ends as a cancel and WeChat as a failure, as the first test checks. Setting
 * AliPayHelper.setTestResult or WechatPayClient.setTestResult makes the payment succeed. Orders
 * and balances are read back from FindMeServer.data(). The exchange tab and the income dialog are
 * checked through server fields and the profile map.
 */
package com.ellelor.findme.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.UserExchangeActivity;
import com.ellelor.findme.ui.activity.UserInfoSettingActivity;
import com.ellelor.findme.ui.activity.WalletActivity;
import com.ellelor.findme.ui.activity.WebViewActivity;
import com.ellelor.findme.ui.dialog.PaySelectDialog;
import com.ellelor.social.pay.alipay.AliPayHelper;
import com.ellelor.social.pay.wechat.WechatPayClient;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The wallet: balance, recharge through Alipay or WeChat, exchange; and the income picker. */
@RunWith(RobolectricTestRunner.class)
public class MoneyWalletTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @After
    public void logOut() {
        MoneySupport.logOut();
    }

    private static WalletActivity openWallet(ServerData.User me, double balance) {
        // credit adds to the server balance before the screen exists, so the wallet's first load
        // already shows it.
        FindMeServer.data().credit(me.userId, balance);
        return MoneySupport.openFromMine(R.string.mine_money, WalletActivity.class);
    }

    /** Taps the recharge row and then the pay channel in the dialog that opens. */
    private static void pay(WalletActivity wallet, int row, int channel) {
        ListView list = wallet.findViewById(R.id.list_view);
        // The row index is passed as child index, position and id alike, so the row must be among
        // the list's laid-out children.
        list.performItemClick(list.getChildAt(row), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing PaySelectDialog may be tapped. Any other latest dialog fails here before
        // a channel is chosen.
        assertTrue(dialog instanceof PaySelectDialog && dialog.isShowing());
        TestApp.click(dialog.findViewById(channel));
        MoneySupport.settle();
        // Whatever the payment outcome, the dialog must be closed once the looper has settled.
        assertFalse(dialog.isShowing());
    }

    private static String balance(Activity wallet) {
        return ((TextView) wallet.findViewById(R.id.my_money)).getText().toString();
    }

    private static Map<String, Object> lastOrder() {
        return FindMeServer.data().orders.get(FindMeServer.data().orders.size() - 1);
    }

    @Test
    public void rechargeThroughEitherChannelStaysUnpaidOnThisHost() {
        ServerData.User me = MoneySupport.logInNewUser("钱包");
        WalletActivity wallet = openWallet(me, 12);

        // A balance of 12.0 is shown as "12", with no decimals.
        assertEquals("12", balance(wallet));
        ListView list = wallet.findViewById(R.id.list_view);
        assertEquals(3, list.getCount());
        // Three recharge rows; the second, index 1, shows ￥30.0.
        assertEquals("￥30.0", ((TextView) list.getChildAt(1).findViewById(R.id.recharge_money_tv)).getText().toString());

        pay(wallet, 0, R.id.ali_pay);
        assertEquals(me.userId, lastOrder().get("userId"));
        assertEquals("alipay", lastOrder().get("channel"));
        assertEquals(false, lastOrder().get("paid"));
        assertEquals(wallet.getString(R.string.pay_cancel), MoneySupport.lastToast());

        pay(wallet, 1, R.id.weixin_pay);
        assertEquals("wechat", lastOrder().get("channel"));
        // Row 1 becomes order item 2.
        assertEquals(2, lastOrder().get("itemId"));
        assertEquals(wallet.getString(R.string.pay_fail), MoneySupport.lastToast());
        assertEquals(12.0, me.balance, 0);
        // Neither failed payment moved money, on the server or on screen.
        assertEquals("12", balance(wallet));

        // Cancel closes the dialog and the rows take taps again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        int orders = FindMeServer.data().orders.size();
        pay(wallet, 2, R.id.ali_pay);
        // After a cancel, one more payment adds exactly one order, so the list still takes taps.
        assertEquals(orders + 1, FindMeServer.data().orders.size());
    }

    @Test
    public void aPaidOrderShowsTheBalanceTheServerNowHolds() {
        ServerData.User me = MoneySupport.logInNewUser("付款");
        WalletActivity wallet = openWallet(me, 12);

        // The payment service tells the server before the app hears back from Alipay.
        AliPayHelper.setTestResult("9000");
        // Crediting 6 before paying stands in for the payment service. After success the wallet
        // reloads and shows 12 + 6 = 18.
        FindMeServer.data().credit(me.userId, 6);
        pay(wallet, 0, R.id.ali_pay);
        assertEquals(wallet.getString(R.string.pay_success), MoneySupport.lastToast());
        assertEquals("18", balance(wallet));

        WechatPayClient.setTestResult(0);
        // WeChat result 0 counts as success here. With 30 credited first, the balance reads 18 +
        // 30 = 48.
        FindMeServer.data().credit(me.userId, 30);
        pay(wallet, 1, R.id.weixin_pay);
        assertEquals(wallet.getString(R.string.pay_success), MoneySupport.lastToast());
        assertEquals("48", balance(wallet));
    }

    @Test
    public void exchangeShellsForCoinsAndOpenTheGiftExchangePage() {
        ServerData.User me = MoneySupport.logInNewUser("兑换");
        me.shell = 150;
        me.presentNum = 3;
        WalletActivity wallet = openWallet(me, 0);

        View tab = wallet.findViewById(R.id.tabs_layout);
        // The exchange tab is found by its label text within the tab layout, then tapped.
        TestApp.click(MoneySupport.findText(tab, wallet.getString(R.string.tab_exchange)));
        MoneySupport.settle();
        assertEquals("150", ((TextView) wallet.findViewById(R.id.shell_tv)).getText().toString());
        assertEquals(wallet.getString(R.string.piece_count, 3), ((TextView) wallet.findViewById(R.id.present_num)).getText().toString());

        TestApp.click(wallet.findViewById(R.id.exchange_u));
        UserExchangeActivity exchange = MoneySupport.start(wallet, UserExchangeActivity.class);
        ListView roles = exchange.findViewById(R.id.exchange_list);
        assertEquals(2, roles.getCount());
        roles.performItemClick(roles.getChildAt(0), 0, 0);
        MoneySupport.settle();
        assertEquals(exchange.getString(R.string.exchange_success), MoneySupport.lastToast());
        assertEquals(50, me.shell);
        // The first rule turns 100 shells into 10 of balance: 150 to 50 shells, and 0 to 10.
        assertEquals(10.0, me.balance, 0);

        // Not enough shells for the second rule: the server refuses.
        roles.performItemClick(roles.getChildAt(1), 1, 1);
        MoneySupport.settle();
        assertEquals(exchange.getString(R.string.exchange_fail), MoneySupport.lastToast());
        // The second rule needs more than the 50 shells left, so the count stays 50.
        assertEquals(50, me.shell);

        TestApp.click(wallet.findViewById(R.id.exchange_gift));
        Intent web = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The gift exchange opens a WebViewActivity, passing its page through the "webview_url"
        // extra.
        assertEquals("https://web.app.example/h5/#!/Exchange/", web.getStringExtra("webview_url"));
    }

    @Test
    public void theIncomeDialogSavesTheChosenRange() {
        ServerData.User me = MoneySupport.logInNewUser("收入");
        UserInfoSettingActivity settings = MoneySupport.openFromMine(R.string.edit_user_info, UserInfoSettingActivity.class);

        TestApp.click(settings.findViewById(R.id.info_income));
        MoneySupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.recycler_view);
        // The picker offers five income ranges.
        assertEquals(5, grid.getAdapter().getItemCount());
        // Confirming with nothing chosen only closes the dialog.
        TestApp.click(dialog.findViewById(R.id.confirm));
        assertFalse(dialog.isShowing());
        // No range was saved to the profile.
        assertNull(me.profile.get("annualIncome"));

        TestApp.click(settings.findViewById(R.id.info_income));
        MoneySupport.settle();
        dialog = ShadowDialog.getLatestDialog();
        grid = dialog.findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        // The dialog's grid has no children until it is measured and laid out. A 1000 by 1000
        // layout creates the rows that getChildAt reads.
        grid.layout(0, 0, 1000, 1000);
        TestApp.click(grid.getChildAt(2));
        TestApp.click(dialog.findViewById(R.id.confirm));
        MoneySupport.settle();
        assertEquals("10-20万", me.profile.get("annualIncome"));
        // The third range is stored under two keys, its label "10-20万" and its id "403". The
        // settings row shows the label in the income format.
        assertEquals("403", me.profile.get("annualIncomeId"));
        assertTrue(MoneySupport.hasText(settings.findViewById(R.id.info_income), settings.getString(R.string.setting_income_format, "10-20万")));

        // Opened again, the saved range is the one chosen.
        TestApp.click(settings.findViewById(R.id.info_income));
        MoneySupport.settle();
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        MoneySupport.settle();
        // Confirming straight away leaves the saved id at "403".
        assertEquals("403", me.profile.get("annualIncomeId"));
    }
}
