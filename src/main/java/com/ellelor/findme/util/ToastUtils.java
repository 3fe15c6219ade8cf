/*
 * Shows long toasts and keeps at most one on screen, since each show cancels the toast held in the
 * static field first. After every show a handler message clears that field 4 s later, so
 * cancelToast stops reaching a toast that has had time to expire. Showing again restarts the 4 s
 * wait.
 */
package com.ellelor.findme.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelor.findme.R;

/**
 * Toast 简化封装工具类
 */
public class ToastUtils {


    private static Toast toast;
    private static Handler handler;


    private static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void showToast(Context context, int resId) {
        cancelToast();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_layout,
                null);
        TextView textView = (TextView) layout.findViewById(R.id.textView1);
        textView.setText(resId);

        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        scheduleReset();
    }

    public static void showToast(Context context, String msg) {
        cancelToast();
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

        toast.show();

        scheduleReset();
    }

    public static void showToastMaxLines(Context context, String msg, int maxLine) {
        cancelToast();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_layout,
                null);
        TextView textView = (TextView) layout.findViewById(R.id.textView1);
        textView.setMaxLines(maxLine);
        textView.setText(msg);

        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        scheduleReset();
    }

    private static void scheduleReset() {
        if (handler == null) {
            // The handler binds to the Looper of the thread making the first call, so that call
            // needs a thread with a Looper, normally the main thread.
            handler = new ResetHandler();
        }
        // Dropping the pending reset stops an earlier timer from clearing the newer toast early.
        handler.removeMessages(1);

        handler.sendEmptyMessageDelayed(1, 4000);
    }

    public static void showMessage(Context context, String message) {
        // Caps the message at one line in the custom centered layout.
        showToastMaxLines(context, message, 1);
    }

    private static class ResetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                // This only drops the reference; the toast itself is not cancelled.
                ToastUtils.toast = null;
            }
        }
    }
}
