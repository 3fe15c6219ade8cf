// Stand-in for youth Banner's image loader (com.youth.banner.loader.ImageLoader), under the
// obfuscated name the app extends: a(context, path, imageView) shows one picture of the banner.
package com.youth.banner.b;

import android.content.Context;
import android.widget.ImageView;

public abstract class a_2 {
    public abstract void a(Context context, Object path, ImageView imageView);
}
