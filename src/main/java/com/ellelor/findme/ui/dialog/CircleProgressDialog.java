/*
 * Centered, wrap-size progress dialog around a CircleProgressBar whose maximum is 1000. The user
 * cannot close it with the back key or an outside tap, so the caller must dismiss it.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.widget.CircleProgressBar;

public class CircleProgressDialog extends Dialog {
    private CircleProgressBar progressBar;
    public CircleProgressDialog(Context context) {
        super(context, R.style.RechargeDialogStyle);
        initView(context);
    }

    private void initView(Context context){
        View view= LayoutInflater.from(context).inflate(R.layout.circle_progress_dialog, null);
        setContentView(view);
        progressBar=(CircleProgressBar)findViewById(R.id.circle_progress);
        // Callers pass progress on a 0 to 1000 scale, so setProgress(250) is a quarter of the
        // maximum.
        progressBar.setMax(1000);
        Window window=getWindow();
        if(window!=null){
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams2 = window.getAttributes();
            layoutParams2.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams2.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams2);
        }

        setCanceledOnTouchOutside(false);
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the dialog stays up until the caller dismisses it; other keys
        // keep the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
