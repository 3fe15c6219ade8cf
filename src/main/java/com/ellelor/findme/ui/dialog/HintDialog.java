/*
 * Builds a centered, slightly translucent hint popup from the normal_hint_dialog layout, with a
 * title, one tip line and two button labels. Both constructors funnel into initView, which
 * replaces each text only when a non-empty value is given, so the layout's own text stays
 * otherwise. The cancel and ok areas report to a Listener registered through setListener, while
 * the top-right close image dismisses the dialog itself.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelor.findme.R;

public class HintDialog extends Dialog implements View.OnClickListener{
    private View closeButton;
    private TextView tipTwoText;
    private TextView leftButtonText;
    private Listener listener;

    public HintDialog(Context context, String title, String tip1, String leftText, String rightText) {
        super(context, R.style.RechargeDialogStyle);
        initView(context, title, tip1, leftText, rightText);
    }
    public HintDialog(Context context, String text){
        super(context, R.style.RechargeDialogStyle);
        // The single text becomes the first tip line; the title and both button labels keep the
        // layout's own text.
        initView(context, null, text, null, null);
    }

    private void initView(Context context, String title, String tip1, String leftText, String rightText){
        // The view is inflated with a null parent and then made the content, so the findViewById
        // calls on the dialog below find its children.
        View view = LayoutInflater.from(context).inflate(R.layout.normal_hint_dialog, null);
        setContentView(view);

        TextView hintTitle = (TextView) findViewById(R.id.hint_title_txt);
        if(!TextUtils.isEmpty(title)){
            hintTitle.setText(title);
        }

        closeButton = findViewById(R.id.right_top_cancel_img);
        closeButton.setOnClickListener(this);

        tipTwoText = (TextView) findViewById(R.id.hint_tip_two_txt);

        findViewById(R.id.hint_cancel_view).setOnClickListener(this);
        findViewById(R.id.hint_ok_view).setOnClickListener(this);


        TextView tipOneText = (TextView) findViewById(R.id.hint_tip_txt);
        if(!TextUtils.isEmpty(tip1)){
            tipOneText.setText(tip1);
        }


        leftButtonText = (TextView) findViewById(R.id.left_btn_txt);
        if(!TextUtils.isEmpty(leftText)){
            leftButtonText.setText(leftText);
        }

        TextView rightButtonText = (TextView) findViewById(R.id.right_btn_txt);
        if(!TextUtils.isEmpty(rightText)){
            rightButtonText.setText(rightText);
        }

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // An alpha of 0.9 makes the whole window, content included, ten percent transparent.
        layoutParams.alpha = 0.9F;

        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
    }


    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * GONE rather than INVISIBLE is used, so a hidden close image also gives up its layout space.
     */
    public void setCloseVisible(boolean visible){
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Cancel and ok do not dismiss the dialog; the listener decides that, and it must be set
        // before either is tapped because it is called without a null check.
        if(v.getId() == R.id.hint_cancel_view){
            listener.onCancel();
        }else if(v.getId() == R.id.hint_ok_view){
            listener.onConfirm();
        }else if(v.getId() == R.id.right_top_cancel_img){
            dismiss();
        }
    }

    public interface Listener {
        void onConfirm();
        void onCancel();
    }
}
