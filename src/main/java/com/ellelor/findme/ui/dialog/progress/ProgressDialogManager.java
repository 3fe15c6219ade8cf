package com.ellelor.findme.ui.dialog.progress;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Keeps at most one progress dialog for the whole process, shared by every caller of show and
 * dismiss.
 */
public class ProgressDialogManager {
    private static EasyProgressDialog dialog;

    @Deprecated
    public static EasyProgressDialog show(Context context, String title,
            String message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        // A cached dialog is reused only for the same Context. A dialog from another context is
        // dismissed and replaced, because its window belongs to that context.
        if (dialog == null) {
            dialog = new EasyProgressDialog(context, message);
        } else if (dialog.getContext() != context) {
            dismiss();
            dialog = new EasyProgressDialog(context, message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * A dialog that is not showing is released, and show will create a new one later. Exceptions from
     * dismiss are swallowed, and in that case the reference is kept.
     */
    public static void dismiss() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ignored) {
            }
        } else {
            dialog = null;
        }
    }
}
