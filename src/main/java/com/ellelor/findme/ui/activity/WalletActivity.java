/*
 * Runs the wallet screen with a recharge tab and an exchange tab. onCreate binds views and asks
 * BillCache for the bill. The tabs, cross-fading header background and tab strip are built only
 * when that request reports success or failure. After that, pager callbacks keep the tab strip in
 * sync and tell the adapter which tab is selected, but only once scrolling is idle.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.BillInfo;
import com.ellelor.findme.model.MainTab;
import com.ellelor.findme.model.TabInfo;
import com.ellelor.findme.repo.cache.BillCache;
import com.ellelor.findme.ui.adapter.MainTabPagerAdapter;
import com.ellelor.findme.ui.fragment.ExchangeFragment;
import com.ellelor.findme.ui.fragment.RechargeFragment;
import com.ellelor.findme.ui.widget.CrossFadeDrawable;
import com.ellelor.findme.ui.widget.viewpager.PagerSlidingTabStrip;
import com.ellelor.findme.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

//我的钱包入口
public class WalletActivity extends BaseLifecycleActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the last state from onPageScrollStateChanged. It starts at 0, which matches
     * ViewPager.SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MainTabPagerAdapter adapter;
    private ImageView rootBg;

    /**
     * 启动我的钱包
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);

        context.startActivity(intent);
    }

    private void onBackClick(View v){
        finish();
    }

    private void initViews(){
        tabStrip = findViewById(R.id.tabs_layout);
        viewPager = findViewById(R.id.viewpager);
        rootBg = findViewById(R.id.root_bg);

        findViewById(R.id.title_left_layout).setOnClickListener(v->onBackClick(v));
    }

    private void initContent(){
        initTabs();
        initBackground();
        initTabStrip();
    }

    /**
     * Setting the offscreen limit to the tab count (2) keeps both pages alive. Adding the page
     * listener here means pager callbacks that use the adapter only arrive after the adapter
     * exists.
     */
    private void initTabs(){
        List<MainTab> tabs = new ArrayList<>(2);
        tabs.add(new MainTab(0, 0, RechargeFragment.class, R.layout.fragment_recharge, new TabInfo(getString(R.string.tab_recharge))));
        tabs.add(new MainTab(1, 1, ExchangeFragment.class, R.layout.fragment_exchange, new TabInfo(getString(R.string.tab_exchange))));

        adapter = new MainTabPagerAdapter(getSupportFragmentManager(), this, viewPager, tabs);
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * The backgrounds are listed in tab order. Progress starts at page 0 and is then driven by the
     * pager the drawable is bound to.
     */
    private void initBackground(){
        List<Drawable> bgs = new ArrayList<>();
        bgs.add(getResources().getDrawable(R.drawable.wallet_title_bg));
        bgs.add(getResources().getDrawable(R.drawable.exchange_title_bg));

        CrossFadeDrawable fadeDrawable = new CrossFadeDrawable(bgs);
        fadeDrawable.setPageProgress(0, 0);
        rootBg.setBackground(fadeDrawable);
        fadeDrawable.bindToViewPager(viewPager);
    }

    private void initTabStrip(){
        if (tabStrip == null){
            return;
        }
        tabStrip.setTextColors(ContextCompat.getColor(this, R.color.mq_color_FBAF5D), ContextCompat.getColor(this, R.color.mq_color_ED5565), ContextCompat.getColor(this, R.color.white));
        tabStrip.setDrawIndicator(false);
        tabStrip.setSelectedBg(R.drawable.recharge_tab_bg);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(adapter);
    }

    /**
     * Notifies the adapter only when no scroll is in progress. During a swipe, onPageSelected
     * fires while the pager is still settling and is skipped; the later change to idle then calls
     * this again and delivers the selection.
     */
    private void refreshCurrentPage(){
        if (scrollState == ViewPager.SCROLL_STATE_IDLE){
            adapter.onTabSelected(viewPager.getCurrentItem());
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        StatusBarUtils.applyStatusBarHeight(this, findViewById(R.id.status_bar));

        initViews();
        // Both outcomes build the same content. The bill itself is not used here.
        BillCache.getInstance().fetchBill(new BillCache.BillCallback() {
            @Override
            public void onFailure() {
                initContent();
            }
            @Override
            public void onSuccess(BillInfo billInfo) {
                initContent();
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabStrip.onPageScrollStateChanged(state);

        scrollState = state;
        refreshCurrentPage();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the page index is forwarded. The offsets are ignored.
        adapter.onTabScrolled(position);
    }

    @Override
    public void onPageSelected(int position) {
        tabStrip.onPageSelected(position);

        refreshCurrentPage();
    }
}
