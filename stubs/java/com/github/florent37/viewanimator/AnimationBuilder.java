// Stand-in for florent37 ViewAnimator's AnimationBuilder: one step of a ViewAnimator, whose
// property animations (ObjectAnimator/ValueAnimator) run together.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final ViewAnimator animator;
    private final View[] views;
    private final List<ValueAnimator> parts = new ArrayList<>();
    private long duration = -1;
    private long startDelay;
    private Interpolator interpolator;
    private int repeatCount;
    private int repeatMode = ValueAnimator.RESTART;

    AnimationBuilder(ViewAnimator animator, View... views) {
        this.animator = animator;
        this.views = views;
    }

    private AnimationBuilder property(String name, float... values) {
        for (View view : views) {
            parts.add(ObjectAnimator.ofFloat(view, name, values));
        }
        return this;
    }

    public AnimationBuilder alpha(float... values) {
        return property("alpha", values);
    }

    public AnimationBuilder scaleX(float... values) {
        return property("scaleX", values);
    }

    public AnimationBuilder scaleY(float... values) {
        return property("scaleY", values);
    }

    public AnimationBuilder scale(float... values) {
        return scaleX(values).scaleY(values);
    }

    public AnimationBuilder translationX(float... values) {
        return property("translationX", values);
    }

    public AnimationBuilder translationY(float... values) {
        return property("translationY", values);
    }

    public AnimationBuilder pivotX(float pivotX) {
        for (View view : views) {
            view.setPivotX(pivotX);
        }
        return this;
    }

    public AnimationBuilder pivotY(float pivotY) {
        for (View view : views) {
            view.setPivotY(pivotY);
        }
        return this;
    }

    public AnimationBuilder custom(AnimationListener.Update update, float... values) {
        for (View view : views) {
            ValueAnimator a = ValueAnimator.ofFloat(values);
            a.addUpdateListener(v -> update.update(view, (Float) v.getAnimatedValue()));
            parts.add(a);
        }
        return this;
    }

    public AnimationBuilder width(float... values) {
        return custom((view, value) -> size(view, (int) value, true), values);
    }

    public AnimationBuilder height(float... values) {
        return custom((view, value) -> size(view, (int) value, false), values);
    }

    private static void size(View view, int value, boolean width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (width) {
            lp.width = value;
        } else {
            lp.height = value;
        }
        view.setLayoutParams(lp);
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder startDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public AnimationBuilder repeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * The start and stop listeners are kept on the one ViewAnimator that all steps share. In this
     * stub, an onStart set in any step fires when the whole sequence starts, and a later call
     * replaces an earlier one. In florent37 ViewAnimator, each thenAnimate step is its own
     * ViewAnimator, and its listeners fire when that step starts and ends.
     */
    public AnimationBuilder onStart(AnimationListener.Start listener) {
        animator.startListener = listener;
        return this;
    }

    /**
     * Like onStart, this stop listener fires only after the last step ends, whichever step set it;
     * the library instead calls a step's onStop when that step's own animation ends.
     */
    public AnimationBuilder onStop(AnimationListener.Stop listener) {
        animator.stopListener = listener;
        return this;
    }

    public AnimationBuilder thenAnimate(View... views) {
        return animator.addStep(views);
    }

    public ViewAnimator start() {
        return animator.start();
    }

    Animator build() {
        for (ValueAnimator part : parts) {
            part.setRepeatCount(repeatCount);
            part.setRepeatMode(repeatMode);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new ArrayList<Animator>(parts));
        set.setDuration(duration >= 0 ? duration : ViewAnimator.DEFAULT_DURATION);
        set.setStartDelay(startDelay);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        return set;
    }
}
