/*
 * Loads the given path object into the ImageView with Glide, tied to the supplied context.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.b.a_2;

public class GlideImageLoader extends a_2 {

    @Override
    public void a(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
