/*
 * ButterKnife binding for IncomeViewHolder. It assigns the divider image and the income text from
 * the source view, and unbind() nulls both.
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

public class IncomeViewHolder_ViewBinding implements Unbinder {
    private IncomeViewHolder target;

    @UiThread
    public IncomeViewHolder_ViewBinding(IncomeViewHolder target, View source) {
        this.target = target;

        // Both lookups throw when the id is missing or the view is of another type; the string
        // names the field in the error.
        target.mDeliverLeft = Utils.findRequiredViewAsType(source, R.id.deliver_left, "field 'mDeliverLeft'", ImageView.class);
        target.mBtnIncome = Utils.findRequiredViewAsType(source, R.id.btn_income, "field 'mBtnIncome'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IncomeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind() throw IllegalStateException.
        this.target = null;

        target.mDeliverLeft = null;
        target.mBtnIncome = null;
    }
}
