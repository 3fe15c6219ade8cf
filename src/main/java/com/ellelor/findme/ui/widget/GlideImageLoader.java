package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.c.a.g_2;
import com.youth.banner.b.a_2;

public class GlideImageLoader extends a_2 {

    @Override
    public void a(Context context, Object path, ImageView imageView) {
        // Keeps no state; each call passes path and imageView straight through.
        g_2.b(context).a(path).a(imageView);
    }
}
