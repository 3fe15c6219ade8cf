/*
 * Hosts three match tabs in a ViewPager with a sliding tab strip, opened and closed with a
 * vertical slide. currentIndex tracks the visible tab. Each switch, by swipe or by selectTab,
 * calls onLeave on the old fragment and onEnter on the new one. Each fragment gets the activity as
 * its leave guard, which allows only the current tab's fragment. Type 5 MatchEvents on the RxBus
 * pick a tab from their count. A NotificationCenter count listener shows dots on tabs 2 and 1 for
 * the 9001 and 9002 keys, and it is removed in onDestroy.
 */
package com.ellelor.findme.ui.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.ellelor.findme.R;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.fragment.NavigableFragment;
import com.ellelor.findme.ui.uimodel.BaseTab;
import com.ellelor.findme.util.StatusBarUtils;
import com.netease.nim.uikit.RxBus;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class MatchActivity extends BaseLifecycleActivity implements NavigableFragment.LeaveGuard {

    private List<BaseTab> tabs;
    private int currentIndex;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MatchActivity.class));
        // Pairs with finish, which plays the reverse slide.
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.activity_stay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        initViews();
        initTabs();
        initPager();
        subscribeEvents();
        NotificationCenter.getInstance().addListener(matchListener);
        // Requests the counts for both keys at start, so the dots can appear before either tab is
        // entered.
        NotificationCenter.getInstance().refreshCount(9001);
        NotificationCenter.getInstance().refreshCount(9002);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void initViews() {
        StatusBarUtils.setupImmersive(this, findViewById(R.id.status_bar));

        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(pageListener);

        findViewById(R.id.match_close).setOnClickListener(this::onCloseClick);
    }

    private void initTabs() {
        tabs = new ArrayList<>();
        tabs.add(new BaseTab(getString(R.string.match_me_love), new MyLoveFragment()));
        tabs.add(new BaseTab(getString(R.string.match_all_love), new EachOtherFragment()));
        // The order fixes the indices used elsewhere: 0 MyLove, 1 EachOther, 2 LoveMe, matching
        // the dot positions in matchListener.
        tabs.add(new BaseTab(getString(R.string.match_love_me), new LoveMeFragment()));

        for (BaseTab tab : tabs) {
            tab.getFragment().setLeaveGuard(this);
        }
    }

    private void initPager() {
        viewPager.setAdapter(new TabPagerAdapter());
        // No onEnter is called for the first tab here; only later switches go through the page
        // listener or selectTab.
        currentIndex = 0;
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(currentIndex);
        // With three pages and a limit of 3, every tab's fragment stays attached while swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    @SuppressLint("CheckResult")
    private void subscribeEvents() {
        RxBus.get().toObservable(MatchEvent.class)
                .filter(MatchActivity::isCountEvent)
                .map(MatchEvent::getCount)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::selectTab, Functions.emptyConsumer());
    }

    public void selectTab(int index) {
        // Any nonzero index selects tab 1, so selectTab(2) shows the EachOther tab; only 0 selects
        // the first tab.
        int next = index == 0 ? 0 : 1;
        if (next != currentIndex) {
            tabs.get(currentIndex).getFragment().onLeave();
        }
        currentIndex = next;
        // onEnter runs even when the tab is unchanged, while onLeave runs only on a real switch.
        tabs.get(currentIndex).getFragment().onEnter();
        // currentIndex is already updated, so the page listener sees no change and does not repeat
        // onLeave and onEnter.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public boolean canLeave(NavigableFragment fragment) {
        // Only the fragment of the current tab may leave.
        return tabs.get(currentIndex).getFragment() == fragment;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    private static boolean isCountEvent(MatchEvent event) {
        return event.getType() == 5;
    }

    private ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Skips repeat selections, including the one triggered by selectTab, which has already
            // updated currentIndex.
            if (currentIndex == position) {
                return;
            }

            tabs.get(currentIndex).getFragment().onLeave();
            currentIndex = position;
            tabs.get(currentIndex).getFragment().onEnter();
        }
    };

    private NotificationCenter.CountListener matchListener = new NotificationCenter.CountListener() {
        @Override
        public void onCountChanged(int event, int count) {
            if (event == 9001) {
                // The dot shows on any nonzero count and hides at 0.
                tabLayout.showDot(2, count != 0);
            } else if (event == 9002) {
                tabLayout.showDot(1, count != 0);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(matchListener);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        private TabPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getName();
        }
    }
}
