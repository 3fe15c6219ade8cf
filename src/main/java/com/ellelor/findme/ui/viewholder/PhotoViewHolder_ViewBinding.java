/*
 * Assigns PhotoViewHolder's image and cover-label fields from the item layout by id, checking each
 * view's type. unbind nulls both fields and throws if it is called a second time.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class PhotoViewHolder_ViewBinding implements Unbinder {
    private PhotoViewHolder target;

    @UiThread
    public PhotoViewHolder_ViewBinding(PhotoViewHolder target, View source) {
        this.target = target;

        // Lookup fails here if either id is missing or has the wrong widget type.
        target.mPhotoImg = Utils.findRequiredViewAsType(source, R.id.photo_img, "field 'mPhotoImg'", ImageView.class);
        target.mCoverAvatar = Utils.findRequiredViewAsType(source, R.id.cover_avatar, "field 'mCoverAvatar'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhotoImg = null;
        target.mCoverAvatar = null;
    }
}
