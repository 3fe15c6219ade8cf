package com.ellelor.findme.ui.uihelper;

import android.content.Context;
import android.widget.ImageView;

import com.c.a.g_2;
import com.ellelor.findme.R;
import com.youth.banner.b.a_2;

public class BannerImageLoader extends a_2 {
    @Override
    public void a(Context context, Object path, ImageView imageView) {
        g_2.b(context)
                .a(path)
                .b(R.drawable.dynamic_default_bg)
                .a(imageView);
    }
}
