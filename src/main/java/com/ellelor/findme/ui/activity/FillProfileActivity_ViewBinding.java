/*
 * Connects FillProfileActivity's fields to views in its layout and forwards ViewPager page
 * selections to onPageChanged, ignoring the other two page callbacks. unbind undoes all of this
 * exactly once and throws on a second call.
 */
package com.ellelor.findme.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class FillProfileActivity_ViewBinding implements Unbinder {

    private FillProfileActivity target;
    /**
     * The pager and its listener are kept here because unbind clears target.mViewPager before it
     * removes the listener.
     */
    private View pagerView;
    private ViewPager.OnPageChangeListener pageListener;

    @UiThread
    public FillProfileActivity_ViewBinding(FillProfileActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no view with this id; the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.view_pager, "field 'mViewPager' and method 'onPageChanged'");
        target.mViewPager = Utils.castView(view, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        this.pagerView = view;
        this.pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                target.onPageChanged(position);
            }
        };
        ((ViewPager) view).addOnPageChangeListener(this.pageListener);
        target.mTopBg = Utils.findRequiredViewAsType(source, R.id.top_bg, "field 'mTopBg'", ImageView.class);
        target.mStatusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'mStatusBar'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FillProfileActivity target = this.target;
        // Calling unbind a second time fails loudly instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mTopBg = null;
        target.mStatusBar = null;

        ((ViewPager) this.pagerView).removeOnPageChangeListener(this.pageListener);
        this.pageListener = null;
        this.pagerView = null;
    }
}
