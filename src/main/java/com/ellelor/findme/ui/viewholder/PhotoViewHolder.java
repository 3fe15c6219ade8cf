/*
 * Shows one photo slot in an album grid. An item without a URL becomes the add-photo tile;
 * otherwise the picture is loaded, and a label over it marks either a filtered photo or the cover.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.model.PhotoAlbum;

public class PhotoViewHolder extends BaseViewHolder<PhotoAlbum> {
    @BindView(R.id.photo_img)
    ImageView mPhotoImg;
    @BindView(R.id.cover_avatar)
    TextView mCoverAvatar;
    public PhotoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, PhotoAlbum item) {
        boolean addIcon = TextUtils.isEmpty(item.getUrl());
        if (addIcon) {
            // Cancels any pending load on this reused view, so an earlier request cannot replace
            // the add-photo image later.
            Glide.clear(mPhotoImg);
            mPhotoImg.setImageResource(R.drawable.add_photo);
            mCoverAvatar.setVisibility(View.GONE);
        } else {
            // check status -1 or 2 marks the photo as filtered
            if (item.getCheckStatus() == -1 || item.getCheckStatus() == 2) {
                mCoverAvatar.setVisibility(View.VISIBLE);
                // Background and text are set in both branches because the holder is reused for
                // items in either state.
                mCoverAvatar.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.mq_main_color));
                mCoverAvatar.setText(R.string.photo_filter);
            } else {
                mCoverAvatar.setText(R.string.cover_avatar);
                mCoverAvatar.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.mq_color_7a000000));
                mCoverAvatar.setVisibility(item.isCover()?View.VISIBLE:View.GONE);
            }
            // If the photo fails to load, the default avatar is shown.
            Glide.with(itemView.getContext()).load(item.getUrl()).error(R.drawable.def_avatar).into(mPhotoImg);
        }
    }
}
