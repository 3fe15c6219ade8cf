/*
 * Plain holder that looks up the theme photo image view once, when created, and exposes it as a
 * public field.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ellelor.findme.R;

public class ThemePhotoViewHolder extends RecyclerView.ViewHolder{

    public ImageView themePhoto;
    public ThemePhotoViewHolder(View view) {
        super(view);
        themePhoto = (ImageView) view.findViewById(R.id.theme_photo);
    }

}
