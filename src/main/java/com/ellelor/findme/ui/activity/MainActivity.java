/*
 * Hosts the three-tab home screen: a ViewPager backed by TabFragmentAdapter, whose pages come from
 * the MainTabs list, with MainTabView indicators that both switch pages and mirror the selected
 * one. onCreate's order matters: views are found before initTabs hands them to MainTabs, tabs
 * exist before initPager builds the adapter and selects index 1, and the adapter exists before
 * initGuideView reads its item 1. Unread counts reach the tab dots through NotificationCenter
 * callbacks and the IM SDK recent-contact observer, registered in onCreate and removed in
 * onDestroy. Match feedback comes from RxBus MatchEvents and a ten-minute timer, both shown
 * through the animated matchTip banner.
 */
package com.ellelor.findme.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.ellelor.findme.R;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.MainTabs;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.data.LocationHelper;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.session.SessionHelper;
import com.ellelor.findme.ui.adapter.TabFragmentAdapter;
import com.ellelor.findme.ui.avchat.constant.AvChatExtras;
import com.ellelor.findme.ui.fragment.ConversationFragment;
import com.ellelor.findme.ui.fragment.FindMeFragment;
import com.ellelor.findme.ui.fragment.MainDynamicFragment;
import com.ellelor.findme.ui.fragment.NavigableFragment;
import com.ellelor.findme.ui.match.MatchActivity;
import com.ellelor.findme.ui.uihelper.GuideOverlay;
import com.ellelor.findme.ui.widget.MainTabView;
import com.ellelor.findme.ui.widget.MatchIconDrawable;
import com.ellelor.findme.util.FastClickChecker;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ScreenUtils;
import com.ellelor.findme.util.StatusBarUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseLifecycleActivity implements NotificationCenter.CountListener,
        NavigableFragment.LeaveGuard {

    private TabFragmentAdapter pagerAdapter;
    private List<MainTabs> tabs;
    /**
     * -1 means no tab selected yet, so the first selectTab call skips onLeave (isValidTabIndex
     * fails) and never matches a real index.
     */
    private int currentTabIndex = -1;
    private ViewPager viewPager;
    private MainTabView friendTab;
    private MainTabView exploreTab;
    private MainTabView mainTab;
    private TextView matchTip;
    private ImageView matchHeart;
    private MatchIconDrawable tabDrawable;

    /**
     * Set true in onResume and false in onPause; the match timer reads it so tips only appear
     * while the screen is in front.
     */
    private boolean resumed;
    /**
     * Starts at 0, so the first back press always shows the toast because current - 0 exceeds
     * 2000.
     */
    private long lastBackTime;

    public static void start(Context context, Intent extras) {
        startWithKickOut(context, extras, false);
    }

    public static void startWithKickOut(Context context, Intent extras, boolean isKickOut) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // With NEW_TASK, CLEAR_TASK clears the existing task before this activity starts, so it
        // becomes the root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isKickOut) {
            intent.putExtra("KICK_OUT", true);
        }
        if (extras != null) {
            // Extras are copied after KICK_OUT is set, so an extras intent that carries its own
            // KICK_OUT value overrides it.
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Only the APP_QUIT extra is set here; start() copies it onto the real launch intent.
     */
    public static void startWithQuit(Context context, boolean isQuit) {
        Intent intent = new Intent();
        intent.putExtra("APP_QUIT", isQuit);
        start(context, intent);
    }

    /**
     * Registered and removed in setEventObservers; any change to recent contacts recomputes the
     * friend-tab badge, and the list itself is ignored.
     */
    private Observer<List<RecentContact>> recentContactObserver = list -> onRecentContactsChanged(list);

    /**
     * Swipes reach selectTab through here; selectTab's own setCurrentItem fires this again, but by
     * then currentTabIndex equals the position, so the re-entrant call returns at once.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    /**
     * Gate for the periodic tip: the user qualifies when isFmale or isVip returns true.
     */
    private static boolean isEligibleForMatch(UserInfo userInfo) {
        return userInfo.isFmale() || userInfo.isVip();
    }

    /**
     * The interval tick is ignored; the possibly null current user is wrapped so the stream can
     * drop ticks with no logged-in user.
     */
    private static Optional<UserInfo> currentUserOptional(Long ignored) {
        return new Optional<>(LoginSession.getCurrentUser());
    }

    /**
     * The user argument is ignored; only the unread count of type 9001 is read.
     */
    private static Integer getUnreadPairCount(UserInfo userInfo) {
        return NotificationCenter.getInstance().getUnreadCount(new int[]{9001});
    }

    /**
     * Type 3 plays the heart animation; type 1 shows the tap hint, counted in PrefsStore so it
     * appears at most three times: counts 0, 1 and 2 display and increment, and at 3 nothing
     * happens.
     */
    private void onMatchEvent(MatchEvent event) {
        if (event.getType() == 3) {
            playMatchHeartAnimation();
        } else if (event.getType() == 1) {
            int count = PrefsStore.getInt("KEY_MATCH_TIP", 0);
            if (count < 3) {
                displayMatchTip(getString(R.string.click_and_show_pair));
                PrefsStore.putInt("KEY_MATCH_TIP", count + 1);
            }
        }
    }

    /**
     * Puts the heart back at its layout position with full opacity after the fly-out, so the next
     * animation starts from the same state.
     */
    private void resetHeartView() {
        matchHeart.setVisibility(View.GONE);
        matchHeart.setTranslationX(0);
        matchHeart.setTranslationY(0);
        matchHeart.setAlpha(1);
    }

    /**
     * Receives the 0 to 0.5 segment of the tab icon's progress animation.
     */
    private void applyTabProgressFirstHalf(View view, float value) {
        tabDrawable.setProgress(value);
    }

    /**
     * Receives the chained 0.5 to 1.0 segment; both segments write the same drawable.
     */
    private void applyTabProgressSecondHalf(View view, float value) {
        tabDrawable.setProgress(value);
    }

    /**
     * Two animations start together: the heart bounces in from scale 0 to 1 over 300 ms, then a
     * chained step with startDelay 300 shrinks it, fades it to half opacity and moves it 10 dp
     * right and half the screen height minus 30 dp down before resetHeartView hides it.
     */
    private void playMatchHeartAnimation() {
        // 爱心匹配动画
        ViewAnimator.animate(matchHeart)
                .onStart(this::showHeart)
                .scale(0f, 1f)
                .interpolator(new BounceInterpolator())
                .duration(300)
                .thenAnimate(matchHeart)
                .scale(1f, 0f)
                .translationX(0, ScreenUtils.dpToPx(10.0F))
                .translationY(0, ScreenUtils.screenHeight / 2 - ScreenUtils.dpToPx(30.0F))
                .alpha(1f, 0.5f)
                .startDelay(300)
                .duration(300)
                .onStop(this::resetHeartView)
                .start();

        // Runs alongside the heart, with the same durations and delay, so the tab drawable's
        // progress reaches 1.0 as the heart's second step runs.
        ViewAnimator.animate(mainTab)
                .custom(this::applyTabProgressFirstHalf, 0, 0.5f)
                .duration(300)
                .thenAnimate(mainTab)
                .custom(this::applyTabProgressSecondHalf, 0.5f, 1.0f)
                .startDelay(300)
                .duration(300)
                .start();
    }

    private void showHeart() {
        matchHeart.setVisibility(View.VISIBLE);
    }

    private void hideMatchTip() {
        matchTip.setVisibility(View.GONE);
    }

    private void showMatchTip() {
        matchTip.setVisibility(View.VISIBLE);
    }

    /**
     * The old tab gets onLeave before the new one gets onEnter. currentTabIndex is updated before
     * setCurrentItem so the listener's re-entrant call stops at the equality check. Indicator
     * selection compares getIndex with newIndex, which relies on each MainTabs index matching its
     * list position as built in initTabs.
     */
    private void selectTab(int newIndex) {
        if (currentTabIndex == newIndex) return;

        if (isValidTabIndex(currentTabIndex)) {
            tabs.get(currentTabIndex).getTabFragment().onLeave();
        }

        MainTabs tab = tabs.get(newIndex);
        currentTabIndex = newIndex;
        tab.getTabFragment().onEnter();
        for (MainTabs t : tabs) {
            t.getIndicator().setSelected(t.getIndex() == newIndex);
        }
        viewPager.setCurrentItem(newIndex);
    }

    /**
     * Only type 9002 with a positive count shows a tip, and the text includes that count.
     */
    private void showPairTip(int count, int type) {
        if (count > 0 && type == 9002) {
            displayMatchTip(getString(R.string.has_new_pair, count));
        }
    }

    /**
     * Type 8001 sets the explore dot. Types 9001 and 9002 set the main dot from the combined count
     * of both, whichever one changed. Type 10001 recomputes the friend badge.
     */
    @Override
    public void onCountChanged(int type, int count) {
        if (type == 8001) {
            exploreTab.setDotVisible(count > 0);
        } else if (type == 9001 || type == 9002) {
            int unreadPairCount = NotificationCenter.getInstance().
                    getUnreadCount(new int[]{9001, 9002});
            mainTab.setDotVisible(unreadPairCount > 0);
            showPairTip(count, type);
        } else if (type == 10001) {
            refreshUnreadBadge();
        }
    }

    /**
     * A fragment may leave only while it is the fragment of the current tab.
     */
    @Override
    public boolean canLeave(NavigableFragment fragment) {
        return tabs.get(currentTabIndex).getTabFragment() == fragment;
    }

    /**
     * Delegates to onMatchClick, so a tap on the already shown main tab opens MatchActivity
     * instead of reselecting it.
     */
    private void onMainTabClick(View view) {
        onMatchClick();
    }

    /**
     * Index 2 is the ConversationFragment tab built in initTabs.
     */
    private void onFriendTabClick(View view) {
        switchToTab(2);
    }

    /**
     * Index 0 is the MainDynamicFragment tab built in initTabs.
     */
    private void onExploreTabClick(View view) {
        switchToTab(0);
    }

    private boolean isValidTabIndex(int tabIndex) {
        return tabs != null && tabIndex >= 0 && tabIndex < tabs.size();
    }

    /**
     * 处理推送或者通知栏被点击
     */
    private void handleNotificationIntent() {
        Intent intent = getIntent();
        String chatSessionId;

        // Two sources open a chat: an IM SDK notification carrying a serialized IMMessage, where
        // only P2P sessions continue, or AV chat extras carrying the session flag, which need a
        // non-empty session id. Any other intent does nothing.
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            // 点击通知栏
            IMMessage message = (IMMessage) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }
            chatSessionId = message.getSessionId();
        } else if (intent.hasExtra(AvChatExtras.EXTRA_SESSION_FLAG)) {
            chatSessionId = intent.getStringExtra(AvChatExtras.EXTRA_SESSION_ID);
            if (TextUtils.isEmpty(chatSessionId)) {
                return;
            }
        } else {
            return;
        }

        // 打开会话窗口
        SessionHelper.startSession(this, chatSessionId);
    }

    /**
     * These lookups must run before initTabs, which passes the tab views into MainTabs.
     */
    private void initViews() {
        StatusBarUtils.setupImmersive(this, findViewById(R.id.status_bar));
        viewPager = (ViewPager) findViewById(R.id.home_content);
        exploreTab = (MainTabView) findViewById(R.id.tab_explore);
        friendTab = (MainTabView) findViewById(R.id.tab_friend);
        mainTab = (MainTabView) findViewById(R.id.tab_main);
        matchTip = (TextView) findViewById(R.id.match_tip);
        matchHeart = (ImageView) findViewById(R.id.match_heart);

        tabDrawable = new MatchIconDrawable();
        mainTab.setTabDrawable(tabDrawable);
        mainTab.setOnClickListener(this::onMainTabClick);
        exploreTab.setOnClickListener(this::onExploreTabClick);
        friendTab.setOnClickListener(this::onFriendTabClick);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initGuideView() {
        // Item 1 is cast to FindMeFragment because initTabs puts that class at position 1.
        GuideOverlay.showGuide(findViewById(R.id.guide_view), (FindMeFragment) pagerAdapter.getItem(1));
    }


    /**
     * Each index equals its list position; selectTab, the click handlers and initGuideView rely on
     * that.
     */
    private void initTabs() {
        tabs = new ArrayList<>();
        tabs.add(new MainTabs(0, MainDynamicFragment.class, exploreTab));
        tabs.add(new MainTabs(1, FindMeFragment.class, mainTab));
        tabs.add(new MainTabs(2, ConversationFragment.class, friendTab));
    }

    private void initPager() {
        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // With three pages, a limit of 3 keeps every tab fragment alive, so onEnter and onLeave
        // always reach existing instances.
        viewPager.setOffscreenPageLimit(3);
        for (MainTabs tab : tabs) {
            tab.getTabFragment().setLeaveGuard(this);
        }

        // Opens on tab 1; because currentTabIndex is still -1, the selection goes ahead without an
        // onLeave call.
        selectTab(1);
    }

    @SuppressLint("CheckResult")
    private void subscribeMatchEvents() {
        // bindUntilEvent disposes the subscription at DESTROY.
        RxBus.get().toObservable(MatchEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onMatchEvent);
    }

    @SuppressLint("CheckResult")
    private void requestLocation() {
        // Location is requested only for a logged-in session, and the result goes to
        // uploadLocation.
        if (!AppSession.isLoggedIn()) return;
        com.e.a.b permissions = new com.e.a.b(this);
        if (!permissions.a(Manifest.permission.ACCESS_COARSE_LOCATION)) return;
        LocationHelper.getInstance().requestLocation(this::uploadLocation);
    }

    /**
     * The friend-tab dot sums the IM SDK's total unread messages and the NotificationCenter count
     * of type 10001; for example, 2 unread messages plus 0 gives 2, so the dot shows.
     */
    private void refreshUnreadBadge() {
        int sum = NIMClient.getService(MsgService.class).getTotalUnreadCount()
                + NotificationCenter.getInstance().getUnreadCount(new int[]{10001});
        boolean hasUnread = sum > 0;
        friendTab.setDotVisible(hasUnread);
    }

    @SuppressLint("CheckResult")
    private void startMatchTimer() {
        // Fires at once and then every 10 minutes on the main thread. Ticks are dropped when there
        // is no user, the screen is paused, the user is not eligible, or the unread count is zero.
        // Errors go to an empty consumer.
        Observable.interval(0, 10, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .map(MainActivity::currentUserOptional)
                .filter(Optional::isNotEmpty)
                .map(Optional::get)
                .filter(this::isResumed)
                .filter(MainActivity::isEligibleForMatch)
                .map(MainActivity::getUnreadPairCount)
                .filter(MainActivity::isPositive)
                .subscribe(this::showNewLoveTip, Functions.emptyConsumer());
    }

    private void showNewLoveTip(Integer count) {
        displayMatchTip(getString(R.string.has_new_love, count));
    }

    /**
     * The seven alpha keyframes split the 4000 ms into six equal spans of about 667 ms: fade in
     * over the first, full opacity through the middle, fade out over the last. The text is set
     * right after start, so every caller's message replaces the previous one.
     */
    private void displayMatchTip(String text) {
        ViewAnimator.animate(matchTip)
                .alpha(0, 1, 1, 1, 1, 1, 0)
                .interpolator(new AccelerateDecelerateInterpolator())
                .duration(4000)
                .onStart(this::showMatchTip)
                .onStop(this::hideMatchTip)
                .start();

        matchTip.setText(text);
    }

    /**
     * Adapter to the filter signature; the user is ignored and only the resumed flag decides.
     */
    private boolean isResumed(UserInfo ignored) {
        return resumed;
    }

    private static boolean isPositive(Integer count) {
        return count > 0;
    }

    @SuppressLint("CheckResult")
    private void uploadLocation(com.amap.api.location.AMapLocation aMapLocation) {
        // Sends longitude, latitude and city for the current account; both the result and any
        // error are discarded.
        DataProvider.getService(UserApi.class)
                .updatePosition(AppSession.getCurrentAccount(), aMapLocation.getLongitude(),
                        aMapLocation.getLatitude(), aMapLocation.getCity())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * FastClickChecker drops rapid repeats. On tab 1 this opens MatchActivity; on any other tab it
     * switches to tab 1.
     */
    public void onMatchClick() {
        if (FastClickChecker.isFastClick()) return;

        if (viewPager.getCurrentItem() == 1) {
            MatchActivity.start(this);
        } else {
            switchToTab(1);
        }
    }

    /**
     * Asks NotificationCenter to recompute these counts; setEventObservers(true) runs first in
     * onCreate, so the resulting updates can reach onCountChanged.
     */
    private void registerDataListeners() {
        NotificationCenter.getInstance().refreshCount(10001);
        NotificationCenter.getInstance().refreshCount(9002);
        NotificationCenter.getInstance().refreshCount(8001);
    }

    private void onRecentContactsChanged(List ignored) {
        refreshUnreadBadge();
    }

    /**
     * One flag registers or removes both observers, which keeps them paired between onCreate and
     * onDestroy.
     */
    private void setEventObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, register);
        if (register) {
            NotificationCenter.getInstance().addListener(this);
        } else {
            NotificationCenter.getInstance().removeListener(this);
        }
    }

    /**
     * Tapping the current tab again calls onReenter on its fragment instead of selecting it.
     */
    public void switchToTab(int index) {
        if (currentTabIndex != index) {
            selectTab(index);
        } else {
            tabs.get(index).getTabFragment().onReenter();
        }
    }

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Two presses within 2000 ms exit. For example, a press at 5000 ms shows the toast, a
        // press at 6500 ms exits, and a press at 7100 ms after a toast at 5000 would toast again.
        if (current - lastBackTime > 2000) {
            ToastUtils.showToast(this, R.string.double_click_back);
            lastBackTime = current;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Handles a cold start from a notification; onNewIntent covers relaunches that reuse this
        // instance.
        handleNotificationIntent();
        initViews();
        initTabs();
        initPager();
        initGuideView();
        requestLocation();
        subscribeMatchEvents();

        startMatchTimer();
        setEventObservers(true);
        registerDataListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setEventObservers(false);
        // Clears LocationHelper's stored location when the home screen goes away.
        LocationHelper.getInstance().clearLocation();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent must return the new intent, because handleNotificationIntent reads its extras
        // through getIntent.
        setIntent(intent);
        handleNotificationIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}
