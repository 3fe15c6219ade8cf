/*
 * Hosts a PresentView in a full-width dialog anchored to the bottom of the screen, and turns the
 * view's give and close callbacks into a GiveListener call and a dismissal. The constructor builds
 * the view and starts its event subscription with onResume, and the dismiss listener pauses it
 * again.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ellelor.findme.R;
import com.netease.nim.uikit.model.Present;
import com.netease.nim.uikit.session.present.PresentListener;

public class PresentDialog extends Dialog {

    private String accessKey = "YOUR_ACCESS_KEY";
    private PresentView presentView;

    public PresentDialog(@NonNull Context context, GiveListener listener) {
        super(context, R.style.bottom_dialog_style);
        // The accessKey string becomes the PresentView's userId, which it uses when listing gift
        // records; createView must run before setBackground and onResume, which both use the views
        // it inflates.
        presentView = new PresentView(getContext(), accessKey, new PresentDialogListener(listener));
        setContentView(presentView.createView());
        presentView.setBackground(getContext().getResources().getColor(R.color.mq_color_b2000000));
        presentView.onResume();
        // Every dismissal, including the one from onClose below, ends in onPause, which disposes
        // the event subscription that onResume opened above.
        setOnDismissListener(dialog -> onDialogDismiss(dialog));
        configureWindow();
    }

    private void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopWindowAnimation);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = display.getWidth();
        window.setAttributes(layoutParams);
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        presentView.onPause();
    }

    public interface GiveListener {
        void onGive(Present present);
    }

    public class PresentDialogListener implements PresentListener {
        private GiveListener giveListener;

        public PresentDialogListener(GiveListener listener) {
            giveListener = listener;
        }

        @Override
        public void onGive(Present present) {
            if (giveListener != null) {
                giveListener.onGive(present);
            }
        }

        /**
         * Recharge clicks from the view arrive here and have no effect in this dialog.
         */
        @Override
        public void onCharge() {

        }

        @Override
        public void onClose() {
            PresentDialog.this.dismiss();
        }
    }
}
