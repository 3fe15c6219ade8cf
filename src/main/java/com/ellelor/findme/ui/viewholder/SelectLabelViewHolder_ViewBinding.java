/*
 * Assigns SelectLabelViewHolder's label button from the layout by id, requiring a TextView there.
 * unbind clears that field once and throws on a second call.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class SelectLabelViewHolder_ViewBinding implements Unbinder {
    private SelectLabelViewHolder target;

    @UiThread
    public SelectLabelViewHolder_ViewBinding(SelectLabelViewHolder target, View source) {
        this.target = target;

        // This fails here if label_button is missing or is not a TextView.
        target.mBtnIncome = Utils.findRequiredViewAsType(source, R.id.label_button, "field 'mBtnIncome'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectLabelViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnIncome = null;
    }
}
