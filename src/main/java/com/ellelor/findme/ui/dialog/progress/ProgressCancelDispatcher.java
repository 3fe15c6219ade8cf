/*
 * Shows the shared progress dialog through ProgressDialogManager and relays a cancel of it to
 * every registered listener. Listeners live in one static list shared by all callers, and a cancel
 * runs onDialogCancelled, which calls each listener in registration order.
 */
package com.ellelor.findme.ui.dialog.progress;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class ProgressCancelDispatcher {
    private static List<OnProgressCancelListener> listeners = new ArrayList<>();

    public static void dismissAll() {
        ProgressDialogManager.dismiss();
    }

    public static void showProgress(Context context, String msg) {
        // Defaults to a dialog that the user can cancel.
        showProgressCancelable(context, msg, true);
    }

    public static void showProgressCancelable(Context context, String msg, boolean cancelable) {
        EasyProgressDialog progressDialog = ProgressDialogManager.show(context, null, msg, cancelable, ProgressCancelDispatcher::onDialogCancelled);
        // Touches outside never cancel it, even when cancelable is true.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private static void onDialogCancelled(DialogInterface dialog) {
        notifyCancelled();
    }

    public static void registerListener(OnProgressCancelListener listener, boolean reg) {
        if (reg) {
            // A listener already in the list is not added twice, so it is notified once per
            // cancel.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            listeners.remove(listener);
        }
    }

    private static void notifyCancelled() {
        // 创建列表快照，以免在回调的过程中发生remove操作，导致ConcurrentModificationException
        List<OnProgressCancelListener> snap = new ArrayList<>(listeners.size());
        snap.addAll(listeners);

        for (OnProgressCancelListener listener : snap) {
            listener.onProgressCancelled();
        }
    }

    public interface OnProgressCancelListener {
        void onProgressCancelled();
    }

}
