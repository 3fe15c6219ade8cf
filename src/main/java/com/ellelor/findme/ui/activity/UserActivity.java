/*
 * Shows a user's profile page for the id carried in the launching intent. onCreate binds the
 * views, builds a profile tab and a video tab inside a pager, subscribes to bus events and then
 * asks UserApi for the user's home info. On success, showUserDetail caches the result and passes
 * it to the header views, the profile fragment, the dynamic-count tab title and the action
 * buttons; those buttons differ by whether the id equals the current account. Dynamic events
 * adjust the cached count locally, while some match events and profile changes for the signed-in
 * owner refetch everything. The toolbar fades in as the app bar collapses.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.login.ProfileDispatcher;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.event.DynamicEvent;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.ui.dialog.PublishSelectDialog;
import com.ellelor.findme.ui.fragment.ProfileFragment;
import com.ellelor.findme.ui.fragment.VideoFragment;
import com.ellelor.findme.ui.share.ShareActivity;
import com.ellelor.findme.ui.uihelper.BannerImageLoader;
import com.ellelor.findme.ui.uihelper.UserInfoBottom;
import com.ellelor.findme.ui.uimodel.BaseTab;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.StatusBarUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.youth.banner.DBanner;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends BaseLifecycleActivity implements ProfileDispatcher.ProfileListener {

    /**
     * Id of the profile being shown, read from the KEY_USER_ID extra; isSelf compares it with the
     * current account to decide which controls appear.
     */
    private String userId;
    /**
     * Last detail received from the server; it stays null until the first load succeeds, which is
     * why onDynamicEvent checks it first.
     */
    private UserDetail userDetail;

    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.user_banner)
    DBanner mBanner;
    @BindView(R.id.vip_mark)
    ImageView mVipMark;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.user_age)
    TextView mUserAge;
    @BindView(R.id.constellation)
    TextView mConstellation;
    @BindView(R.id.place)
    TextView mPlace;
    @BindView(R.id.gender)
    ImageView mGender;
    @BindView(R.id.user_edit)
    View mUserEdit;
    @BindView(R.id.user_sign)
    TextView mUserSign;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.icon_back)
    ImageView mIconBack;
    @BindView(R.id.icon_more)
    ImageView mIconMore;
    @BindView(R.id.icon_share)
    ImageView mIconShare;
    @BindView(R.id.tab_layout)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.user_publish)
    ImageView mUserPublish;

    /**
     * Wrapper for the bottom panel; only updateActionVisibility makes it visible and fills it, and
     * only for someone else's profile.
     */
    private UserInfoBottom infoBottom;
    /**
     * Pages in a fixed order: index 0 is the ProfileFragment that showUserDetail casts and feeds,
     * and index 1 is the tab whose title shows the dynamic count.
     */
    private List<BaseTab> tabs;

    /**
     * Vip types 1, 2 and 3 each pick their own mark image and show it; any other value, including
     * 0 or a negative one, hides the mark.
     */
    private void updateVipMark(int vipType) {
        if (vipType == 1) {
            mVipMark.setImageResource(R.drawable.vip_normal_mark);
            mVipMark.setVisibility(View.VISIBLE);
        } else if (vipType == 2) {
            mVipMark.setImageResource(R.drawable.vip_gold_mark);
            mVipMark.setVisibility(View.VISIBLE);
        } else if (vipType == 3) {
            mVipMark.setImageResource(R.drawable.vip_diamonds_mark);
            mVipMark.setVisibility(View.VISIBLE);
        } else {
            mVipMark.setVisibility(View.GONE);
        }
    }

    /**
     * The extra key must match the one onCreate reads back, or the page opens with a null userId.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("KEY_USER_ID", userId);
        context.startActivity(intent);
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fraction of the collapse range scrolled: the offset is 0 when expanded and reaches minus
        // the total range when fully collapsed, so with a range of 400 an offset of -100 gives
        // alpha 0.25.
        float alpha = Math.abs(verticalOffset) / (float)appBarLayout.getTotalScrollRange();
        mToolbar.setAlpha(alpha);

        // Only the fully expanded state, alpha exactly 0, uses the first icon set; any scroll at
        // all, even one pixel, switches to the other set shown over the fading toolbar.
        if (alpha == 0) {
            mIconBack.setImageResource(R.drawable.icon_back_white);
            mIconShare.setImageResource(R.drawable.icon_share);
            mIconMore.setImageResource(R.drawable.icon_more);
        } else {
            mIconBack.setImageResource(R.drawable.icon_back);
            mIconShare.setImageResource(R.drawable.icon_share_black);
            mIconMore.setImageResource(R.drawable.icon_more_black);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onDynamicEvent(DynamicEvent event) {
        // Events that arrive before the first load have no count to adjust, so they are dropped.
        if (userDetail == null) return;
        // Type 0 adds one and type 1 removes one from the cached count; other types leave it
        // unchanged but still rewrite the tab title.
        if (event.getType() == 0) {
            userDetail.setDynamic(userDetail.getDynamic() + 1);
        } else if (event.getType() == 1) {
            userDetail.setDynamic(userDetail.getDynamic() - 1);
        }
        updateDynamicCount(userDetail.getDynamic());
    }

    private void onMatchEvent(MatchEvent event) {
        // Only match types 1 and 4 trigger a full refetch of the detail; other types are ignored.
        if (event.getType() == 1 || event.getType() == 4) {
            loadUserDetail();
        }
    }

    private void showUserDetail(UserDetail detail) {
        // The cast below assumes tab 0 holds the ProfileFragment built in initTabs, so reordering
        // the tabs would throw ClassCastException here.
        userDetail = detail;
        ((ProfileFragment)tabs.get(0).getFragment()).bindDetail(detail);
        bindUserInfo(detail);
        updateDynamicCount(detail.getDynamic());
        bindAgeAndGender(detail);
        updateVipMark(detail.getVipType());
        updateActionVisibility(detail);
    }

    private void openPhoto(UserDetail detail, int position) {
        PhotoActivity.start(this, detail, position);
    }

    private void onLoadFailed(Throwable throwable) {
        ToastUtils.showToast(this, R.string.get_user_info_fail);
    }

    private void updateDynamicCount(int count) {
        // Index 1 is the second tab; the null check leaves the count unshown when that title view
        // is absent.
        TextView dynamicText = mTabLayout.getTitleView(1);
        if (dynamicText != null) {
            dynamicText.setText(getString(R.string.dymanic_num, count));
        }
    }

    private void onMoreClick(View view) {
        MoreInfoActivity.start(this, userId);
    }

    private void bindUserInfo(UserDetail detail) {
        mUserName.setText(detail.getNickname());
        mUserSign.setText(detail.getUserSign());
        // A null or empty city falls back to the unknown label.
        String city = TextUtils.isEmpty(detail.getCity()) ? getString(R.string.unknown) : detail.getCity();
        mPlace.setText(city);
        mConstellation.setText(detail.getConstellation());

        mBanner.b().setImageResource(R.drawable.dynamic_default_bg);
        mBanner.a(detail.getAlbumList());
        // The click callback given here opens PhotoActivity on the tapped position with this same
        // detail.
        mBanner.a(position -> openPhoto(detail, position));
        mBanner.a(false);
        mBanner.a();
    }

    private void initViews() {
        ButterKnife.bind(this);
        StatusBarUtils.setupImmersive(this, findViewById(R.id.status_bar));
        mBanner.a(new BannerImageLoader());

        mUserPublish.setOnClickListener(this::onPublishClick);
        mIconShare.setOnClickListener(this::onShareClick);
        mUserEdit.setOnClickListener(this::onEditClick);
        mIconMore.setOnClickListener(this::onMoreClick);
        mIconBack.setOnClickListener(this::onBackClick);

        // The bottom panel is only constructed here; its visibility and data are set later, from
        // the loaded detail.
        infoBottom = new UserInfoBottom(this, findViewById(R.id.user_info_bottom));
    }

    private void onEditClick(View view) {
        UserInfoSettingActivity.start(this);
    }

    private void bindAgeAndGender(UserDetail detail) {
        mUserAge.setText(String.valueOf(detail.getAge()));
        // Gender decides both the age text color and the gender icon; every non-male value takes
        // the second branch.
        if (detail.isMale()) {
            mUserAge.setTextColor(ContextCompat.getColor(this, R.color.mq_color_4A90E2));
            mGender.setImageResource(R.drawable.icon_male);
        } else {
            mUserAge.setTextColor(ContextCompat.getColor(this, R.color.mq_color_ED5565));
            mGender.setImageResource(R.drawable.icon_fmale);
        }
    }

    private void initAppBarListener() {
        // Registered once from onCreate; each scroll step of the app bar calls onOffsetChanged.
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onOffsetChanged);
    }

    private void onShareClick(View view) {
        ShareActivity.startWithDetail(this, userDetail);
    }

    private void updateActionVisibility(UserDetail detail) {
        // The owner gets the publish and edit buttons and loses the more button; visitors get the
        // edit button hidden and the bottom panel filled with the target's id, avatar, name, vip
        // type and pair status.
        if (isSelf()) {
            mIconMore.setVisibility(View.GONE);
            mUserPublish.setVisibility(View.VISIBLE);
            mUserEdit.setVisibility(View.VISIBLE);
        } else {
            infoBottom.setRootVisibility(View.VISIBLE);
            mUserEdit.setVisibility(View.GONE);
            infoBottom.setData(detail.getUserId(), detail.getAvatar(), detail.getNickname(),
                    detail.getVipType(), detail.getPairStatus());
        }
    }

    @SuppressLint("CheckResult")
    private void loadUserDetail() {
        // Asks for the viewed user's home info on behalf of the current account. The chain is cut
        // at DESTROY and passes through RxUtils' thread and result transformers; a success goes to
        // showUserDetail and a failure shows a toast.
        DataProvider.getService(UserApi.class).getUserHomeInfo(AppSession.getCurrentAccount(), userId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::showUserDetail, this::onLoadFailed);
    }

    private void onPublishClick(View view) {
        new PublishSelectDialog(this).show();
    }

    private void initTabs() {
        // Only the video fragment gets the user id up front; the profile fragment is filled later
        // through bindDetail.
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setUserInfo(userId, false);
        tabs = new ArrayList<>();
        tabs.add(new BaseTab(getString(R.string.profile), new ProfileFragment()));
        tabs.add(new BaseTab(getString(R.string.video), videoFragment));
    }

    private void initViewPager() {
        // The adapter reads tabs directly, so initTabs must run before this method.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int i) {
                return tabs.get(i).getFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getName();
            }
        });

        // Tab titles come from getPageTitle, and updateDynamicCount later rewrites the title at
        // index 1.
        mTabLayout.setViewPager(mViewPager);
    }

    @SuppressLint("CheckResult")
    private void subscribeEvents() {
        // Both subscriptions end at DESTROY, and errors are dropped by the empty consumer.
        RxBus.get().toObservable(DynamicEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onDynamicEvent, Functions.emptyConsumer());
        RxBus.get().toObservable(MatchEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onMatchEvent, Functions.emptyConsumer());
    }

    private boolean isSelf() {
        // TextUtils.equals treats two nulls as equal, so a null id counts as self when there is no
        // current account.
        return TextUtils.equals(userId, AppSession.getCurrentAccount());
    }

    @Override
    public void onProfileChanged(List<String> keys) {
        // Profile edits matter only when the page shows the signed-in owner; in that case the
        // whole detail is refetched.
        if (LoginSession.isLoggedIn() && isSelf()) {
            loadUserDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);
        // userId must be read before the init steps because initTabs and loadUserDetail use it;
        // initTabs must come before initViewPager, which reads tabs.
        userId = getIntent().getStringExtra("KEY_USER_ID");
        initViews();
        initAppBarListener();
        initTabs();
        initViewPager();
        subscribeEvents();
        loadUserDetail();
        // Registered with true here and unregistered with false in onDestroy.
        LoginSession.registerProfileListener(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBanner.a((com.youth.banner.b.b) null);
        mBanner.e();
        LoginSession.registerProfileListener(this, false);
    }
}
