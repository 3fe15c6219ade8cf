/*
 * Shows a full-width sheet pinned to the bottom of the screen that displays one given string, with
 * cancel and ok buttons that both just close it. Every close path goes through the overridden
 * dismiss, which tells the optional DismissListener before the window is removed.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelor.findme.R;

public class MailDialog extends Dialog {
    private DismissListener  listener;

    public MailDialog(Context context, String address, DismissListener listener) {
        super(context, R.style.dialog_default_style);
        this.listener = listener;
        this.initView(context, address);
    }

    private void initView(Context context, String address) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mail, null);
        setContentView(view);

        TextView addressTv = view.findViewById(R.id.address_tv);
        addressTv.setText(address);

        // Both buttons only dismiss, so ok and cancel end the same way.
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> onCancelClick(view1));
        view.findViewById(R.id.ok_tv).setOnClickListener(view1 -> onOkClick(view1));

        Window localWindow = getWindow();
        localWindow.setGravity(Gravity.BOTTOM);
        // The window animation is taken from dialog_default_style, the same style the dialog is
        // themed with.
        localWindow.setWindowAnimations(R.style.dialog_default_style);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dis = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = localWindow.getAttributes();
        // The default display's pixel width makes the sheet span the whole screen; the height
        // keeps the window's default.
        p.width = dis.getWidth();
        localWindow.setAttributes(p);
        setCanceledOnTouchOutside(true);
    }

    private void onOkClick(View view) {
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Runs on each dismiss call, including the one Dialog.cancel makes after a touch outside
        // the window, so the listener hears of every way the dialog closes.
        if(listener != null){
            listener.onDismissed();
        }
        super.dismiss();
    }

    public interface DismissListener{
        void onDismissed();
    }
}
