/*
 * ButterKnife binding that assigns EditLabelViewHolder's label button from the source view and
 * nulls it on unbind().
 */
package com.ellelor.findme.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class EditLabelViewHolder_ViewBinding implements Unbinder {
    private EditLabelViewHolder target;

    @UiThread
    public EditLabelViewHolder_ViewBinding(EditLabelViewHolder target, View source) {
        this.target = target;

        // Throws when R.id.label_button is missing or is not a TextView, naming the field in the
        // message.
        target.mLabelButton = Utils.findRequiredViewAsType(source, R.id.label_button, "field 'mLabelButton'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditLabelViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind() fail with IllegalStateException.
        this.target = null;

        target.mLabelButton = null;
    }
}
