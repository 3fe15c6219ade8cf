/*
 * Builds the main screen's pager, with one TabContainerFragment per MainTab, stored in the
 * inherited fragments array at the tab's own index. The constructor passes the tab count to the
 * superclass and then runs setTabs. For each tab, setTabs reuses a fragment that the
 * FragmentManager already holds under the pager's switcher tag, and creates a new one only when
 * none matches. Either way the fragment is handed this adapter and its tab.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.ellelor.findme.model.MainTab;
import com.ellelor.findme.ui.fragment.TabContainerFragment;
import com.ellelor.findme.ui.widget.viewpager.TabPagerAdapter;

import java.util.List;

/**
 * 主页面Fragment容器的adapter
 */
public class MainTabPagerAdapter extends TabPagerAdapter {
	private List<MainTab> tabs;

	public MainTabPagerAdapter(FragmentManager fm, Context context, ViewPager pager, List<MainTab> mainTabs) {
		super(fm,mainTabs.size(),context.getApplicationContext(),pager);
		setTabs(mainTabs);
	}

	/**
	 * Rebuilds the tag in the format FragmentPagerAdapter uses for the fragments it adds. For
	 * example, pager id 7 and index 2 give "android:switcher:7:2".
	 */
	private static String makeFragmentTag(int pagerId, long index) {
		return "android:switcher:" + pagerId + ":" + index;
	}

	public void setTabs(List<MainTab> tabs) {
		setFragmentCount(tabs.size());
		this.tabs = tabs;
		for (MainTab tab : this.tabs) {//初始化全部Fragment
			TabContainerFragment tabFragment = null;
			try {
				List<Fragment> fragments = fragmentManager.getFragments();
				if(fragments != null){
					for (Fragment item : fragments) {
						String fragTag = item.getTag();
						// The match uses the tab's own index rather than its place in the list, so
						// the tab index must equal the slot the pager used.
						boolean findTab = fragTag != null && fragTag.equals(makeFragmentTag(this.viewPager.getId(), tab.getTabIndex()));
						if (findTab) {
							tabFragment = (TabContainerFragment)item;
							break;
						}
					}
				}
				// newInstance needs a public no-argument constructor. If it fails, the error is
				// printed and that tab's array slot is left unfilled.
				if(tabFragment == null)
					tabFragment = (TabContainerFragment) tab.getClazz().newInstance();
				tabFragment.setState(this);
				tabFragment.bindTab(tab);
				this.fragments[tab.getTabIndex()] = tabFragment;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		return tabs == null ? 0 :tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		MainTab tab = tabs.get(position);
		// Falls back to an empty title when the tab or its info is missing.
		return tab != null && tab.getTabInfo() != null ? tab.getTabInfo().getTabName() : "";
	}
}
