// Stand-in for mcxtzhang SwipeDelMenuLayout's com.mcxtzhang.swipemenulib.SwipeMenuLayout, with the
// obfuscated names the app calls: a(boolean) setIos, b(boolean) setLeftSwipe, c() quickClose.
// A row whose first child is the content and whose other children are menu buttons beside it:
// a horizontal drag slides the menu out (from the right for a left swipe), releasing past a third
// of the menu opens it, otherwise it closes; in iOS mode a tap on the content of an open row
// closes it.
package com.mcxtzhang.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private boolean swipeEnable = true;
    private boolean ios = true;
    private boolean leftSwipe = true;
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean closeOnUp;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnable = enable;
    }

    public SwipeMenuLayout a(boolean iosMode) {
        ios = iosMode;
        return this;
    }

    public SwipeMenuLayout b(boolean swipeToLeft) {
        leftSwipe = swipeToLeft;
        return this;
    }

    /**
     * Snaps this row shut at once, whatever its state. The library's quickClose acts only on the
     * row it holds as the one open row, and it shares that row across all layouts so that opening
     * one closes another. This stub keeps no such shared state.
     */
    public void c() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int w = menu.getLayoutParams().width;
            menu.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int x = leftSwipe ? width : 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.layout(0, 0, width, height);
                continue;
            }
            int w = child.getMeasuredWidth();
            if (leftSwipe) {
                child.layout(x, 0, x + w, height);
                x += w;
            } else {
                x -= w;
                child.layout(x, 0, x + w, height);
            }
            menuWidth += w;
        }
    }

    private int clamp(float scroll) {
        return (int) (leftSwipe ? Math.max(0, Math.min(menuWidth, scroll)) : Math.max(-menuWidth, Math.min(0, scroll)));
    }

    private void smoothTo(int target) {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                float x = ev.getX() + getScrollX();
                closeOnUp = ios && getScrollX() != 0 && x >= 0 && x < getWidth();
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                if (dragging) {
                    scrollTo(clamp(getScrollX() + lastX - ev.getX()), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only how far the row was dragged decides here. The library also opens or closes
                // the menu on a fast fling, whatever the distance, and this stub ignores fling
                // speed.
                if (dragging) {
                    boolean open = Math.abs(getScrollX()) > menuWidth / 3;
                    smoothTo(open ? (leftSwipe ? menuWidth : -menuWidth) : 0);
                } else if (closeOnUp) {
                    smoothTo(0);
                }
                dragging = false;
                closeOnUp = false;
                return true;
            default:
                return true;
        }
    }
}
