/*
 * Pager adapter over a fixed array of TabFragment slots that subclasses fill, turning tab events
 * into fragment callbacks. onTabSelected notifies the newly chosen fragment with onCurrent and,
 * through leaveTab, the previous one with onLeave; onTabClick reports a reselected tab, and
 * isCurrent compares a fragment with the pager's current page.
 */
package com.ellelor.findme.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.netease.nim.uikit.common.fragment.TabFragment;

public abstract class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.OnTabClickListener, TabFragment.State {
    protected final FragmentManager fragmentManager;
    protected TabFragment[] fragments;
    protected Context context;
    protected ViewPager viewPager;

    private int currentPosition = 0;

    public TabPagerAdapter(FragmentManager fragmentManager, int fragmentCount, Context context, ViewPager viewPager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = new TabFragment[fragmentCount];
        this.context = context;
        this.viewPager = viewPager;
        currentPosition = 0;
    }

    public TabFragment getTabFragment(int position) {
        return fragments[position];
    }

    public void setFragmentCount(int count) {
        // Replaces the array, dropping every filled slot.
        fragments = new TabFragment[count];
    }

    /**
     * Repeat selections are ignored; if the target slot is empty, currentPosition is not updated,
     * so the previous tab gets no onLeave.
     */
    public void onTabSelected(int position) {
        if (currentPosition == position)
            return;
        TabFragment f = getFragment(position);
        if (f == null) {
            return;
        }
        f.onCurrent();

        leaveTab(position);
    }

    @Override
    public boolean isCurrent(TabFragment tabFragment) {
        int position = viewPager.getCurrentItem();
        for (int i = 0; i < fragments.length; ++i) {
            if (tabFragment == fragments[i] && i == position) {
                return true;
            }
        }

        return false;
    }

    private void leaveTab(int position) {
        // The old fragment must be fetched before currentPosition is overwritten.
        TabFragment f = getFragment(currentPosition);
        this.currentPosition = position;
        if (f == null) {
            return;
        }
        f.onLeave();
    }

    public void onTabScrolled(int position) {
        TabFragment f = getFragment(position);
        if (f == null) {
            return;
        }
        f.onCurrentScrolled();
    }

    /**
     * Out-of-range positions yield null, which every caller treats as nothing to notify.
     */
    private TabFragment getFragment(int position) {
        if (position >= 0 && position < fragments.length) {
            return fragments[position];
        }
        return null;
    }

    @Override
    public Fragment getItem(int i) {
        // Returns whatever fragment the subclass stored; an unfilled slot yields null.
        return getTabFragment(i);
    }

    @Override
    public void onTabClick(int position) {
        TabFragment f = getFragment(position);
        if (f == null) {
            return;
        }
        f.onCurrentTabClicked();
    }
}
