/*
 * Shows the photo URLs from the intent in a full-screen pager. Each page view is tagged with its
 * index. loadPhoto finds the tagged page's zoomable view, loads its URL with Glide and updates the
 * counter. Loads are triggered when the start page is first created and again after each swipe
 * settles. When opened with img_from true, a delete button removes the current URL and returns
 * every removed URL as the activity result. A single tap or a downward fling closes the screen.
 */
package com.ellelor.findme.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ellelor.findme.R;
import com.netease.nim.uikit.common.ui.imageview.BaseZoomableImageView;
import com.netease.nim.uikit.common.ui.imageview.ImageGestureListener;

import java.util.ArrayList;

public class WatchPhotoActivity extends BaseLifecycleActivity {
    private ViewPager viewPager;
    private BaseZoomableImageView currentImageView;
    private PagerAdapter adapter;

    private ArrayList<String> photoUrls;
    private TextView photoNumView;
    private ImageView deleteView;
    /**
     * Set when a page is selected and cleared in onPageScrolled once the offset reaches zero. This
     * defers loading until the swipe has settled.
     */
    private boolean pageChanged = false;

    /**
     * The page to load when first instantiated. It is set to -1 after use so that later
     * re-instantiation does not trigger another load through this path.
     */
    private int startPosition = 0;

    /**
     * Grows with each deletion and is returned whole as the result every time.
     */
    private ArrayList<String> deletedPhotos = new ArrayList<>();
    private boolean fromImage = false;
    /**
     * Index of the photo treated as shown. The Glide callback checks it to drop results for a page
     * the user has left.
     */
    private int currentPosition = 0;

    /**
     * Uses request code 10. The result extra "photos_list" carries the deleted URLs, not the
     * remaining ones.
     */
    public static void startForResult(Activity activity, int position,ArrayList<String> photos, boolean fromIMage) {
        Intent intent = new Intent(activity, WatchPhotoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("img_from", fromIMage);
        intent.putStringArrayListExtra("photos_list", photos);
        activity.startActivityForResult(intent, 10);
    }
    /**
     * 启动相册浏览
     * @param position
     *            图片下标
     * @param urls
     *            图片网址
     */
    public static void start(Context context, int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, WatchPhotoActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("photos_list", urls);
        context.startActivity(intent);
    }

    /**
     * bindImageView finds the page view by its position tag and stores its image view in
     * currentImageView. That stored view then receives the gesture handlers and the loaded bitmap.
     */
    private void loadPhoto(int pos){
        bindImageView(pos);
        setGestureListener(currentImageView);
        final String url = photoUrls.get(pos);
        Glide.with(currentImageView.getContext()).load(url).asBitmap().placeholder(R.drawable.anchor_default_icon)
                .error(R.drawable.anchor_default_icon).into(new SimpleTarget() {
            public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> cVar) {
                // Drops a stale bitmap. If page 2 is still loading when the user settles on page
                // 3, the URL at currentPosition differs and the result is discarded; a shrunken
                // list is caught by the size check.
                if (currentPosition >= photoUrls.size() || !url.equals(photoUrls.get(currentPosition))) {
                    return;
                }
                currentImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation cVar) {
                onBitmapReady((Bitmap) resource, cVar);
            }
        });
        // The counter is one-based: index 0 of 4 shows "1/4".
        photoNumView.setText(pos + 1 + "/" + photoUrls.size());
    }

    private void deleteCurrentPhoto(){
        // Records the result immediately, so it is set even when the last photo is removed and the
        // activity finishes.
        deletedPhotos.add(photoUrls.remove(currentPosition));
		setResultPhotos();
        if(photoUrls.size() == 0){
            finish();
            return;
		}
        // Steps back when the last item was removed. With 3 photos, deleting index 2 leaves size
        // 2, and index 2 is greater than 1, so the viewer moves to index 1.
        if(currentPosition > photoUrls.size() - 1){
            currentPosition = currentPosition - 1;
        }

		// Because getItemPosition returns POSITION_NONE, every page is recreated, so the tags
		// match the shifted indices before loadPhoto looks one up.
		adapter.notifyDataSetChanged();
        loadPhoto(currentPosition);
    }

    private void setResultPhotos(){
        Intent intent = new Intent();
        intent.putStringArrayListExtra("photos_list", deletedPhotos);
        setResult(RESULT_OK, intent);
    }

    private void initPager(){
        adapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                BaseZoomableImageView zoomableImageView = view.findViewById(R.id.watch_image_view);
                zoomableImageView.clear();
                container.removeView(view);
            }

            @Override
            public int getCount() {
                return photoUrls == null ? 0 : photoUrls.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Treating every page as changed forces the pager to rebuild all pages after
                // notifyDataSetChanged.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ViewGroup view = (ViewGroup)LayoutInflater.from(WatchPhotoActivity.this).inflate(R.layout.image_layout_multi_touch, null);
                view.setBackgroundColor(Color.BLACK);
                container.addView(view);
                // This tag is what bindImageView and findViewWithTag use to locate a page by
                // index.
                view.setTag(position);
                // Only the start page loads itself on creation. Other pages load when a swipe
                // settles on them.
                if (position == startPosition) {
                    startPosition = -1;
                    loadPhoto(position);
                }
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(startPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                pageChanged = true;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // A zero offset means the pager rests exactly on a page. Combined with the flag,
                // this loads once per completed page change.
                if (positionOffset == 0 && pageChanged) {
                    pageChanged = false;
                    currentPosition = position;
                    loadPhoto(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * If the tagged page is not in the hierarchy yet, it retries on the next animation frame,
     * repeating until the view exists.
     */
    protected void bindImageView(final int pos) {
        View view = viewPager.findViewWithTag(pos);
        if (view == null) {
            ViewCompat.postOnAnimation(viewPager, new Runnable() {
                @Override
                public void run() {
                    bindImageView(pos);
                }
            });
            return;
        }
        currentImageView = view.findViewById(R.id.watch_image_view);
    }

    protected void setGestureListener(BaseZoomableImageView imageView) {
        imageView.setImageGestureListener(new ImageGestureListener() {
            @Override
            public void onImageGestureSingleTapConfirmed() {
                finish();
            }

            @Override
            public void onImageGestureFlingDown() {
                finish();
            }

            @Override
            public void onImageGestureLongPress() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_watch_photo);


        // The list may be null, and the adapter's count treats that as zero pages.
        photoUrls  = getIntent().getStringArrayListExtra("photos_list");
        startPosition = currentPosition = getIntent().getIntExtra("position", 0);
        fromImage = getIntent().getBooleanExtra("img_from",false);

        photoNumView = (TextView) findViewById(R.id.photo_num_text);
        deleteView = (ImageView) findViewById(R.id.photo_delete_img);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentPhoto();
            }
        });


        viewPager = (ViewPager) findViewById(R.id.view_pager_image);

        initPager();

        // With no list, the counter and delete button keep their layout defaults.
        if (photoUrls == null) {
            return;
        }

        // A single photo needs no counter.
        if (photoUrls.size() == 1) {
            photoNumView.setVisibility(View.GONE);
        } else {
            photoNumView.setText(startPosition + 1 + "/" + photoUrls.size());
            photoNumView.setVisibility(View.VISIBLE);
        }
        // Only startForResult sets img_from, so start() always opens without the delete button.
        deleteView.setVisibility(fromImage?View.VISIBLE:View.GONE);

    }
}
