/*
 * Shows a progress dialog sized to fill its window, inflating a caller-chosen layout with an
 * optional message line. The constructors only record the layout and text; onCreate inflates the
 * layout, finds the message TextView and shows the text there if it is non-empty.
 */
package com.ellelor.findme.ui.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelor.findme.R;

public class EasyProgressDialog extends Dialog {
    private Context context;
    private TextView messageView;
    private String message;
    private int layoutRes;

    public EasyProgressDialog(Context context, int themeResId, int layoutRes) {
        super(context, themeResId);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        this.layoutRes = layoutRes;
    }

    public EasyProgressDialog(Context context, String message) {
        this(context, R.style.easy_dialog_style, R.layout.easy_progress_dialog);
        this.setMessage(message);
    }

    /**
     * Does nothing when the layout lacks the message view or the text is null or empty, so the
     * view keeps the visibility the layout gives it.
     */
    private void showMessage() {
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * Only stores the text; it reaches the view when onCreate runs.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        messageView = (TextView) findViewById(R.id.easy_progress_dialog_message);
        showMessage();
    }
}
