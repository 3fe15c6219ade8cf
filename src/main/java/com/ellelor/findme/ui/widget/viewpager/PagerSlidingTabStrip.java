/*
 * Builds a row of text tabs from a ViewPager adapter's page titles and keeps their look in step
 * with the chosen page. setViewPager stores the pager and calls populateTabs, which gives each
 * page an outer FrameLayout, a centered inner FrameLayout and a TextView, then selects the pager's
 * current item after the next layout. setChosenTab restyles every label and records the choice,
 * and onDraw underlines the chosen text. setViewPager does not register the strip as a page
 * listener, so onPageSelected runs only if the caller adds it.
 */
package com.ellelor.findme.ui.widget.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.util.LogUtils;

public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int tabCount;
    /**
     * Stays -1 until a tab is chosen, so no click counts as a reselect before then.
     */
    private int selectedPosition = -1;
    private ViewPager viewPager;
    private TextView selectedTab;
    private FrameLayout selectedTabOuter;
    private FrameLayout selectedTabInner;

    private int selectedTextColor, selectedTextColorAlt, textColor;
    /**
     * textSize is applied in sp when labels are built.
     */
    private float textSize = 16,selectScale = 1;
    private int indicatorColor;
    private boolean textEquals = true;

    private int[] tabBackgrounds;

    private final Paint indicatorPaint;
    private boolean drawIndicator;
    private OnTabClickListener tabClickListener = null;

    private int selectedBackground;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indicatorPaint = new Paint();
        indicatorColor = ContextCompat.getColor(getContext(), R.color.black);
        textSize = 16;
    }

    /**
     * Returns the first direct child of a kind: 1 FrameLayout, 2 TextView, 3 ImageView; null if
     * none matches.
     */
    private View findChildByType(FrameLayout cont, int type) {
        for (int i = 0; i < cont.getChildCount(); i++) {
            View childAt = cont.getChildAt(i);
            if (type == 1 && childAt instanceof FrameLayout) {
                return childAt;
            } else if (type == 2 && childAt instanceof TextView) {
                return childAt;
            } else if (type == 3 && childAt instanceof ImageView) {
                return childAt;
            }
        }
        return null;
    }

    private FrameLayout createTabContainer(final int position) {
        // Equal mode gives each tab weight 1 so they share the strip width evenly; otherwise each
        // tab wraps its label.
        LayoutParams lp = new LayoutParams(textEquals ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, textEquals ? 1 : 0);
        FrameLayout cont = new FrameLayout(getContext());
        cont.setLayoutParams(lp);
        addView(cont);

        cont.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the chosen tab goes to the listener; any other click, or any click
                // with no listener set, moves the pager instead.
                if (tabClickListener != null && selectedPosition == position) {
                    tabClickListener.onTabClick(selectedPosition);
                } else {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        return cont;
    }

    private FrameLayout createTabInner(FrameLayout cont) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        FrameLayout inner = new FrameLayout(getContext());
        inner.setLayoutParams(lp);
        cont.addView(inner);
        return inner;
    }

    private void addTab(final int position, String title) {
        FrameLayout cont = createTabContainer(position);
        FrameLayout inner = createTabInner(cont);
        addTabLabel(inner, title);
    }

    private void addTabLabel(FrameLayout inner, String title) {
        FrameLayout.LayoutParams tvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        tvlp.setMargins(10, 10, 10, 10);
        TextView textView = new TextView(getContext());
        textView.setTextSize(textSize);
        textView.setText(title);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(tvlp);
        inner.addView(textView);
    }

    private void setChosenTab(int tabIndex) {
        if (tabIndex < 0 || tabIndex > tabCount) {
            return;
        }

        if (tabBackgrounds != null && tabIndex >= 0 && tabIndex < tabBackgrounds.length) {
            setBackgroundResource(tabBackgrounds[tabIndex]);
        }

        // Child i must be tab container i, as populateTabs adds nothing else; if a label is
        // missing the method stops before recording the new index.
        for (int i = 0; i < tabCount; i++) {
            FrameLayout cont = (FrameLayout) getChildAt(i);
            FrameLayout inner = (FrameLayout) findChildByType(cont, 1);
            TextView tv = (TextView) findChildByType(inner, 2);
            if (tv == null) {
                return;
            }
            tv.setPadding(20, 0, 20, 0);


            if (i == tabIndex) {
                selectedTab = tv;
                selectedTabOuter = cont;
                selectedTabInner = inner;
                // The alternate color applies only when it is nonzero and the chosen index is 1.
                tv.setTextColor(selectedTextColorAlt != 0 && tabIndex == 1 ? selectedTextColorAlt : selectedTextColor);
                tv.setScaleX(1);
                tv.setScaleY(1);
                if (selectedBackground != 0) {
                    tv.setBackgroundResource(selectedBackground);
                }
            } else {
                tv.setTextColor(textColor);
                // With selectScale 1.25 the other labels shrink to 0.8, so the chosen one, kept at
                // 1, looks larger.
                tv.setScaleX(1 / selectScale);
                tv.setScaleY(1 / selectScale);
                tv.setBackgroundResource(0);
            }

            tv.getPaint().setFakeBoldText(true);
        }


        // invalidate lets onDraw move the underline to the new tab.
        selectedPosition = tabIndex;
        invalidate();
    }

    public void populateTabs() {
        removeAllViews();
        tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < tabCount; i++) {
            // Every page needs a non-null title, since toString is called on it.
            addTab(i, viewPager.getAdapter().getPageTitle(i).toString());
        }
        // Selection waits for layout so onDraw has label widths and offsets; the listener removes
        // itself, so it runs once per populate, using the older method name below API 16.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                //选中当前页对应的标签
                selectedPosition = viewPager.getCurrentItem();
                setChosenTab(selectedPosition);
            }
        });
    }

    public void setTextColors(int selected, int selectedAlt, int text) {
        selectedTextColor = selected;
        selectedTextColorAlt = selectedAlt;
        textColor = text;
    }

    public void setDrawIndicator(boolean drawIndicator) {
        this.drawIndicator = drawIndicator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawIndicator) {
            //不绘制指示器时直接返回
            return;
        }

        if (selectedTab == null) return;
        String text = selectedTab.getText().toString();
        int blankLeft = 0;
        // The underline follows the measured text, not the label: a label 120 wide holding 80px of
        // text leaves blankLeft 20.
        int textWidth = TextUtils.isEmpty(text) ? 0 : (int) selectedTab.getPaint().measureText(text);
        if (textWidth != 0) {
            blankLeft = (selectedTab.getWidth() - textWidth) / 2;
        }
        int padding = 10;
        // Each left is relative to its parent, so their sum is the label's x in the strip; with
        // 200, 40 and 10, blankLeft 20 and padding 10, the 5px bar spans 260..360.
        final int left = selectedTabOuter.getLeft() + selectedTabInner.getLeft() + selectedTab.getLeft() + blankLeft - padding, right = left + padding + textWidth + padding, height = getHeight();
        indicatorPaint.setColor(indicatorColor);
        canvas.drawRect(left, height - 5, right, height, indicatorPaint);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.logInfo("onPageSelected-" + position + " current--" + selectedPosition);
        setChosenTab(position);
    }

    public interface OnTabClickListener {
        public void onTabClick(int position);
    }


    /**
     * Entry i becomes the strip background whenever tab i is chosen and i is within the array.
     */
    public void setBackgroundList(int[] resId) {
        this.tabBackgrounds = resId;
    }

    /**
     * Takes effect at the next draw; no redraw is requested here.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setSelectScale(float selectScale) {
        this.selectScale = selectScale;
    }

    /**
     * Zero leaves the chosen label without a background.
     */
    public void setSelectedBg(int selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setTextEquals(boolean textEquals) {
        // Read only while tabs are built, so set it before setViewPager.
        this.textEquals = textEquals;
    }

    public void setTextSize(float textSize) {
        // Like textEquals, used only for labels built afterwards.
        this.textSize = textSize;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The pager is stored before this check, and tabs are built from its adapter immediately.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        populateTabs();
    }


}
