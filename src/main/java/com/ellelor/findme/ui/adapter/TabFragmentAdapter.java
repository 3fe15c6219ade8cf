/*
 * Creates one NavigableFragment per MainTabs entry in the constructor, before the pager asks for
 * any. Each fragment gets the tab's optional args under the key "fragment_bundle" and is stored
 * back on its tab. getItem and getCount then serve these instances by position.
 */
package com.ellelor.findme.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellelor.findme.model.MainTabs;
import com.ellelor.findme.ui.fragment.NavigableFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<NavigableFragment> createFragments = new ArrayList<>();
    private List<MainTabs> tabs;

    public TabFragmentAdapter(FragmentManager fm, List<MainTabs> mainTabs){
        super(fm);
        this.tabs = mainTabs;
        instantiateFragments();
    }

    private void instantiateFragments() {
        // One try covers the whole loop. A failed instantiation stops creation for that tab and
        // every later one, so getCount only counts the tabs created before it.
        try {
            for (MainTabs mainTab : tabs) {
                NavigableFragment navigableFragment =
                        (NavigableFragment) mainTab.fragmentClass().newInstance();
                if (mainTab.getArgs() != null) {
                    Bundle bundle = new Bundle();
                    // putSerializable requires the args to be Serializable. The receiving fragment
                    // reads them back under the same key.
                    bundle.putSerializable("fragment_bundle", mainTab.getArgs());
                    navigableFragment.setArguments(bundle);
                }
                mainTab.setTabFragment(navigableFragment);
                createFragments.add(navigableFragment);
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return createFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Always returns the same prebuilt instance. FragmentPagerAdapter only asks for it when
        // the FragmentManager has no fragment under its tag.
        return createFragments.get(position);
    }
}
