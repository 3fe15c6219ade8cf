/*
 * Binds ProfileFragment's eleven view fields from the inflated layout and clears them again in
 * unbind. No click listeners are attached, so unbind only nulls fields. It runs on the UI thread,
 * and unbind may be called once per instance.
 */
package com.ellelor.findme.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; the null check there uses it to reject a second call.
   */
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // Each lookup throws if its ID is missing from source or the view is not of the stated class,
    // naming the field in the message.
    target.mHeightView = Utils.findRequiredViewAsType(source, R.id.height_view, "field 'mHeightView'", TextView.class);
    target.mWeightView = Utils.findRequiredViewAsType(source, R.id.weight_view, "field 'mWeightView'", TextView.class);
    target.mAddressView = Utils.findRequiredViewAsType(source, R.id.address_view, "field 'mAddressView'", TextView.class);
    target.mAchieveView = Utils.findRequiredViewAsType(source, R.id.achieve_view, "field 'mAchieveView'", RecyclerView.class);
    target.mCharacterView = Utils.findRequiredViewAsType(source, R.id.character_view, "field 'mCharacterView'", RecyclerView.class);
    target.mCharacterHintText = Utils.findRequiredViewAsType(source, R.id.character_hint_text, "field 'mCharacterHintText'", TextView.class);
    target.mInterestView = Utils.findRequiredViewAsType(source, R.id.interest_view, "field 'mInterestView'", RecyclerView.class);
    target.mInterestHintText = Utils.findRequiredViewAsType(source, R.id.interest_hint_text, "field 'mInterestHintText'", TextView.class);
    target.mAppointmentView = Utils.findRequiredViewAsType(source, R.id.appointment_view, "field 'mAppointmentView'", RecyclerView.class);
    target.mAppointmentHintText = Utils.findRequiredViewAsType(source, R.id.appointment_hint_text, "field 'mAppointmentHintText'", TextView.class);
    target.mAchieveTitle = Utils.findRequiredViewAsType(source, R.id.achieve_title, "field 'mAchieveTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // Calling unbind twice throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the fragment no longer keeps views from the
    // destroyed layout.
    target.mHeightView = null;
    target.mWeightView = null;
    target.mAddressView = null;
    target.mAchieveView = null;
    target.mCharacterView = null;
    target.mCharacterHintText = null;
    target.mInterestView = null;
    target.mInterestHintText = null;
    target.mAppointmentView = null;
    target.mAppointmentHintText = null;
    target.mAchieveTitle = null;
  }
}
