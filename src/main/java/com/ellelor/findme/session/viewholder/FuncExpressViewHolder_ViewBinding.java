/*
 * Fills the FuncExpressViewHolder text fields from a source view and clears them on unbind.
 */
package com.ellelor.findme.session.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ellelor.findme.R;

public class FuncExpressViewHolder_ViewBinding implements Unbinder {
  private FuncExpressViewHolder target;

  @UiThread
  public FuncExpressViewHolder_ViewBinding(FuncExpressViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or its view is not a TextView, and names the field
    // in its message.
    target.mExpressContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.express_content, "field 'mExpressContent'", TextView.class);
    target.mUnreadNumber = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.unread_number, "field 'mUnreadNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FuncExpressViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExpressContent = null;
    target.mUnreadNumber = null;
  }
}
