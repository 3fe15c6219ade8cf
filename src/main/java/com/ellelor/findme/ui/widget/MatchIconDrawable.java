/*
 * Animated match icon that shows one of eight frames, picked from a progress value between 0 and
 * 1. Each frame is a StateListDrawable holding its own selected image and one shared unselected
 * image, and onStateChange passes state changes to every frame at once. start runs a ValueAnimator
 * that drives setProgress toward 1 and resets progress to 0 at the end. draw maps progress to a
 * frame index that climbs to the last frame at the midpoint and falls back to frame 0 at 1.
 */
package com.ellelor.findme.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ellelor.findme.R;
import com.ellelor.findme.repo.AppSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配图标帧动画，progress 范围 0 - 1
 */
public class MatchIconDrawable extends StateListDrawable implements Animatable {

    private List<StateListDrawable> frames;

    private float progress;

    private ValueAnimator animator;

    public MatchIconDrawable() {
        initFrames();
    }

    private void initFrames() {
        frames = new ArrayList<>();

        Drawable unSelectedDrawable = ContextCompat.getDrawable(AppSession.getAppContext(), R.drawable.match_icon_unselected);
        // Every frame and its images are sized to this unselected drawable's minimum size, so it
        // sets the icon's starting bounds.
        unSelectedDrawable.setBounds(0, 0, unSelectedDrawable.getMinimumWidth(), unSelectedDrawable.getMinimumHeight());

        addFrame(frames, unSelectedDrawable, R.drawable.match_icon);
        addFrame(frames, unSelectedDrawable, R.drawable.match_icon2);
        addFrame(frames, unSelectedDrawable, R.drawable.match_icon3);
        addFrame(frames, unSelectedDrawable, R.drawable.match_icon4);
        addFrame(frames, unSelectedDrawable, R.drawable.match_icon5);
        addFrame(frames, unSelectedDrawable, R.drawable.match_icon6);
        addFrame(frames, unSelectedDrawable, R.drawable.match_icon7);
        addFrame(frames, unSelectedDrawable, R.drawable.match_icon8);
    }

    private void onAnimatorUpdate(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        setProgress(value);
    }

    private void addFrame(List<StateListDrawable> frames, Drawable unSelectedDrawable, int id) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable drawable = ContextCompat.getDrawable(AppSession.getAppContext(), id);
        drawable.setBounds(0, 0, unSelectedDrawable.getMinimumWidth(), unSelectedDrawable.getMinimumHeight());
        // The selected entry is added before the empty state set because a StateListDrawable picks
        // the first entry that matches, and the empty set matches any state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
        stateListDrawable.addState(new int[]{}, unSelectedDrawable);

        stateListDrawable.setBounds(0, 0, unSelectedDrawable.getMinimumWidth(), unSelectedDrawable.getMinimumHeight());
        frames.add(stateListDrawable);
    }

    private int getFrameCount() {
        return frames.size();
    }

    private int getFrame(float progress) {
        int i;
        // Progress maps up and then down: with eight frames, 0.25 gives 0.25*2*8 = 4, 0.5 gives 8,
        // which the clamp below turns into 7, 0.75 gives 4 again and 1 gives 0.
        if (progress <= 0.5) {
            i = (int) (progress * 2 * getFrameCount());
        } else {
            i = (int) ((1 - progress) * 2 * getFrameCount());
        }
        if (i >= frames.size()) i = getFrameCount() - 1;
        if (i < 0) i = 0;
        return i;
    }

    public void setProgress(float progress) {
        this.progress = progress;

        invalidateSelf();
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        int index = getFrame(progress);
        frames.get(index).draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.get(0).getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.get(0).getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable child : frames) {
            child.setBounds(bounds);
        }

        super.onBoundsChange(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The check covers a call that arrives before the constructor has built the frames list.
        if (frames != null) {
            for (StateListDrawable frame : frames) {
                frame.setState(stateSet);
            }
        }
        return super.onStateChange(stateSet);
    }

    @Override
    public void start() {
        if (animator != null && animator.isRunning()) animator.cancel();

        // The run continues from the current progress, and its length shrinks with what is left:
        // from progress 0.4 it lasts 300*0.6 = 180 ms.
        animator = ValueAnimator.ofFloat(progress, 1f);
        animator.addUpdateListener(this::onAnimatorUpdate);
        animator.setDuration((int) (300 * (1 - progress)));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Returning progress to 0 after the run leaves frame 0 showing while idle.
                setProgress(0);
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        // progress is cleared first so that the redraw below shows frame 0.
        progress = 0;

        if (animator != null) animator.cancel();
        invalidateSelf();
    }
}
