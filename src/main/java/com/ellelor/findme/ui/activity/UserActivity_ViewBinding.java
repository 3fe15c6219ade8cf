/*
 * Connects each @BindView field of UserActivity to the view with its id under a source view, and
 * clears them again in unbind. The constructor looks up all seventeen fields;
 * findRequiredViewAsType also checks the view's class, while user_edit is fetched as a plain View.
 * A lookup that finds no view throws, and the description string names the field. unbind may run
 * only once, because it nulls target first and a later call then throws IllegalStateException.
 */
package com.ellelor.findme.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.ellelor.findme.R;
import com.youth.banner.DBanner;

public class UserActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; a null value marks the binding as already cleared.
   */
  private UserActivity target;

  @UiThread
  public UserActivity_ViewBinding(UserActivity target, View source) {
    this.target = target;

    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.user_banner, "field 'mBanner'", DBanner.class);
    target.mVipMark = Utils.findRequiredViewAsType(source, R.id.vip_mark, "field 'mVipMark'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mUserAge = Utils.findRequiredViewAsType(source, R.id.user_age, "field 'mUserAge'", TextView.class);
    target.mConstellation = Utils.findRequiredViewAsType(source, R.id.constellation, "field 'mConstellation'", TextView.class);
    target.mPlace = Utils.findRequiredViewAsType(source, R.id.place, "field 'mPlace'", TextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGender'", ImageView.class);
    // No type check here, because the field is declared as View.
    target.mUserEdit = Utils.findRequiredView(source, R.id.user_edit, "field 'mUserEdit'");
    target.mUserSign = Utils.findRequiredViewAsType(source, R.id.user_sign, "field 'mUserSign'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mIconBack = Utils.findRequiredViewAsType(source, R.id.icon_back, "field 'mIconBack'", ImageView.class);
    target.mIconMore = Utils.findRequiredViewAsType(source, R.id.icon_more, "field 'mIconMore'", ImageView.class);
    target.mIconShare = Utils.findRequiredViewAsType(source, R.id.icon_share, "field 'mIconShare'", ImageView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mUserPublish = Utils.findRequiredViewAsType(source, R.id.user_publish, "field 'mUserPublish'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserActivity target = this.target;
    // A second unbind call finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard trips on any later call even though clearing the
    // fields themselves cannot fail.
    this.target = null;

    // Nulling every field leaves the activity holding no references to these views after unbind.
    target.mAppBarLayout = null;
    target.mBanner = null;
    target.mVipMark = null;
    target.mUserName = null;
    target.mUserAge = null;
    target.mConstellation = null;
    target.mPlace = null;
    target.mGender = null;
    target.mUserEdit = null;
    target.mUserSign = null;
    target.mToolbar = null;
    target.mIconBack = null;
    target.mIconMore = null;
    target.mIconShare = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mUserPublish = null;
  }
}
