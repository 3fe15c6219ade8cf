/*
 * Binds UserInfoBottom to views found under a source view. The constructor fills the four view
 * fields by id and gives three of them debounced click listeners that call the matching handlers.
 * It keeps its own references to those three so unbind can detach them after clearing the target's
 * fields. unbind may run once; the target field is the guard.
 */
package com.ellelor.findme.ui.uihelper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class UserInfoBottom_ViewBinding implements Unbinder {
    private UserInfoBottom target;

    private View viewUserMsg;
    private View viewUserConfession;
    private View viewUserLove;

    @UiThread
    public UserInfoBottom_ViewBinding(final UserInfoBottom target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method for the error raised when the id is
        // missing from source.
        view = Utils.findRequiredView(source, R.id.user_msg, "field 'mUserMsg' and method 'onHandleMsg'");
        target.mUserMsg = view;
        viewUserMsg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHandleMsg();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_confession, "field 'mUserConfession' and method 'onHandleConfession'");
        target.mUserConfession = view;
        viewUserConfession = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHandleConfession();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_love, "field 'mUserLove' and method 'onHandleLove'");
        target.mUserLove = view;
        viewUserLove = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHandleLove();
            }
        });
        // The heart view takes no click listener, so no reference to it is kept for unbind.
        target.mHeartView = Utils.findRequiredView(source, R.id.match_heart, "field 'mHeartView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        UserInfoBottom target = this.target;
        // The target is nulled first, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserMsg = null;
        target.mUserConfession = null;
        target.mUserLove = null;
        target.mHeartView = null;

        viewUserMsg.setOnClickListener(null);
        viewUserMsg = null;
        viewUserConfession.setOnClickListener(null);
        viewUserConfession = null;
        viewUserLove.setOnClickListener(null);
        viewUserLove = null;
    }
}
