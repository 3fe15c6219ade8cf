/*
 * Connects each RecentContactViewHolder view field to its view in the row by id and disconnects
 * them all on unbind. The constructor is marked for the UI thread, and calling unbind a second
 * time throws.
 */
package com.ellelor.findme.session.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ellelor.findme.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class RecentContactViewHolder_ViewBinding implements Unbinder {
  private RecentContactViewHolder target;

  @UiThread
  public RecentContactViewHolder_ViewBinding(RecentContactViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or its view is not of the stated class,
    // and names the field in its message.
    target.imgHead = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", HeadImageView.class);
    target.tvNickname = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvMessage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.tvUnread = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.unread_number_tip, "field 'tvUnread'", TextView.class);
    target.vipIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vip_icon, "field 'vipIcon'", ImageView.class);
    target.tvDatetime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tvDatetime'", TextView.class);
    target.imgMsgStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.img_msg_status, "field 'imgMsgStatus'", ImageView.class);
    // The row container is stored only as a View, so no class check is made on it.
    target.mRecentItem = butterknife.internal.Utils.findRequiredView(source, R.id.recent_item, "field 'mRecentItem'");
    target.mBtnTop = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnTop, "field 'mBtnTop'", Button.class);
    target.mBtnDelete = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'mBtnDelete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentContactViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here; any field added there needs a matching
    // line here.
    target.imgHead = null;
    target.tvNickname = null;
    target.tvMessage = null;
    target.tvUnread = null;
    target.vipIcon = null;
    target.tvDatetime = null;
    target.imgMsgStatus = null;
    target.mRecentItem = null;
    target.mBtnTop = null;
    target.mBtnDelete = null;
  }
}
