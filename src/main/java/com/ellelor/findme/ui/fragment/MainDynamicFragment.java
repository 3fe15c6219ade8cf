/*
 * Hosts a pager with a sliding tab strip for dynamic content, plus a left button that opens a
 * publish-choice dialog. onCreateView finds the tab layout, pager and left button.
 * onActivityCreated then builds the page list, attaches a FragmentPagerAdapter over it and links
 * the tab strip, so initPages must run before setupPager reads the pages. onEnter asks
 * NotificationCenter to refresh a count asynchronously.
 */
package com.ellelor.findme.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.ellelor.findme.R;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.ui.dialog.PublishSelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页-动态
 */

public class MainDynamicFragment extends NavigableFragment {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private View leftLayout;

    private List<PageEntry> pages;

    private void showLeftDialog(View v) {
        new PublishSelectDialog(getContext()).show();
    }

    private void initPages() {
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setUserInfo("",true);

        // A new list replaces any earlier one each time onActivityCreated runs; it holds a single
        // entry.
        pages = new ArrayList<>();

        pages.add(new PageEntry(getString(R.string.dynamic), videoFragment));
    }

    private void setupPager() {
        // The pager gets an adapter only when the layout has a tab strip; without one, both stay
        // unset.
        if (tabLayout != null) {
            // The adapter uses the activity's fragment manager rather than this fragment's child
            // manager, so page fragments are attached at activity level.
            viewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    // The page count follows the list size, which is one here, so the tab strip
                    // shows one tab.
                    return pages.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return pages.get(position).getFragment();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return pages.get(position).getTitle();
                }
            });
            tabLayout.setViewPager(viewPager);
        }
    }

    @Override
    public void onEnter() {
        // This runs on each entry to the page and returns without waiting for the refresh.
        NotificationCenter.getInstance().refreshCountAsync(8001);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initPages();
        setupPager();

        // leftLayout was found in onCreateView, which runs before onActivityCreated, so it is set
        // by now.
        leftLayout.setOnClickListener(this::showLeftDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_dynamic_fragment, container, false);

        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.main_video_tab_pager);
        leftLayout = root.findViewById(R.id.left_layout);

        return root;
    }

    /**
     * Pairs a tab title with its fragment; as a non-static inner class it also holds a reference
     * to the enclosing fragment.
     */
    class PageEntry {
        private String title;
        private NavigableFragment fragment;

        public PageEntry(String title, NavigableFragment fragment) {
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
