/*
 * Holds the views of one feed item so an adapter can bind them without looking them up again. The
 * header flag picks between two forms: a bare holder over the given view, or one that looks up
 * every row view once. The picture list gets its own grid layout manager and PhotoAdapter here, so
 * a binder only hands pictures to photoAdapter and shows or hides picturesLayout.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.adapter.PhotoAdapter;
import com.ellelor.findme.ui.widget.CircleBorderImageView;

/**
 * One feed row, or the header shown over an empty feed. A header binds no views, and its fields
 * stay null.
 */
public class DynamicViewHolder extends RecyclerView.ViewHolder {
    public CircleBorderImageView avatarView;
    public ImageView vipImage;
    public TextView nickNameText;
    public View tagView;
    public TextView themeText;
    public TextView contentText;
    public TextView createTimeText;
    public TextView praiseText;
    public TextView praiseButton;
    public View picturesLayout;
    public PhotoAdapter photoAdapter;
    public View videoLayout;
    public ImageView videoCover;
    public TextView commentCountText;
    public View dividerView;
    public View commentLayout;

    public DynamicViewHolder(View view, boolean header) {
        super(view);
        // Returning here also skips building the picture grid, so photoAdapter is null for a
        // header, and a binder must check the row kind before giving it pictures.
        if (header) {
            return;
        }
        avatarView = view.findViewById(R.id.avatar_view);
        vipImage = view.findViewById(R.id.vip_image);
        nickNameText = view.findViewById(R.id.nickname_tv);
        tagView = view.findViewById(R.id.tag_view);
        themeText = view.findViewById(R.id.theme_tv);
        contentText = view.findViewById(R.id.content_tv);
        createTimeText = view.findViewById(R.id.time_tv);
        praiseText = view.findViewById(R.id.praise_text);
        praiseButton = view.findViewById(R.id.praise_button);
        videoLayout = view.findViewById(R.id.video_layout);
        videoCover = view.findViewById(R.id.video_cover);
        commentCountText = view.findViewById(R.id.comment_count);
        dividerView = view.findViewById(R.id.divider);
        commentLayout = view.findViewById(R.id.comment_layout);
        // Pictures show three to a row.
        RecyclerView pictures = view.findViewById(R.id.pictures_list);
        pictures.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        photoAdapter = new PhotoAdapter(view.getContext());
        pictures.setAdapter(photoAdapter);
        // picturesLayout is the same RecyclerView, held as a plain View so callers can show or
        // hide the whole grid.
        picturesLayout = pictures;
    }
}
