/*
 * Loads the given path into the given ImageView with Glide, showing the dynamic_default_bg
 * drawable instead when the load fails.
 */
package com.ellelor.findme.ui.uihelper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.youth.banner.b.a_2;

public class BannerImageLoader extends a_2 {
    @Override
    public void a(Context context, Object path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .error(R.drawable.dynamic_default_bg)
                .into(imageView);
    }
}
