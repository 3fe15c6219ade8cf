package com.ellelor.findme.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ellelor.findme.R;

/**
 * One cell of the picture grid on the publish screen: the picture and its delete button.
 */
public class PublishTopicPictureHolder extends RecyclerView.ViewHolder {
    public ImageView pictureView;
    public View deleteView;

    public PublishTopicPictureHolder(View view) {
        super(view);
        pictureView = view.findViewById(R.id.picture_view);
        deleteView = view.findViewById(R.id.delete_view);
    }
}
