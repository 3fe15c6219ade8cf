/*
 * Runs the member-center screen. onCreate binds the header views and paints them from the
 * logged-in user's vipType. It then registers for profile changes, builds three tabs once the
 * privilege cache has been filled or fetched, and requests invite data. A profile change repeats
 * the invite request and the header repaint. The invite button opens a privilege dialog, or
 * repeats the request when no invite data has arrived yet. The charge button opens a buy dialog
 * for the current vipType. onDestroy clears the privilege cache, unregisters the listener and
 * dismisses any buy dialog.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.login.ProfileDispatcher;
import com.ellelor.findme.model.VipInviteInfo;
import com.ellelor.findme.model.VipPrivilegeInfo;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.BillingApi;
import com.ellelor.findme.repo.cache.VipPrivilegeCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.dialog.BuyVipDialog;
import com.ellelor.findme.ui.dialog.VipPrivilegeDialog;
import com.ellelor.findme.ui.fragment.NavigableFragment;
import com.ellelor.findme.ui.fragment.VipDetailFragment;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.List;

public class VipActivity extends TitleActivity implements View.OnClickListener, ProfileDispatcher.ProfileListener, VipPrivilegeDialog.ExchangeListener {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private View titleLayout2;
    private HeadImageView avatarImage;
    private TextView nicknameView;
    private TextView signView;
    private ImageView vipIconView;
    private TextView inviteView;
    private TextView chargeView;
    private List<TabItem> tabItems;
    /**
     * Copied from the current user in updateUserInfo, and 0 if that has not happened. It selects
     * the header styling, the initial tab and the value handed to BuyVipDialog, so it must be set
     * before initViewPager runs.
     */
    private int vipType;
    /**
     * Null until loadInviteInfo succeeds. A failed request leaves the previous value in place.
     */
    private VipInviteInfo inviteInfo;
    /**
     * Kept so that a repeated charge click can close the old dialog first and onDestroy can
     * dismiss whatever is still open.
     */
    private BuyVipDialog chargeDialog;

    /**
     * 启动会员中心
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }

    /**
     * Used as the success consumer of the invite request, so it runs on the main thread after the
     * transformers.
     */
    private void setInviteInfo(VipInviteInfo data) {
        this.inviteInfo = data;
    }

    /**
     * Failures are only logged, and nothing is shown to the user.
     */
    private static void showError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    /**
     * Binds every view that updateUserInfo writes to, so it must run before that method. It also
     * makes the activity the click handler for both buttons.
     */
    private void onDefaultChosen() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.vip_tabs_layout);
        titleLayout2 = findViewById(R.id.vip_title_layout);
        avatarImage = (HeadImageView) findViewById(R.id.avatar_image);
        nicknameView = (TextView) findViewById(R.id.nickname_tv);
        signView = (TextView) findViewById(R.id.sign_tv);
        vipIconView = (ImageView) findViewById(R.id.vip_icon_iv);
        inviteView = (TextView) findViewById(R.id.invite_tv);
        chargeView = (TextView) findViewById(R.id.charge_tv);

        inviteView.setOnClickListener(this);
        chargeView.setOnClickListener(this);
    }

    /**
     * Builds a new tab list each call, with three VipDetailFragments whose "vip" argument is 0, 1
     * and 2 in tab order. initViewPager reads this list, so this method must run first.
     */
    private void onDismissed() {
        VipDetailFragment fragment0 = new VipDetailFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putInt("vip", 0);
        fragment0.setArguments(bundle0);

        VipDetailFragment fragment1 = new VipDetailFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("vip", 1);
        fragment1.setArguments(bundle1);

        VipDetailFragment fragment2 = new VipDetailFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("vip", 2);
        fragment2.setArguments(bundle2);

        tabItems = new ArrayList<>();
        tabItems.add(new VipActivity.TabItem(getString(R.string.vip), fragment0));
        tabItems.add(new VipActivity.TabItem(getString(R.string.gold_vip), fragment1));
        tabItems.add(new VipActivity.TabItem(getString(R.string.diamond_vip), fragment2));
    }

    /**
     * Chooses the start tab from vipType: 1 opens tab 0 and 3 opens tab 2. Any other value,
     * including 0 and 2, opens tab 1, so a non-member (vipType 0) starts on the gold tab.
     */
    private void initViewPager() {
        if (tabLayout == null) {
            return;
        }

        // The adapter reads tabItems each time it is asked, so count, pages and titles follow
        // whatever list onDismissed last built.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabItems.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabItems.get(position).getFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabItems.get(position).getTitle();
            }
        });


        tabLayout.setViewPager(viewPager);

        int selectedTab = 1;
        if (vipType == 1) {
            selectedTab = 0;
        } else if (vipType == 3) {
            selectedTab = 2;
        }

        tabLayout.setCurrentTab(selectedTab);
    }

    /**
     * Repaints the header. With no logged-in user the text fields are left alone, and vipType
     * keeps its previous value (0 on first run) for the styling below.
     */
    private void updateUserInfo() {
        UserInfo userInfo = LoginSession.getCurrentUser();
        if (userInfo != null) {
            if (userInfo.getAvatar() == null) {
                avatarImage.setImageResource(R.drawable.def_avatar);
            } else {
                avatarImage.loadBuddyAvatarWithUrl(userInfo.getUserId(),userInfo.getAvatar());
            }

            nicknameView.setText(userInfo.getNickname());

            vipType = userInfo.getVipType();
            // The sign line is replaced only for members whose lose time is non-empty. Otherwise
            // it keeps its current text.
            if (vipType > 0 && !TextUtils.isEmpty(userInfo.getVipLoseTime())) {
                signView.setText(getString(R.string.vip_lost_time, userInfo.getVipLoseTime()));
            }
            // Charge text is set only for non-members and diamond members. Levels 1 and 2 keep the
            // layout's text.
            if (vipType <= 0) {//非会员
                chargeView.setText(getString(R.string.buy_vip));
            }

            if (vipType == 3) {//钻石会员
                chargeView.setText(getString(R.string.buy_diamond_vip));
            }
        }

        // The initial value is overwritten by every branch below. Any value that is not 1, 2 or 3,
        // including negatives, gets the non-member background.
        int drnId = R.drawable.vip_title_diamond_bg;
        if (vipType == 3) {//钻石会员
            drnId = R.drawable.vip_title_diamond_bg;
        }else if (vipType == 2){//铂金会员
            drnId = R.drawable.vip_title_gold_bg;
        }else if (vipType == 1){//普通会员
            drnId = R.drawable.vip_title_normal_bg;
        }else{//非会员
            drnId = R.drawable.vip_title_not_bg;
        }

        titleLayout2.setBackgroundResource(drnId);
        //vip图标 vip未开通隐藏 vip/铂金vip/钻石vip展示不同图标
        vipIconView.setVisibility(vipType == 0 ? View.GONE : View.VISIBLE);
        // Level 1, and any visible value other than 2 or 3, uses the plain VIP icon.
        drnId = R.drawable.vip_icon;
        if (vipType == 3) {//钻石会员
            drnId = R.drawable.vip_diamond_icon;
        } else if (vipType == 2) {//铂金会员
            drnId = R.drawable.vip_gold_icon;
        }
        vipIconView.setBackgroundResource(drnId);
        //邀请好友：普通vip/铂金vip/钻石vip/非会员时，展示颜色不同色值(只是文本颜色)
        int colorId = R.color.mq_color_ffffff;
        // A non-member (0) keeps the white invite text.
        if (vipType == 3) {//钻石会员
            colorId = R.color.mq_color_53B5FF;
        } else if (vipType == 2) {//铂金会员
            colorId = R.color.mq_color_AF5821;
        } else if (vipType == 1) {//普通会员
            colorId = R.color.mq_color_606471;
        }
        inviteView.setTextColor(ContextCompat.getColor(this, colorId));

        //购买vip：铂金vip/非会员时，展示颜色不同色值(只是文本颜色)
        colorId = R.color.mq_color_ffffff;
        // Levels 1 and 3 keep white charge text. Only exactly 0 gets the main color.
        if (vipType == 2) {//铂金会员
            colorId = R.color.mq_color_AF5821;
        }else if (vipType == 0){//非会员
            colorId = R.color.mq_main_color;
        }
        chargeView.setTextColor(ContextCompat.getColor(this, colorId));

        //邀请好友：普通vip/铂金vip/钻石vip/非会员时，展示不同背景
        drnId = R.drawable.vip_not_friend_btn;
        if (vipType == 3) {//钻石会员
            drnId = R.drawable.vip_diamond_friend_btn;
        } else if (vipType == 2) {//铂金会员
            drnId = R.drawable.vip_gold_friend_btn;
        } else if (vipType == 1) {//普通会员
            drnId = R.drawable.vip_friend_btn;
        }
        inviteView.setBackgroundResource(drnId);

        //购买vip：普通vip/铂金vip/钻石vip/非会员时，展示不同背景
        drnId = R.drawable.vip_not_change_btn;
        if (vipType == 3) {//钻石会员
            drnId = R.drawable.vip_diamond_change_btn;
        } else if (vipType == 2) {//铂金会员
            drnId = R.drawable.vip_gold_change_btn;
        } else if (vipType == 1) {//普通会员
            drnId = R.drawable.vip_change_btn;
        }
        chargeView.setBackgroundResource(drnId);
    }

    /**
     * Either path calls onDismissed and initViewPager only after the cache has been consulted. On
     * the fetch path the callback ignores the returned list and builds the tabs whatever it
     * contains.
     */
    private void loadVipPrivileges() {
        if (VipPrivilegeCache.getInstance().getVipPrivileges() == null){
            VipPrivilegeCache.getInstance().fetchVipPrivileges(new VipPrivilegeCache.VipCallback() {
                @Override
                public void onResult(List<VipPrivilegeInfo> data) {
                    onDismissed();
                    initViewPager();
                }
            });
        }else{
            onDismissed();
            initViewPager();
        }
    }

    /**
     * 获取邀请好友
     */
    @SuppressLint("CheckResult")
    private void loadInviteInfo() {
        // Dereferences the current user directly, so it requires a logged-in session. The request
        // is composed with the IO-to-main transformer, so the result handlers run on the main
        // thread.
        DataProvider.getService(BillingApi.class)
                .getVipInviteInfo(LoginSession.getCurrentUser().getUserId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::setInviteInfo, throwable -> showError(throwable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        setTitle(getString(R.string.account_vip));
        onDefaultChosen();

        // Runs before loadVipPrivileges so that vipType is already set if the cache is warm and
        // the tabs are built synchronously.
        updateUserInfo();
        // Paired with the false registration in onDestroy.
        LoginSession.registerProfileListener(this, true);
        loadVipPrivileges();

        loadInviteInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the shared cache makes the next visit to this screen fetch the privileges
        // again.
        VipPrivilegeCache.getInstance().clear();
        LoginSession.registerProfileListener(this, false);
        if (chargeDialog != null){
            chargeDialog.dismiss();
            chargeDialog = null;
        }
    }

    @Override
    public void onProfileChanged(List<String> keys) {
        // The changed keys are ignored, and both invite data and header are refreshed on every
        // change.
        loadInviteInfo();
        updateUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_tv: // 邀请好友
                // No dialog opens on this tap. The request runs again and a later tap can open the
                // dialog.
                if (inviteInfo == null) {
                    //重新获取
                    loadInviteInfo();
                } else {
                    VipPrivilegeDialog dialog = new VipPrivilegeDialog(VipActivity.this, inviteInfo);
                    dialog.setExchangeListener(this);
                    dialog.show();
                }
                break;
            case R.id.charge_tv: // 获取vip/续费
                // Closes any open buy dialog before replacing the reference, so only one is shown
                // and onDestroy can still reach it.
                if (chargeDialog != null && chargeDialog.isShowing()){
                    chargeDialog.dismiss();
                }

                // The dialog receives vipType as it stands at click time.
                chargeDialog = new BuyVipDialog(VipActivity.this, vipType);
                chargeDialog.show();
                break;
        }
    }

    /**
     * Called back from the privilege dialog, which this class only opens when inviteInfo is
     * non-null. It updates the held invite data so the next dialog shows the new remaining count.
     */
    @Override
    public void onRemainChanged(int remainNum) {
        // 更新邀请剩余次数
        inviteInfo.setRemainNum(remainNum);
    }

    /**
     * Pairs a tab title with its fragment. The pager adapter reads both fields by position.
     */
    class TabItem {
        private String title;
        private NavigableFragment fragment;

        TabItem(String title, NavigableFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public String getTitle() {
            return title;
        }

        public NavigableFragment getFragment() {
            return fragment;
        }
    }
}
