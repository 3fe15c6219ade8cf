/*
 * Shows the entry login screen, with a looping pager of introductory pages whose scrolling drives
 * a cross-fading top background and a page indicator, plus buttons that open phone login or start
 * a login through AuthManager. The page list carries a copy of the last real page at the front and
 * of the first real page at the back. The scroll-state handler jumps from a copy to its real page
 * without animation, and toPageIndex maps pager positions to the 0-based real index used by the
 * background and the indicator. A 5-second timer advances the pager unless a finger is down. The
 * ENTER_LOGIN preference flag keeps a second instance from starting while one is open, and it is
 * cleared in finish and in onDestroy.
 */
package com.ellelor.findme.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ellelor.findme.R;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.login.LoginType;
import com.ellelor.findme.login.LoginUiCallback;
import com.ellelor.findme.login.platform.AuthManager;
import com.ellelor.findme.model.KickOutInfo;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.repo.data.LocationHelper;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.ui.dialog.NormalDialog;
import com.ellelor.findme.ui.dialog.progress.ProgressCancelDispatcher;
import com.ellelor.findme.ui.widget.CrossFadeDrawable;
import com.ellelor.findme.ui.widget.IndicatorView;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.StatusBarUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.youth.banner.BannerScroller;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoginListActivity extends BaseLifecycleActivity implements ViewPager.OnPageChangeListener {
    /**
     * The grant result is ignored. requestLocation(null) runs for whatever value the request
     * emits.
     */
    private static void onLocationGranted(Boolean granted) {
        LocationHelper.getInstance().requestLocation(null);
    }

    /**
     * Resource ids for one pager page. indicatorRes is passed to the indicator when the page is
     * selected.
     */
    private static class PageItem {
        private int iconRes;
        private int indicatorRes;
        private int titleRes;
        private int contentRes;

        private PageItem(int iconRes, int indicatorRes, int titleRes, int contentRes) {
            this.iconRes = iconRes;
            this.indicatorRes = indicatorRes;
            this.titleRes = titleRes;
            this.contentRes = contentRes;
        }
    }

    @BindView(R.id.indicator_view)
    IndicatorView mIndicatorView;
    @BindView(R.id.top_bg)
    ImageView     mTopBg;
    @BindView(R.id.login_agree_txt)
    TextView      mLoginAgreeTxt;
    @BindView(R.id.view_pager)
    ViewPager     mViewPager;

    private List<PageItem> pageItems;
    private int            pageCount;
    /**
     * True between a touch down and the following up or cancel on the pager, and scrollToNext
     * skips its step while it is set.
     */
    private boolean isTouching;
    /**
     * Raw pager position, including the copy pages, so it ranges from 0 to pageCount + 1.
     */
    private int currentPage;
    private CrossFadeDrawable imageCarousel;
    private AuthManager authManager;
    /**
     * Kept so that onDestroy can hide its loading state.
     */
    private LoginUiCallback authListener;
    /**
     * Registered in onCreate and unregistered in onDestroy, using the same instance.
     */
    private ProgressCancelDispatcher.OnProgressCancelListener dialogCallback;

    public static void start(Context ctx) {
        start(ctx, null);
    }

    public static void start(Context ctx, KickOutInfo kickOutInfo) {
        // Returns without starting anything while the flag is set, so repeated calls open only one
        // login screen until finish or onDestroy resets it.
        if (PrefCache.getBoolean("ENTER_LOGIN")) {
            return;
        }

        PrefCache.putBoolean("ENTER_LOGIN", true);
        Intent intent = new Intent(ctx, LoginListActivity.class);
        // Clearing the task removes any earlier screens, which leaves the login screen as the only
        // activity in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The KEY_KICK_OUT boolean is written on both paths, so checkKickOut always reads an
        // explicit value.
        if (kickOutInfo != null) {
            intent.putExtra(KEY_KICK_OUT, true);
            intent.putExtra(KEY_KICK_INFO, kickOutInfo);
        } else {
            intent.putExtra(KEY_KICK_OUT, false);
        }
        ctx.startActivity(intent);
    }

    /**
     * Each call builds a new AuthManager for the chosen type and replaces the previous one and its
     * callback. onActivityResult and cancelLogin act on the latest one.
     */
    private void login(LoginType type) {
        authManager = AuthManager.create(this, type);
        authListener = new LoginUiCallback(this, 3);
        authManager.setCallback(authListener);
        authManager.login();
    }

    private boolean updateTouchState(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
        }
        // Returning false leaves the event unconsumed, so the pager still scrolls under the
        // finger, and this listener only records the touch state.
        return false;
    }

    private boolean onViewTouch(View v, MotionEvent event) {
        return updateTouchState(event);
    }

    private void showKickOutDialog(KickOutInfo kickOutInfo) {
        new NormalDialog.Builder().setContext(this).setTitle(kickOutInfo.title)
                .setText(kickOutInfo.content).setLeftText(R.string.iknow)
                .setRightText(R.string.quit).setRightCallback(this::finish).build().show();
    }

    private static final String KEY_KICK_OUT = "KEY_KICK_OUT";
    private static final String KEY_KICK_INFO = "KEY_KICK_INFO";

    @SuppressLint("CheckResult")
    private void startAutoScroll() {
        // Ticks every 5 seconds on the main thread, so scrollToNext can touch the pager directly.
        // bindUntilEvent disposes the timer at DESTROY, and errors go to an empty consumer.
        Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onAutoScrollTick, Functions.emptyConsumer());
    }

    private void onAutoScrollTick(Long tick) {
        scrollToNext();
    }

    private void checkKickOut() {
        boolean kickOut = getIntent().getBooleanExtra(KEY_KICK_OUT, false);
        if (kickOut) {
            KickOutInfo kickOutInfo = (KickOutInfo) getIntent().getSerializableExtra(KEY_KICK_INFO);
            // The dialog appears only when there is message content, but the saved login is
            // cleared in either case.
            if (!TextUtils.isEmpty(kickOutInfo.content)) {
                showKickOutDialog(kickOutInfo);
            }

            clearLoginCache();
        }
    }

    // The first and last entries repeat the edge pages so the pager can loop around.
    private void initPages() {
        pageItems = new ArrayList<>();
        pageItems.add(new PageItem(R.drawable.lg_icon_five, R.drawable.indicator_five,
                R.string.login_title_five, R.string.login_content_five));
        pageItems.add(new PageItem(R.drawable.lg_icon_one, R.drawable.indicator_one, R.string.login_title_one,
                R.string.login_content_one));
        pageItems.add(new PageItem(R.drawable.lg_icon_two, R.drawable.indicator_two, R.string.login_title_two,
                R.string.login_content_two));
        pageItems.add(new PageItem(R.drawable.lg_icon_four, R.drawable.indicator_four,
                R.string.login_title_four, R.string.login_content_four));
        pageItems.add(new PageItem(R.drawable.lg_icon_five, R.drawable.indicator_five,
                R.string.login_title_five, R.string.login_content_five));
        pageItems.add(new PageItem(R.drawable.lg_icon_one, R.drawable.indicator_one, R.string.login_title_one,
                R.string.login_content_one));
        // Six entries minus the two copies leave 4 real pages at positions 1 to 4. Position 0
        // repeats page five, and position 5 repeats page one.
        pageCount = pageItems.size() - 2;
    }

    private void initStatusBar() {
        StatusBarUtils.setupImmersive(this, findViewById(R.id.status_bar));
        mViewPager.addOnPageChangeListener(this);
        // The indicator needs pageCount, so initPages must run before this.
        mIndicatorView.setPageCount(pageCount);
    }

    private void initTopBackground() {
        List<Drawable> carousel = new ArrayList<>();
        carousel.add(getResources().getDrawable(R.drawable.lg_top_one));
        carousel.add(getResources().getDrawable(R.drawable.lg_top_two));
        carousel.add(getResources().getDrawable(R.drawable.lg_top_four));
        carousel.add(getResources().getDrawable(R.drawable.lg_top_five));
        // The four backgrounds follow the order of the real pages (one, two, four, five), so
        // toPageIndex results index them directly.
        imageCarousel = new CrossFadeDrawable(carousel);
        // Starts fully on the first background before any scroll callback arrives.
        imageCarousel.setPageProgress(0, 0);
        mTopBg.setBackground(imageCarousel);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViewPager() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // The count includes both copy pages, so the pager can actually rest on positions
                // 0 and 5.
                return pageItems.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A fresh view is inflated for each position. destroyItem removes it, and
                // isViewFromObject matches because the view itself is returned as the key.
                View view = LayoutInflater.from(LoginListActivity.this)
                        .inflate(R.layout.login_page_layout, null);
                ImageView icon = view.findViewById(R.id.icon);
                TextView title = view.findViewById(R.id.title);
                TextView content = view.findViewById(R.id.content);
                icon.setImageResource(pageItems.get(position).iconRes);
                title.setText(pageItems.get(position).titleRes);
                content.setText(pageItems.get(position).contentRes);

                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // Starts on position 1, the first real page, so there is a copy on each side to scroll
        // into.
        currentPage = 1;
        mViewPager.setCurrentItem(currentPage);
        mViewPager.setOnTouchListener(this::onViewTouch);
    }

    // Replaces the pager's private scroller to slow down page transitions.
    private void initScroller() {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            BannerScroller mScroller = new BannerScroller(mViewPager.getContext());
            mScroller.setDuration(800);
            mField.set(mViewPager, mScroller);
        } catch (Exception e) {
            LogUtils.logWarning(e.getMessage());
        }
    }

    /**
     * Maps a pager position to a real page index from 0 to pageCount - 1. With pageCount 4,
     * position 1 gives 0, position 4 gives 3, and position 5 gives 4 % 4 = 0. Position 0 gives -1
     * % 4 = -1, which the correction below turns into 3.
     */
    public int toPageIndex(int pos) {
        int index = (pos - 1) % pageCount;
        // Java's remainder keeps the sign of the dividend, so among non-negative positions only 0
        // yields a negative value here.
        if (index < 0) {
            index = index + pageCount;
        }
        return index;
    }

    private void scrollToNext() {
        if (!isTouching) {
            // Wraps with the full list size. From position 4 the next item is the copy at 5, and
            // the idle scroll state then replaces it with position 1.
            int nextPage = (mViewPager.getCurrentItem() + 1) % pageItems.size();
            mViewPager.setCurrentItem(nextPage, true);
        }
    }

    private void cancelLogin() {
        if (authManager != null) {
            // Called through dialogCallback when a progress dialog is cancelled. With no
            // AuthManager created yet, there is nothing to detach.
            authManager.setCallback(null);
        }
    }

    private void clearLoginCache() {
        PrefsStore.setAccount("");
        PrefsStore.setToken("");

        CacheCleaner.clearAll();
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // Each value the request emits goes to onLocationGranted, and errors are dropped by the
        // empty consumer.
        new com.e.a.b(this)
                .c(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(LoginListActivity::onLocationGranted, Functions.emptyConsumer());
    }

    @Override
    public void finish() {
        // Resets the flag that start checks, so the login screen can be opened again after this
        // one finishes.
        super.finish();
        PrefCache.putBoolean("ENTER_LOGIN", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the AuthManager created by the most recent login call.
        authManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_list);
        ButterKnife.bind(this);

        checkKickOut();
        // initPages must come before initStatusBar and initViewPager, which read pageCount and
        // pageItems. initTopBackground must run before any page scroll callback calls
        // setPageProgress on imageCarousel.
        initPages();
        initStatusBar();
        initTopBackground();
        initViewPager();
        initScroller();
        startAutoScroll();
        requestLocationPermission();

        dialogCallback = () -> LoginListActivity.this.cancelLogin();
        // Registered with true here, and the same listener is passed with false in onDestroy.
        ProgressCancelDispatcher.registerListener(dialogCallback, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (authListener != null) {
            // Set only once a login has started, and this hides any loading it still shows.
            authListener.hideLoading();
        }
        ProgressCancelDispatcher.registerListener(dialogCallback, false);
        // Cleared here as well as in finish, so the flag is reset even when the activity is
        // destroyed without finish being called.
        PrefCache.putBoolean("ENTER_LOGIN", false);
    }

    @OnClick(R.id.login_agree_txt)
    public void onLoginAgress() {
        WebViewActivity.start(this, "https://app.example/privacy.html");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ViewPager vp = null;
        // item defaults to 1, which is the target when leaving the trailing copy.
        int item = 1;
        // Jumps off a copy page without animation when scrolling stops or a new drag begins. At
        // position 0 it moves to pageCount (4, the real page five), and at pageCount + 1 (5) it
        // moves to 1. Both pages show the same content, so the loop looks continuous, and
        // positions 1 to 4 leave vp null so nothing moves.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (currentPage == 0) {
                    vp = mViewPager;
                    item = pageCount;
                } else if (currentPage == pageCount + 1) {
                    vp = mViewPager;
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (currentPage == pageCount + 1) {
                    vp = mViewPager;
                } else if (currentPage == 0) {
                    vp = mViewPager;
                    item = pageCount;
                }
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                // No jump happens while settling, so an animation toward a copy completes first.
                break;
        }

        if (vp != null) {
            vp.setCurrentItem(item, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the current scroll and positionOffset is its
        // fraction toward the next one. For example, position 2 with offset 0.5 gives index 1 and
        // progress 0.5.
        int modPos = toPageIndex(position);
        imageCarousel.setPageProgress(modPos, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        int modPos = toPageIndex(position);
        // The indicator drawable is read by raw position, which also works for the copies because
        // they repeat the edge pages' resources. The selected dot uses the real index.
        mIndicatorView.setFocusedIndicator(pageItems.get(position).indicatorRes);
        mIndicatorView.setSelectedPage(modPos);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @OnClick(R.id.phone_btn)
    public void onPhoneClicked() {
        LoginActivity.start(this);
    }

    @OnClick(R.id.qq_btn)
    public void onQQClicked() {
        login(LoginType.ENUM_QQ);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.wx_btn)
    public void onWXClicked() {
        login(LoginType.ENUM_WX);
    }
}
