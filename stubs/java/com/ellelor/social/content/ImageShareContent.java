// Stand-in for the com.ellelor.social library's ImageShareContent: a picture to share.
package com.ellelor.social.content;

import android.graphics.Bitmap;

public class ImageShareContent extends ShareContent {
    private final Bitmap bitmap;

    public ImageShareContent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
