/*
 * Bottom sheet that lets the user pick one of three VIP tiers and pay for it with WeChat Pay or
 * Alipay. The current tier lives in chosenSubscriptionId, 1 to 3; tapping a tier card changes it,
 * redraws the tab highlights and swaps the banner to that tier's privilege images from
 * VipPrivilegeCache. A pay tap maps the tier to an entry of the cached plan list, asks BillingApi
 * for a WeChat prepay order or a signed Alipay string, and hands the result to the matching
 * payment client. On success the current user cache is refetched, a VipChangeEvent is posted on
 * RxBus and the dialog closes.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.event.VipChangeEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.AliPaySign;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.VipPrivilegeInfo;
import com.ellelor.findme.model.WechatPay;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.BillingApi;
import com.ellelor.findme.repo.cache.CurrentUserCache;
import com.ellelor.findme.repo.cache.VipPrivilegeCache;
import com.ellelor.findme.ui.widget.GlideImageLoader;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.ellelor.social.pay.alipay.AliPayHelper;
import com.ellelor.social.pay.wechat.WechatPayClient;
import com.ellelor.social.util.DeviceUtil;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP弹窗主界面
 */

public class BuyVipDialog extends Dialog {
    private View selectView1;
    private View unselectView1;
    private View selectView2;
    private View unselectView2;
    private View selectView3;
    private View unselectView3;
    private TextView tvSelect1;
    private TextView tvSelect2;
    private TextView tvSelect3;
    private Banner banner;
    /**
     * Reused across refreshes: getBannerUrls clears and refills this same list, and returns it
     * unchanged when it finds no new banners, so the banner keeps its last images.
     */
    private ArrayList<String> currentBannerList;
    /**
     * Selected tier, 1, 2 or 3; payByType uses it minus one as an index into vipList, and
     * getBannerUrls matches it against each entry's vip type.
     */
    private int chosenSubscriptionId;
    /**
     * Plan list from VipPrivilegeCache; stays null until the cache has data, and while it is null
     * the pay buttons do nothing.
     */
    private List<VipPrivilegeInfo> vipList;
    private Context context;

    /**
     * themeResId is not used as a style: the dialog always uses RechargeDialogStyle, and initView
     * reads themeResId as the tier to select first.
     */
    public BuyVipDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.RechargeDialogStyle);
        currentBannerList = new ArrayList<>();
        chosenSubscriptionId = 1;
        this.context = context;

        initView(context, themeResId);
    }

    /**
     * If the cache is empty, fetches it asynchronously and fills vipList when it arrives;
     * otherwise initView has already set vipList and only the banner needs loading. Price labels
     * are written only in initView, so after a late fetch they keep their layout text.
     */
    private void loadVipList() {
        if (VipPrivilegeCache.getInstance().getVipPrivileges() == null) {
            VipPrivilegeCache.getInstance().fetchVipPrivileges(new VipPrivilegeCache.VipCallback() {
                @Override
                public void onResult(List<VipPrivilegeInfo> vipList) {
                    handleLoadSuccess(vipList);
                }
            });
        } else {
            refreshBanner();
        }
    }

    /**
     * The field is set first so that both updateTabs and refreshBanner read the new tier.
     */
    private void setVipType(int vipType) {
        this.chosenSubscriptionId = vipType;
        updateTabs();
        refreshBanner();
    }

    private static void logAliPayError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    private void handleLoadSuccess(List<VipPrivilegeInfo> vipList) {
        this.vipList = vipList;
        refreshBanner();
    }

    /**
     * Requests a WeChat prepay order for plan vipId; the result goes to onWechatPayLoaded, and
     * errors are only logged through logWechatError, so the user sees no message.
     */
    @SuppressLint("CheckResult")
    private void requestWechatPay(int vipId) {
        DataProvider.getService(BillingApi.class)
                .wechatPrepay(LoginSession.getCurrentUser().getUserId(), vipId, 1, DeviceUtil.getDeviceInfo())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(this::onWechatPayLoaded, BuyVipDialog::logWechatError);
    }

    /**
     * Shared success path for both payment clients: shows a toast, refetches the current user
     * cache and posts the purchased tier on RxBus. Both callers dismiss the dialog right after
     * this.
     */
    private void onPaySuccess() {
        ToastUtils.showMessage(getContext(), getContext().getString(R.string.pay_success));
        CurrentUserCache.getInstance().fetch();
        RxBus.get().post(new VipChangeEvent(chosenSubscriptionId));
    }

    /**
     * Maps themeResId to the starting tier: 1 gives 1, 3 gives 3, and any other value, such as 2
     * or 0, gives 2.
     */
    private void initView(Context context, int themeResId) {
        if (themeResId == 1) {
            chosenSubscriptionId = 1;
        } else if (themeResId == 3) {
            chosenSubscriptionId = 3;
        } else {
            chosenSubscriptionId = 2;
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_buy_vip, null);
        setContentView(dialogView);

        selectView1 = dialogView.findViewById(R.id.vip_select_1);
        unselectView1 = dialogView.findViewById(R.id.vip_unselect_1);
        selectView2 = dialogView.findViewById(R.id.vip_select_2);
        unselectView2 = dialogView.findViewById(R.id.vip_unselect_2);
        selectView3 = dialogView.findViewById(R.id.vip_select_3);
        unselectView3 = dialogView.findViewById(R.id.vip_unselect_3);

        tvSelect1 = (TextView) dialogView.findViewById(R.id.vip_tv_select_1);
        tvSelect2 = (TextView) dialogView.findViewById(R.id.vip_tv_select_2);
        tvSelect3 = (TextView) dialogView.findViewById(R.id.vip_tv_select_3);

        TextView tvMonthPrice = (TextView) dialogView.findViewById(R.id.vip_normal_price);
        TextView tvQuarterPrice = (TextView) dialogView.findViewById(R.id.vip_gold_price);
        TextView tvYearPrice = (TextView) dialogView.findViewById(R.id.vip_diamond_price);

        dialogView.findViewById(R.id.cancel_view).setOnClickListener(this::onCancelClick);
        dialogView.findViewById(R.id.normal_vip_layout).setOnClickListener(this::onNormalClick);
        dialogView.findViewById(R.id.gold_vip_layout).setOnClickListener(this::onGoldClick);
        dialogView.findViewById(R.id.diamond_vip_layout).setOnClickListener(this::onDiamondClick);
        dialogView.findViewById(R.id.weixin_iv).setOnClickListener(this::onWechatClick);
        dialogView.findViewById(R.id.alipay_iv).setOnClickListener(this::onAliPayClick);
        // Prices are shown only when at least three plans are cached; the labels take entries 0, 1
        // and 2 in list order, so the cache order must match tiers 1 to 3.
        vipList = VipPrivilegeCache.getInstance().getVipPrivileges();
        if (vipList != null && vipList.size() >= 3) {
            tvMonthPrice.setText(String.valueOf(vipList.get(0).getTitle()));
            tvQuarterPrice.setText(String.valueOf(vipList.get(1).getTitle()));
            tvYearPrice.setText(String.valueOf(vipList.get(2).getTitle()));
        }

        // Needs the select views found above and chosenSubscriptionId already set from themeResId.
        updateTabs();
        banner = (Banner) dialogView.findViewById(R.id.banner);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.width = ScreenUtil.screenWidth;
        // Keeps a fixed aspect ratio: on a 1080-pixel-wide screen the height is (int) (1080 *
        // 0.67) = 723.
        layoutParams.height = (int) (layoutParams.width * 0.67);
        banner.a(1).a(new GlideImageLoader());
        banner.a(true);
        setCanceledOnTouchOutside(true);
        // Full-width sheet anchored to the bottom, with its height fitting the content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams2 = window.getAttributes();
        layoutParams2.width = ScreenUtil.screenWidth;
        layoutParams2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams2);
        // Runs last because refreshBanner uses the banner set up above.
        loadVipList();
    }

    private void onNormalClick(View view) {
        setVipType(1);
    }

    private void onWechatClick(View view) {
        payByType(view.getId());
    }

    private void onAliPayClick(View view) {
        payByType(view.getId());
    }

    /**
     * Casts whatever the Optional holds to WechatPay, so the prepay response must carry a
     * WechatPay object.
     */
    private void onWechatPayLoaded(Optional optional) {
        WechatPay wechatPay = (WechatPay) optional.get();
        payWithWechat(wechatPay);
    }

    private void onDiamondClick(View view) {
        setVipType(3);
    }

    /**
     * The app id is registered with the WeChat client before each pay call. On fail or cancel only
     * a toast is shown and the dialog stays open, so the user can pick another tier or method and
     * retry.
     */
    private void payWithWechat(WechatPay wechatPay) {
        WechatPayClient.register(context, wechatPay.getAppId());
        WechatPayClient.getInstance().pay(wechatPay.getAppId(),
                wechatPay.getPartnerId(),
                wechatPay.getPrepayId(),
                wechatPay.getPackageValue(),
                wechatPay.getNonceStr(),
                wechatPay.getTimeStamp(),
                wechatPay.getSign(),
                new WechatPayClient.WechatPayCallback() {
                    @Override
                    public void onSuccess() {
                        onPaySuccess();
                        dismiss();
                    }

                    @Override
                    public void onFail(int errorCode) {
                        ToastUtils.showMessage(getContext(), getContext().getString(R.string.pay_fail));
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showMessage(getContext(), getContext().getString(R.string.pay_cancel));
                    }
                });
    }

    /**
     * Tier to plan: tier 1 pays for vipList.get(0), tier 3 for vipList.get(2). Any view id other
     * than the Alipay button, which here means the WeChat button, takes the WeChat path.
     */
    private void payByType(int viewId) {
        if (vipList == null) {
            return;
        }

        if (viewId == R.id.alipay_iv) {
            requestAliPay(vipList.get(chosenSubscriptionId - 1).getId());
        } else {
            requestWechatPay(vipList.get(chosenSubscriptionId - 1).getId());
        }
    }

    /**
     * Same flow as requestWechatPay but against the Alipay sign endpoint; here the constant 1
     * comes before vipId in the arguments. The signed string goes to startAliPay and errors are
     * only logged.
     */
    @SuppressLint("CheckResult")
    private void requestAliPay(int vipId) {
        DataProvider.getService(BillingApi.class)
                .aliPaySign(LoginSession.getCurrentUser().getUserId(), 1, vipId)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::startAliPay, BuyVipDialog::logAliPayError);
    }

    private void startAliPay(AliPaySign aliPaySign) {
        payWithAliPay(aliPaySign.getAliPaySign());
    }

    /**
     * Builds the Alipay helper with the signed order string and starts payment at once; success,
     * failure and cancel behave as in payWithWechat, and a processing status shows nothing.
     */
    private void payWithAliPay(String sign) {
        new AliPayHelper(context, sign, new AliPayHelper.AliPayCallback() {
            @Override
            public void onSuccess() {
                onPaySuccess();
                dismiss();
            }

            @Override
            public void onFail(int errorCode) {
                ToastUtils.showMessage(getContext(), getContext().getString(R.string.pay_fail));
            }

            @Override
            public void onProcessing() {

            }

            @Override
            public void onCancel() {
                ToastUtils.showMessage(getContext(), getContext().getString(R.string.pay_cancel));
            }
        }).pay();
    }

    private static void logWechatError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    private void onGoldClick(View view) {
        setVipType(2);
    }

    /**
     * Passes the current tier's banner URLs to the banner widget.
     */
    private void refreshBanner() {
        banner.a(getBannerUrls()).a();
    }

    /**
     * Scans the cached privileges for the first entry whose vip type equals the selected tier and
     * copies each of its privilege banners into currentBannerList. Example: with tier 2 and an
     * entry of type 2 holding three privileges, the list becomes those three banners. If the cache
     * is empty, no entry matches, or the matching entry has no privileges, the previous contents
     * are returned unchanged. Reads the cache directly, not vipList.
     */
    private List<String> getBannerUrls() {
        List<VipPrivilegeInfo> vipPrivileges = VipPrivilegeCache.getInstance().getVipPrivileges();

        if (vipPrivileges == null || vipPrivileges.size() <= 0) {
            return currentBannerList;
        }

        int index = 0;

        while (index < vipPrivileges.size()) {
            if (vipPrivileges.get(index).getVipType() == chosenSubscriptionId) {
                List<VipPrivilegeInfo.VipList> vipPrivilegesList = vipPrivileges.get(index).getVipPrivileges();

                if (vipPrivilegesList != null && vipPrivilegesList.size() > 0) {
                    currentBannerList.clear();

                    for (int i = 0; i < vipPrivilegesList.size(); i++) {
                        currentBannerList.add(vipPrivilegesList.get(i).getBanner());
                    }
                }

                break;
            }

            index++;
        }

        return currentBannerList;
    }

    /**
     * Shows the selected card and label only for the current tier and the unselected card for the
     * other two; for a value outside 1 to 3, all three show as unselected.
     */
    private void updateTabs() {
        selectView1.setVisibility(chosenSubscriptionId == 1 ? View.VISIBLE : View.GONE);
        unselectView1.setVisibility(chosenSubscriptionId == 1 ? View.GONE : View.VISIBLE);
        selectView2.setVisibility(chosenSubscriptionId == 2 ? View.VISIBLE : View.GONE);
        unselectView2.setVisibility(chosenSubscriptionId == 2 ? View.GONE : View.VISIBLE);
        selectView3.setVisibility(chosenSubscriptionId == 3 ? View.VISIBLE : View.GONE);
        unselectView3.setVisibility(chosenSubscriptionId == 3 ? View.GONE : View.VISIBLE);
        tvSelect1.setVisibility(chosenSubscriptionId == 1 ? View.VISIBLE : View.GONE);
        tvSelect2.setVisibility(chosenSubscriptionId == 2 ? View.VISIBLE : View.GONE);
        tvSelect3.setVisibility(chosenSubscriptionId == 3 ? View.VISIBLE : View.GONE);
    }
    private void onCancelClick(View view) {
        dismiss();
    }

}
