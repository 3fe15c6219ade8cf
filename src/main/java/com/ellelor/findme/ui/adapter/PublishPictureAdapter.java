/*
 * Shows the images picked for a topic being published. An entry flagged isAdded is the "add" tile,
 * loaded from its url with the add_topic drawable as fallback and no delete button. Any other
 * entry is a local file, shown cropped with a delete button. Picture taps pass the position to the
 * listener, and delete taps pass the entry itself.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.model.TopicSelectedImgInfo;
import com.ellelor.findme.ui.viewholder.PublishTopicPictureHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishPictureAdapter extends RecyclerView.Adapter{

    /**
     * Owned by the adapter and created empty, so getItemCount needs no null check.
     */
    private List<TopicSelectedImgInfo> images = new ArrayList<>();

    private Context context;
    private OnPictureActionListener listener;

    public PublishPictureAdapter(Context context, PublishPictureAdapter.OnPictureActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PublishTopicPictureHolder) holder, position);
    }

    public void bindHolder(PublishTopicPictureHolder holder, int position) {
        TopicSelectedImgInfo img = images.get(position);
        // The placeholder and the error image are both add_topic, so the tile shows the add icon
        // while loading and when the url fails.
        if(img.isAdded()){
            Glide.with(holder.pictureView.getContext())
                    .load(img.getImgUrl()).placeholder(R.drawable.add_topic).error(R.drawable.add_topic)
                    .fitCenter().into(holder.pictureView);
            holder.deleteView.setVisibility(View.GONE);
        }
        else{
            // The stored value is a file path, wrapped as a file Uri for Glide. dontAnimate skips
            // the fade-in.
            Glide.with(holder.pictureView.getContext())
                    .load(Uri.fromFile(new File(img.getImgUrl()))).dontAnimate().centerCrop()
                    .into(holder.pictureView);
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind so they refer to this row's position and entry,
        // not those of the view's previous item.
        holder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onPictureClick(position);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onDeleteClick(img);
            }
        });
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * affect it. It does not notify, so the caller must refresh. getImages returns this internal
     * list.
     */
    public void setImages(List<TopicSelectedImgInfo> images) {
        this.images.clear();
        for (TopicSelectedImgInfo image : images) {
            this.images.add(image);
        }
    }

    public PublishTopicPictureHolder createHolder(ViewGroup parent, int viewType) {
        return new PublishTopicPictureHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_topic_picture, parent, false));
    }

    public List<TopicSelectedImgInfo> getImages() {
        return images;
    }

    public interface OnPictureActionListener{
        void onPictureClick(int position);
        void onDeleteClick(TopicSelectedImgInfo info);
    }
}
