// Stand-in for florent37 ViewAnimator (com.github.florent37.viewanimator.ViewAnimator): a fluent
// builder of real property animations. Each animate/thenAnimate step is an AnimatorSet of
// ObjectAnimators played together; the steps play one after another, with onStart called when the
// whole starts and onStop when it ends.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    static final long DEFAULT_DURATION = 3000;

    private final List<AnimationBuilder> steps = new ArrayList<>();
    AnimationListener.Start startListener;
    AnimationListener.Stop stopListener;

    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addStep(views);
    }

    AnimationBuilder addStep(View... views) {
        AnimationBuilder step = new AnimationBuilder(this, views);
        steps.add(step);
        return step;
    }

    ViewAnimator start() {
        List<Animator> sets = new ArrayList<>();
        for (AnimationBuilder step : steps) {
            sets.add(step.build());
        }
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(sets);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        all.start();
        return this;
    }
}
