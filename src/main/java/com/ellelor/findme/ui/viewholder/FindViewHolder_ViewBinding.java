/*
 * ButterKnife binding for FindViewHolder. It assigns the avatar, VIP icon and name views from the
 * source view and nulls all three on unbind().
 */
package com.ellelor.findme.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class FindViewHolder_ViewBinding implements Unbinder {
    private FindViewHolder target;

    @UiThread
    public FindViewHolder_ViewBinding(FindViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another type, so the row layout
        // must contain all three.
        target.mItemHead = Utils.findRequiredViewAsType(source, R.id.item_head, "field 'mItemHead'", HeadImageView.class);
        target.mVipIcon = Utils.findRequiredViewAsType(source, R.id.vip_icon, "field 'mVipIcon'", ImageView.class);
        target.mItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mItemName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FindViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a repeated unbind() throws
        // IllegalStateException.
        this.target = null;

        target.mItemHead = null;
        target.mVipIcon = null;
        target.mItemName = null;
    }
}
