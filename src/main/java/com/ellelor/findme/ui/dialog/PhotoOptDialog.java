package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ellelor.findme.R;

/**
 * Asks before an album photo is deleted; the cover photo gets its own warning. Delete calls the
 * listener and closes the dialog, cancel only closes it.
 */
public class PhotoOptDialog extends Dialog {

    public PhotoOptDialog(Context context, boolean cover, OnDeleteListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_opt_dialog);
        TextView tipText = findViewById(R.id.photo_opt_tip);
        tipText.setText(cover ? R.string.photo_opt_delete_cover : R.string.photo_opt_delete);
        findViewById(R.id.photo_opt_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.photo_opt_delete).setOnClickListener(v -> {
            dismiss();
            listener.onDelete();
        });
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
