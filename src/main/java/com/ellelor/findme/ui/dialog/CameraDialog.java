/*
 * Bottom sheet offering camera, gallery or cancel; each tap is forwarded to the callback set
 * through setCallback, and the dialog then closes itself. It fills the screen width at 90%
 * opacity.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ellelor.findme.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 *   从图库或相机选择图片的对话框
 *
 */

public class CameraDialog extends Dialog {
    private CameraDialogCallback listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no callback set, the click returns before dismiss, so the dialog stays open.
            if (listener == null) return;
            switch (view.getId()) {
                case R.id.take_from_camera:
                    listener.onTakeFromCamera();
                    break;
                case R.id.take_from_gallery:
                    listener.onTakeFromGallery();
                    break;
                case R.id.cancel:
                    listener.onCancel();
                    break;
            }
            // Runs after every handled tap, so callers need not dismiss the dialog themselves.
            dismiss();
        }
    };

    /**
     * themeResId goes straight to Dialog as its style; the views are built here, so setCallback
     * can be called any time before a tap.
     */
    public CameraDialog(Context context, int themeResId){
        super(context, themeResId);
        initView();
    }

    private void initView(){
        LinearLayout view=(LinearLayout)(LayoutInflater.from(getContext()).inflate(R.layout.camera_dialog, null));
        view.findViewById(R.id.take_from_camera).setOnClickListener(clickListener);
        view.findViewById(R.id.take_from_gallery).setOnClickListener(clickListener);
        view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        setContentView(view);
        Window window=getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.width=ScreenUtil.screenWidth;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        // Makes the whole window slightly translucent.
        layoutParams.alpha =0.9f;
        window.setAttributes(layoutParams);
    }

    public void setCallback(CameraDialogCallback listener){
        this.listener = listener;
    }

    public interface CameraDialogCallback {
        void onTakeFromCamera();
        void onTakeFromGallery();
        void onCancel();
    }
}
