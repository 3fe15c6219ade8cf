/*
 * Bottom dialog for picking a cover image from a list of local file paths. setImages supplies the
 * paths to both the dialog and its GalleryAdapter; as the GalleryFlow selection moves, the index
 * is stored and that file is loaded into the large preview with Glide. The listener hears the
 * current index when a touch on the gallery ends, the same index when the confirm view is tapped,
 * and onDismiss on every dismissal, including the one after confirm.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.ui.widget.GalleryFlow;

import java.io.File;
import java.util.List;

/**
 * 封面选择dialog
 *
 */
public class CoverSelectDialog extends Dialog implements View.OnClickListener {
    private List<String> imagePaths;
    private GalleryFlow gallery;
    private GalleryAdapter adapter;
    private View okView;
    /**
     * Stays -1 until the gallery reports a selection, so onConfirm or onTouchUp can receive -1.
     */
    private int selectedIndex = -1;
    private ImageView selectedImage;
    private CoverSelectListener listener;
    public CoverSelectDialog(Context context){
        super(context, R.style.musicSelectDialog);
        initView(context);
    }
    private void initView(Context context){
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_music_select, null);
        setContentView(dialogView);
        okView = findViewById(R.id.fengmian_ok_view);
        okView.setOnClickListener(this);

        selectedImage = (ImageView) findViewById(R.id.selected_image);
        // imagePaths is still null here, so the adapter reports zero items until setImages is
        // called.
        adapter=new GalleryAdapter(context, imagePaths);
        gallery = (GalleryFlow) findViewById(R.id.ll_gallery);
        gallery.setAdapter(adapter);
        gallery.setSelection(0);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads imagePaths, which setImages must have filled; the same list object is
                // shared with the adapter.
                selectedIndex = position;
                String path = imagePaths.get(position);
                File file = new File(path);
                Glide.with(context).load(file).into(selectedImage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gallery.setTouchUpListener(new GalleryFlow.GalleryTouchUpListener() {
            @Override
            public void onTouchUp() {
                if(listener!=null){
                    listener.onTouchUp(selectedIndex);
                }
            }
        });

        Window window=getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopWindowAnimation);
        WindowManager m=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d=m.getDefaultDisplay();
        WindowManager.LayoutParams p=window.getAttributes();
        p.width=d.getWidth();
        window.setAttributes(p);
        setCanceledOnTouchOutside(true);
    }

    public void setListener(CoverSelectListener listener){
        this.listener=listener;
    }

    /**
     * Stores the same list in the dialog and the adapter, then redraws the gallery; selection
     * callbacks index into this list.
     */
    public void setImages(List<String> imagePaths){
        this.imagePaths=imagePaths;
        adapter.setImages(this.imagePaths);
        adapter.notifyDataSetChanged();
    }

    /**
     * Notifies the listener on every dismissal, whether by confirm, outside tap or back key.
     */
    @Override
    public void dismiss() {
        if(listener!=null){
            listener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fengmian_ok_view:
                if(listener!=null){
                    listener.onConfirm(selectedIndex);
                }
                break;
            default:
                break;
        }
        if(isShowing()){
            dismiss();
        }
    }

    public interface CoverSelectListener{
        void onDismiss();
        void onTouchUp(int index);
        void onConfirm(int index);
    }

    class GalleryAdapter extends BaseAdapter{
        private List<String> mImages;
        private LayoutInflater mInflater;

        GalleryAdapter(Context context, List<String> imgs){
            mImages=imgs;
            mInflater=LayoutInflater.from(context);
        }

        public void setImages(List<String> imgs){
            mImages=imgs;
        }

        @Override
        public int getCount() {
            if(mImages!=null){
                return mImages.size();
            }
            return 0;
        }

        /**
         * Returns the position rather than the path string.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                convertView=mInflater.inflate(R.layout.picture_select_item,
                        parent, false);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }


            // Decodes the whole file on each call, including for a recycled view, and draws every
            // thumbnail at 30% opacity whether or not it is selected.
            if(mImages!=null){
                Bitmap bmp= BitmapFactory.decodeFile(mImages.get(position));
                holder.thumbnail.setImageBitmap(bmp);
            }
            // 设置透明度
            holder.thumbnail.setAlpha(0.3f);
            return convertView;
        }

        private class ViewHolder{
            ImageView thumbnail;

            ViewHolder(View convertView){
                thumbnail=(ImageView)convertView.findViewById(R.id.img);

            }
        }

    }
}
