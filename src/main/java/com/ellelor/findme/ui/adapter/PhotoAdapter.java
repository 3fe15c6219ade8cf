/*
 * Shows a dynamic's photos as a grid of cells. When pictures are set, the list is padded up to 3,
 * 6 or 9 cells with placeholder entries whose id is "-1". Those cells show a fixed background, and
 * taps on any cell are reported to PhotoClickListener by position.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.model.DynamicItem;
import com.ellelor.findme.ui.viewholder.ThemePhotoViewHolder;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private List<DynamicItem.Pic> mPictures;
    private PhotoClickListener mListener;

    public PhotoAdapter(Context context){
        mContext = context;
    }

    /**
     * Padding adds to the caller's own list, so the item's picture list itself grows. Counts of
     * 1–2 fill to 3, 4–5 to 6, and 7–8 to 9. A count that is already a multiple of 3 is left
     * alone, so padding the same list again adds nothing. Above 9 the number to add is negative
     * and nothing is added.
     */
    private void padPictures() {
        if (mPictures == null || mPictures.size() == 0) return;
        int count = mPictures.size();
        if (count%3==0) return;
        int makeUpNum = 0;
        if (count<3) {
            makeUpNum = 3-count;
        }else if (count>3&&count<6) {
            makeUpNum = 6-count;
        }else if (count>6){
            makeUpNum = 9-count;
        }
        for (int i=0;i<makeUpNum;i++) {
            DynamicItem.Pic pic = new DynamicItem.Pic();
            pic.setId("-1");
            mPictures.add(pic);
        }
    }

    @Override
    public int getItemCount() {
        return mPictures==null?0:mPictures.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((ThemePhotoViewHolder)holder,position);
    }

    public void setOnPhotoClickListener(PhotoClickListener listener) {
        mListener = listener;
    }

    public void bindPhoto(ThemePhotoViewHolder holder, int position) {
        DynamicItem.Pic photo = mPictures.get(position);
        // Clearing Glide first stops an earlier load from a recycled cell from overwriting the
        // placeholder.
        if (photo.getId().equals("-1")) {
            Glide.clear(holder.themePhoto);
            holder.themePhoto.setImageResource(R.drawable.invite_dialog_bg);
        }else{
            Glide.with(holder.themePhoto.getContext())
                    .load(photo.getUrl())
                    .placeholder(R.drawable.dynamic_default_bg)
                    .error(R.drawable.dynamic_default_bg)
                    .into(holder.themePhoto);
        }
        holder.themePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null) {
                    // The position counts placeholder cells too; the caller must filter them out.
                    mListener.onPhotoClick(position);
                }
            }
        });
    }

    public void setPictures(List<DynamicItem.Pic> pictures) {
        mPictures = pictures;
        // No notify is sent; the caller refreshes after setting pictures.
        padPictures();
    }

    public ThemePhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_photo_item,null,false);
        return new ThemePhotoViewHolder(view);
    }

    public interface PhotoClickListener {
        void onPhotoClick(int position);
    }
}
