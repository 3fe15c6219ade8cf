/*
 * Shows a list of image URLs as swipeable pages in a ViewPager, with a row of dot indicators that
 * tracks the selected page. setImages is the entry point. It refills the URL list that the inner
 * adapter shares, rebuilds the dots and notifies the adapter. The adapter reuses cached ImageViews
 * and loads each URL with Glide. A page-change listener moves the focused dot and records swipe
 * direction, and the pager's scroller is swapped through reflection so page transitions run
 * slower.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.ScreenUtils;
import com.youth.banner.BannerScroller;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义banner、手势滑动缓慢、添加回调
 *
 */

public class MatchBanner extends FrameLayout {

    private ViewPager pager;
    private BannerScroller scroller;
    /**
     * The adapter holds this class's urls list object itself, so clearing and refilling it in
     * setImages changes what the adapter reads without handing it a new list.
     */
    private BannerAdapter adapter;
    private OnClickListener clickListener;
    private int indicatorMargin;
    private ViewGroup indicatorContainer;
    /**
     * One dot per page, in page order, so onPageSelected can index it by page position.
     */
    private List<ImageView> indicators;
    /**
     * Page views cached by position so that instantiateItem can reuse a view and skip reloading a
     * URL it already shows. setImages clears this list.
     */
    private List<ImageView> pageViews;
    /**
     * The last selected page, compared in onPageSelected to set reverseScroll. setImages resets it
     * to 0.
     */
    private int lastPosition;
    private List<String> urls;
    /**
     * The page count read by the adapter's getCount. After setImages it is at least 1, because an
     * empty list becomes a single placeholder entry.
     */
    private int count;
    /**
     * True after moving to a lower page index and false after moving to a higher one. It is left
     * unchanged when the same index is selected again.
     */
    private boolean reverseScroll;

    private Disposable disposable;

    private PointF downPoint = new PointF();
    /**
     * Obtained in the constructor and again in onAttachedToWindow, then recycled and set to null
     * in onDetachedFromWindow.
     */
    private VelocityTracker velocityTracker;

    public MatchBanner(Context context) {
        this(context, null);
    }

    public MatchBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        velocityTracker = VelocityTracker.obtain();

        initView(context);
    }

    private void initView(Context context) {
        urls = new ArrayList<>();
        indicators = new ArrayList<>();
        indicatorMargin = ScreenUtils.dpToPx(2.5f);
        // Inflating with attachToRoot true adds the layout's children to this FrameLayout, which
        // is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.match_banner_view, this, true);
        pager = findViewById(R.id.view_pager);
        indicatorContainer = findViewById(R.id.indicator_view);

        pageViews = new ArrayList<>();
        adapter = new BannerAdapter(urls, R.drawable.dcard_male);
        pager.setAdapter(adapter);

        replaceScroller();

        addPageChangeListener();
    }

    /**
     * Rebuilds the dot row from count, with the first dot focused and the rest unfocused. With 0
     * or 1 page the row stays empty. Dots are appended to indicators without clearing it first, so
     * callers clear that list beforehand, as setImages does.
     */
    private void updateIndicators() {
        indicatorContainer.removeAllViews();
        if (count <= 1) return;
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // All dots share these params, which put indicatorMargin (2.5 dp) on each side, so
        // neighbouring dots sit 5 dp apart.
        l.setMargins(indicatorMargin, 0, indicatorMargin, 0);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(i == 0 ? R.drawable.card_indicator_focused :
                    R.drawable.card_indicator_unfocused);
            indicatorContainer.addView(imageView, l);
            indicators.add(imageView);
        }
    }


    private void replaceScroller() {
        try {
            // Looks up the private ViewPager field mScroller and stores a BannerScroller with
            // an 800 ms duration in it, which slows page changes. If the lookup or assignment
            // throws, a warning is logged and the pager keeps its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new BannerScroller(pager.getContext());
            scroller.setDuration(800);
            scrollerField.set(pager, scroller);
        } catch (Exception e) {
            LogUtils.logWarning(e.getMessage());
        }
    }

    private void addPageChangeListener() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                // Every dot is reset first and then only the selected one is focused. The size
                // check covers single-page lists, where no dots exist but page 0 can still be
                // selected.
                for (ImageView imageView : indicators) {
                    imageView.setImageResource(R.drawable.card_indicator_unfocused);
                }
                if (p < indicators.size()) {
                    indicators.get(p).setImageResource(R.drawable.card_indicator_focused);
                }

                // For example, a move from page 2 to page 1 sets reverseScroll to true, and a move
                // from 1 to 2 sets it back to false.
                if (p < lastPosition) {
                    reverseScroll = true;
                }

                if (p > lastPosition) {
                    reverseScroll = false;
                }

                lastPosition = p;

            }
        });
    }

    public void stopAutoPlay() {
        // After disposing, the reference is set to null, so a second call finds it null and does
        // nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Replaces the pages. A null or empty list becomes one "placeholder" entry, which the adapter
     * shows as placeholderRes instead of loading a URL. For example, null gives count 1 and no
     * dots, while three URLs give count 3 and three dots with the first one focused.
     */
    public void setImages(List<String> urls, int placeholderRes) {
        this.urls.clear();
        this.indicators.clear();
        // Clearing pageViews makes the adapter build fresh ImageViews, so no view carries a tag
        // left over from the old list.
        this.pageViews.clear();

        int size = urls == null ? 0 : urls.size();
        if (size > 0) {
            this.urls.addAll(urls);
        } else {
            this.urls.add("placeholder");   // 占位为了显示图片
        }

        // Reset so that swipe direction is measured from page 0 of the new list.
        this.lastPosition = 0;
        this.count = this.urls.size();
        updateIndicators();

        adapter.setPlaceholderRes(placeholderRes);
        // Because getItemPosition returns POSITION_NONE, this rebuilds every live page.
        // setCurrentItem(0) then shows the first page.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        // Obtains the tracker again if onDetachedFromWindow released it, so a view that is
        // detached and reattached still has one for onInterceptTouchEvent.
        super.onAttachedToWindow();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops autoplay and releases the tracker before the base class detaches. The next attach
        // creates a new tracker.
        stopAutoPlay();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down event clears the tracker and records the start point in downPoint. A move event
        // adds the sample and computes velocity in pixels per second. Whether to intercept is left
        // to FrameLayout's default.
        int action = ev.getAction();
        final float curPointX = ev.getX(), curPointY = ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
            velocityTracker.addMovement(ev);
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            velocityTracker.addMovement(ev);
            velocityTracker.computeCurrentVelocity(1000);
            final float deltaX = Math.abs(downPoint.x - curPointX);
            final float deltaY = Math.abs(downPoint.y - curPointY);

        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Applied to page views when instantiateItem creates or reuses them, so pages already
     * instantiated keep their previous listener until they are instantiated again.
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Serves one ImageView per entry in the shared urls list, caching views in pageViews by
     * position.
     */
    private class BannerAdapter extends PagerAdapter {

        private List<String> urls;
        private int placeholderRes;

        public BannerAdapter(List<String> urls, int placeHolderId) {
            this.urls = urls;
            this.placeholderRes = placeHolderId;
        }

        public void setPlaceholderRes(int placeholderRes) {
            this.placeholderRes = placeholderRes;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object
                object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Uses the outer count rather than urls.size(); setImages sets both from the same
            // list.
            return count;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all live
            // pages.
            return PagerAdapter.POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView;
            // A cached view for this position is reused; otherwise a new full-size, center-cropped
            // view is created and cached at the end of pageViews.
            if (position < pageViews.size()) {
                imageView = pageViews.get(position);
                imageView.setOnClickListener(clickListener);
            } else {
                imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setOnClickListener(clickListener);
                pageViews.add(imageView);
            }

            // The tag under R.id.banner_pager_view records what the view currently shows. A reused
            // view already showing the same URL, or the placeholder, is not loaded again. For
            // example, swiping back to page 1 whose tag already equals urls[1] skips Glide.
            if (TextUtils.equals("placeholder", urls.get(position))) {
                if (!TextUtils.equals("placeholder", (String) imageView.getTag(R.id.banner_pager_view))) {
                    imageView.setImageResource(this.placeholderRes);
                    imageView.setTag(R.id.banner_pager_view, "placeholder");
                }
            } else if (!TextUtils.equals(urls.get(position), (String) imageView.getTag(R.id
                    .banner_pager_view))) {
                imageView.setTag(R.id.banner_pager_view, urls.get(position));

                // Glide shows placeholderRes while the URL loads.
                Glide.with(container.getContext())
                        .load(urls.get(position))
                        .placeholder(this.placeholderRes)
                        .into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's key is its ImageView, because instantiateItem returns the view itself.
            return view == o;
        }
    }

}
