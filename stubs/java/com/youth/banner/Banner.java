// Stand-in for youth Banner's com.youth.banner.Banner, under the obfuscated member names the app
// calls: a(style) setBannerStyle, a(loader) setImageLoader, a(list) setImages, a(boolean)
// isAutoPlay, a(listener) setOnBannerListener, a() start, e() releaseBanner, b() the placeholder
// image shown while there are no pictures. A ViewPager of pictures drawn by the loader, with dots
// for the pages (style 1) and, when auto play is on, a page change every 2 seconds.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.b.a_2;
import com.youth.banner.b.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call to a() builds a new adapter, one dot per picture and a fresh auto-play timer from the
 * settings made before it; the page listener then recolors the dots.
 */
public class Banner extends FrameLayout {
    private static final int DELAY = 2000;

    private final ImageView placeholder;
    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<Object> images = new ArrayList<>();
    private final Runnable autoPlay = this::nextPage;
    private a_2 loader;
    private b listener;
    private int style = 1;
    private boolean autoPlayOn = true;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholder = new ImageView(context);
        placeholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        int margin = dp(8);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = margin;
        addView(dots, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    public Banner a(int bannerStyle) {
        style = bannerStyle;
        return this;
    }

    public Banner a(a_2 imageLoader) {
        loader = imageLoader;
        return this;
    }

    public Banner a(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner a(boolean isAutoPlay) {
        autoPlayOn = isAutoPlay;
        return this;
    }

    public Banner a(b onBannerListener) {
        listener = onBannerListener;
        return this;
    }

    /** Shows the pictures set so far from the first page. */
    public Banner a() {
        pager.setAdapter(new Pages());
        placeholder.setVisibility(images.isEmpty() ? VISIBLE : GONE);
        dots.removeAllViews();
        // Any nonzero style draws dots here, whereas the library also has number and title
        // indicator styles.
        if (style != 0 && images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = lp.rightMargin = dp(3);
                dots.addView(dot, lp);
            }
        }
        markDot(0);
        removeCallbacks(autoPlay);
        if (autoPlayOn && images.size() > 1) {
            postDelayed(autoPlay, DELAY);
        }
        return this;
    }

    public ImageView b() {
        return placeholder;
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item, false);
    }

    /** Stops auto play. */
    public void e() {
        removeCallbacks(autoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    /**
     * From the last page this moves back to the first with an ordinary ViewPager scroll across all
     * pages, unlike the library, which pads the pager with extra pages to loop seamlessly.
     */
    private void nextPage() {
        if (images.size() > 1) {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            postDelayed(autoPlay, DELAY);
        }
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            dots.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (loader != null) {
                loader.a(getContext(), images.get(position), image);
            }
            image.setOnClickListener(v -> {
                if (listener != null) {
                    listener.a(position);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
