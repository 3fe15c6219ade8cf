/*
 * Builds a two-page swipeable screen whose tab order and background order both depend on the
 * logged-in user's gender. onCreate runs the setup steps in a fixed order: views are looked up
 * first, then the tab list is built, then the pager adapter is created from that list, and finally
 * a cross-fade background is attached to the same pager. The `tabs` list is the single source for
 * the adapter's count, fragments and titles. A notification count refresh is also started when the
 * screen opens.
 */
package com.ellelor.findme.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.fragment.FollowFragment;
import com.ellelor.findme.ui.fragment.NavigableFragment;
import com.ellelor.findme.ui.fragment.UnfollowFragment;
import com.ellelor.findme.ui.widget.CrossFadeDrawable;
import com.ellelor.findme.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfessActivity extends BaseLifecycleActivity {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private List<TabInfo2> tabs;
    private ImageView rootBg;

    /**
     * Pairs a tab title with the fragment shown on that page; the adapter reads both fields by
     * position.
     */
    class TabInfo2 {
        private String title;
        private NavigableFragment fragment;

        TabInfo2(String title, NavigableFragment fragment) {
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

    /**
     * Opens this screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ProfessActivity.class);
        context.startActivity(intent);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initViews() {
        rootBg = (ImageView) findViewById(R.id.root_bg);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The title bar's left area acts as the back button and simply finishes the activity.
        findViewById(R.id.title_left_layout).setOnClickListener(v -> onBackClick(v));
    }

    /**
     * Both branches put the same two drawables into the list, only in swapped order, so the first
     * pager page always gets the background that matches its tab. When the user is "M", page 0 is
     * the send page with the send background. Otherwise page 0 is the receive page with the
     * receive background. A missing user falls into the else branch.
     */
    private void initBackground() {
        Drawable left, right;
        List<Drawable> drawables = new ArrayList<>();

        UserInfo info = LoginSession.getCurrentUser();
        if (info != null && info.getGender().equals("M")) {
            left = getResources().getDrawable(R.drawable.profess_send_bg);
            right = getResources().getDrawable(R.drawable.profess_get_bg);

            drawables.add(left);
            drawables.add(right);
        } else {
            left = getResources().getDrawable(R.drawable.profess_get_bg);
            right = getResources().getDrawable(R.drawable.profess_send_bg);

            drawables.add(left);
            drawables.add(right);
        }

        CrossFadeDrawable cd = new CrossFadeDrawable(drawables);
        // Starts the background at page 0 with no scroll offset before any swipe happens.
        cd.setPageProgress(0, 0f);

        rootBg.setBackground(cd);
        // Must run after setupViewPager, so the pager already has its adapter when the drawable is
        // bound to it.
        cd.bindToViewPager(viewPager);
    }

    /**
     * The gender check mirrors initBackground, so titles and fragments line up with the background
     * order. "M" gets send then receive; anyone else, including no logged-in user, gets receive
     * then send.
     */
    private void initTabs() {
        tabs = new ArrayList<>();
        UserInfo info = LoginSession.getCurrentUser();

        if (info != null && info.getGender().equals("M")) {
            tabs.add(new TabInfo2(getString(R.string.tab_profess_send), new UnfollowFragment()));
            tabs.add(new TabInfo2(getString(R.string.tab_profess_receive), new FollowFragment()));
        } else {
            tabs.add(new TabInfo2(getString(R.string.tab_profess_receive), new FollowFragment()));
            tabs.add(new TabInfo2(getString(R.string.tab_profess_send), new UnfollowFragment()));
        }
    }

    /**
     * The adapter hands back the fragment instances stored in `tabs` instead of creating new ones.
     * FragmentPagerAdapter only calls getItem when its FragmentManager has no fragment for that
     * position yet.
     */
    private void setupViewPager() {
        // If the tab strip is missing, no adapter is set at all. The later binding in
        // initBackground then sees a pager without pages.
        if (tabLayout == null) {
            return;
        }

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).getFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getTitle();
            }
        };
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profess);

        // Sizes the status-bar placeholder view so the content starts below the system status bar.
        StatusBarUtils.applyStatusBarHeight(this, findViewById(R.id.status_bar));

        initViews();
        // initTabs must come before setupViewPager, because the adapter's getCount and getItem
        // read `tabs`.
        initTabs();
        setupViewPager();
        initBackground();
        NotificationCenter.getInstance().refreshCountAsync(10001);
    }
}
