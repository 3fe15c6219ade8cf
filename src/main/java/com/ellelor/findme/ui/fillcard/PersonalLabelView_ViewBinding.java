/*
 * Binds PersonalLabelView to its layout. The title, content and recycler view are looked up into
 * fields, and next_step is both stored in mNextStep and wired to onHandleNextClick through a
 * debounced listener. unbind nulls the four fields and detaches that one listener; a second call
 * throws IllegalStateException.
 */
package com.ellelor.findme.ui.fillcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class PersonalLabelView_ViewBinding implements Unbinder {
    private PersonalLabelView personalLabelView;
    private View nextStepView;

    @UiThread
    public PersonalLabelView_ViewBinding(final PersonalLabelView personalLabelView, View view) {
        this.personalLabelView = personalLabelView;
        personalLabelView.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
        personalLabelView.mContent = Utils.findRequiredViewAsType(view, R.id.content, "field 'mContent'", TextView.class);
        View nextStep = Utils.findRequiredView(view, R.id.next_step, "field 'mNextStep' and method 'onHandleNextClick'");
        personalLabelView.mNextStep = Utils.castView(nextStep, R.id.next_step, "field 'mNextStep'", TextView.class);
        this.nextStepView = nextStep;
        nextStep.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                personalLabelView.onHandleNextClick();
            }
        });
        // The target uses none of these fields until ButterKnife.bind returns in init, so lookup
        // order here does not matter to it.
        personalLabelView.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalLabelView personalLabelView = this.personalLabelView;
        if (personalLabelView != null) {
            this.personalLabelView = null;
            personalLabelView.mTitle = null;
            personalLabelView.mContent = null;
            personalLabelView.mNextStep = null;
            personalLabelView.mRecyclerView = null;
            // The listener is removed through the kept reference, since mNextStep has just been
            // nulled.
            this.nextStepView.setOnClickListener(null);
            this.nextStepView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
