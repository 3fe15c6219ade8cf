/*
 * ButterKnife binding for AchieveViewHolder. The constructor finds R.id.auth_view in the source
 * view and stores it in mAuthView, and unbind() clears it.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.widget.AuthView;

public class AchieveViewHolder_ViewBinding implements Unbinder {
    private AchieveViewHolder target;

    @UiThread
    public AchieveViewHolder_ViewBinding(AchieveViewHolder target, View source) {
        this.target = target;

        // Throws when the view is absent or is not an AuthView; the error message names the field.
        target.mAuthView = Utils.findRequiredViewAsType(source, R.id.auth_view, "field 'mAuthView'", AuthView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AchieveViewHolder target = this.target;
        // target is nulled on the first unbind(), so a second call throws instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAuthView = null;
    }
}
