/*
 * Binds HobbyView to its layout. next_step is stored in mNextStep and calls onNextClicked.
 * appointment_btn and friend_btn are not stored in the target; both call onViewSelected with the
 * clicked view. unbind clears the one field and the three listeners, and throws if run a second
 * time.
 */
package com.ellelor.findme.ui.fillcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class HobbyView_ViewBinding implements Unbinder {
    private HobbyView hobbyView;
    private View nextStepView;
    private View appointmentView;
    private View friendView;

    @UiThread
    public HobbyView_ViewBinding(final HobbyView hobbyView, View view) {
        this.hobbyView = hobbyView;
        View nextStep = Utils.findRequiredView(view, R.id.next_step, "field 'mNextStep' and method 'onNextClicked'");
        hobbyView.mNextStep = Utils.castView(nextStep, R.id.next_step, "field 'mNextStep'", TextView.class);
        this.nextStepView = nextStep;
        nextStep.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                hobbyView.onNextClicked();
            }
        });
        // Only the method is bound here. The lookup still fails at bind time if the id is missing,
        // but no HobbyView field receives the view; it is kept here only so unbind can remove its
        // listener.
        View appointment = Utils.findRequiredView(view, R.id.appointment_btn, "method 'onViewSelected'");
        this.appointmentView = appointment;
        appointment.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Passing the clicked view is what lets onViewSelected toggle the right one of the
                // two buttons.
                hobbyView.onViewSelected(view);
            }
        });
        View friend = Utils.findRequiredView(view, R.id.friend_btn, "method 'onViewSelected'");
        this.friendView = friend;
        friend.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                hobbyView.onViewSelected(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HobbyView hobbyView = this.hobbyView;
        if (hobbyView != null) {
            this.hobbyView = null;
            hobbyView.mNextStep = null;
            this.nextStepView.setOnClickListener(null);
            this.nextStepView = null;
            this.appointmentView.setOnClickListener(null);
            this.appointmentView = null;
            this.friendView.setOnClickListener(null);
            this.friendView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
