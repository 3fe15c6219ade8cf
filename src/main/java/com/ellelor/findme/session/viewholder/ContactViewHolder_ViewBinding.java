/*
 * Fills the ContactViewHolder divider field from a source view and clears it again on unbind.
 */
package com.ellelor.findme.session.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.ellelor.findme.R;

public class ContactViewHolder_ViewBinding implements Unbinder {
  private ContactViewHolder target;

  @UiThread
  public ContactViewHolder_ViewBinding(ContactViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws if the layout has no bottom_line view, and names the field in its
    // message.
    target.mBottomDivider = butterknife.internal.Utils.findRequiredView(source, R.id.bottom_line, "field 'mBottomDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactViewHolder target = this.target;
    // The first unbind clears the target, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomDivider = null;
  }
}
