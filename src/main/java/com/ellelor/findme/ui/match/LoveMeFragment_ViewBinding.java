/*
 * Butter Knife binding that fills LoveMeFragment's three extra view fields from the inflated view
 * after the base binding has run, and clears them on unbind before delegating to the base.
 */
package com.ellelor.findme.ui.match;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class LoveMeFragment_ViewBinding extends BaseMatchFragment_ViewBinding {
    private LoveMeFragment target2;

    @UiThread
    public LoveMeFragment_ViewBinding(LoveMeFragment target2, View view) {
        super(target2, view);
        this.target2 = target2;

        target2.mBuyVip = Utils.findRequiredViewAsType(view, R.id.buy_vip, "field 'mBuyVip'", TextView.class);
        target2.mVipView = Utils.findRequiredViewAsType(view, R.id.vip_view, "field 'mVipView'", FrameLayout.class);
        target2.mLoveNumber = Utils.findRequiredViewAsType(view, R.id.love_number, "field 'mLoveNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        LoveMeFragment target2 = this.target2;
        if (target2 == null) {
            // A second unbind fails here, because the first call nulls target2.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target2 = null;

        target2.mBuyVip = null;
        target2.mVipView = null;
        target2.mLoveNumber = null;

        super.unbind();
    }
}
