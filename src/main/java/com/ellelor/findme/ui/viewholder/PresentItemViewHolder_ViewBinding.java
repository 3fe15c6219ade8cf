/*
 * Assigns PresentItemViewHolder's four fields (gift image, count, price and loading spinner) from
 * the cell layout by id, requiring each view to exist and have the expected type. unbind clears
 * all four and drops the holder reference.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class PresentItemViewHolder_ViewBinding implements Unbinder {
    private PresentItemViewHolder target;

    @UiThread
    public PresentItemViewHolder_ViewBinding(PresentItemViewHolder target, View source) {
        this.target = target;

        target.mGiftItemImage = Utils.findRequiredViewAsType(source, R.id.gift_item_image, "field 'mGiftItemImage'", ImageView.class);
        target.mGiftItemNumber = Utils.findRequiredViewAsType(source, R.id.gift_item_number, "field 'mGiftItemNumber'", TextView.class);
        target.mGiftItemPrice = Utils.findRequiredViewAsType(source, R.id.gift_item_price, "field 'mGiftItemPrice'", TextView.class);
        // The spinner is checked as a ProgressBar, so the layout must use that type or a subclass
        // under this id.
        target.mPresentLoading = Utils.findRequiredViewAsType(source, R.id.present_loading, "field 'mPresentLoading'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PresentItemViewHolder target = this.target;
        // Unbinding twice throws, since the holder reference is already null after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGiftItemImage = null;
        target.mGiftItemNumber = null;
        target.mGiftItemPrice = null;
        target.mPresentLoading = null;
    }
}
