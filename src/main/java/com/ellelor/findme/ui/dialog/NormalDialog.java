/*
 * Builds a two-button confirm dialog through a fluent Builder: callers set a context, title,
 * message, button labels and callbacks, then call build, which hands the builder to the
 * constructor. applyBuilder fills the normal_dialog layout and keeps the builder itself as the
 * source of callbacks, and setupWindow centers the window at 85 percent of the display width. A
 * click on either button dismisses the dialog before its callback runs.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelor.findme.R;

public class NormalDialog extends Dialog implements View.OnClickListener {
    /**
     * Holds the Builder rather than a listener; callbacks are read from it at click time, so a
     * callback set on the builder after build still takes effect.
     */
    private Builder listener;

    public NormalDialog(Builder builder) {
        // builder.context must be set before build, since it goes straight to the Dialog
        // constructor here.
        super(builder.context, R.style.dialog_default_style);
        this.applyBuilder(builder);
        this.setupWindow();
    }
    
    private void setupWindow(){
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display dis = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes(); 
        // The width is 85 percent of the display width, truncated to an int; on a 1080-pixel
        // display that gives 918.
        p.width = (int) (dis.getWidth() * 0.85);
        window.setAttributes(p);
    }

    private void applyBuilder(Builder builder) {
        View view = LayoutInflater.from(builder.context).inflate(R.layout.normal_dialog, null);
        setContentView(view);

        this.listener = builder;

        TextView title = (TextView) view.findViewById(R.id.normal_dialog_title);
        // A non-empty title string wins; a null or empty one falls back to titleRes. The message
        // below follows the same rule with textRes.
        title.setText(TextUtils.isEmpty(builder.title) ? builder.context.getResources().getString(builder.titleRes) : builder.title);

        TextView text = (TextView) view.findViewById(R.id.normal_dialog_text);
        text.setText(TextUtils.isEmpty(builder.text) ? builder.context.getResources().getString(builder.textRes) : builder.text);

        TextView left = (TextView) view.findViewById(R.id.normal_dialog_left);
        TextView right = (TextView) view.findViewById(R.id.normal_dialog_right);

        // Button labels come only from resource ids, by default R.string.cancel and R.string.ok.
        left.setText(builder.context.getResources().getString(builder.leftTextRes));
        right.setText(builder.context.getResources().getString(builder.rightTextRes));
        right.setOnClickListener(this);
        left.setOnClickListener(this);

        // Touches outside the window do not close this dialog.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();

        switch (v.getId()) {
            case R.id.normal_dialog_left:
                this.dismiss();
                // Each callback is optional; when it is null the button only closes the dialog.
                if (this.listener.leftCallback != null) {
                    this.listener.leftCallback.onClick();
                }
                break;
            case R.id.normal_dialog_right:
                this.dismiss();
                if (this.listener.rightCallback != null) {
                    this.listener.rightCallback.onClick();
                }
                break;
        }
    }

    public static class Builder {
        private Context        context;
        private ButtonCallback leftCallback;
        private ButtonCallback rightCallback;
        private String         title;
        private String         text;
        private int            leftTextRes = R.string.cancel;
        private int            rightTextRes = R.string.ok;
        private int titleRes = R.string.hint;
        /**
         * The title and message resources both default to R.string.hint, so a dialog built without
         * any text shows that string in both places.
         */
        private int textRes = R.string.hint;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setRightCallback(ButtonCallback rightCallback) {
            this.rightCallback = rightCallback;
            return this;
        }

        public Builder setLeftCallback(ButtonCallback leftCallback) {
            this.leftCallback = leftCallback;
            return this;
        }

        public Builder setLeftText(int leftTextRes) {
            this.leftTextRes = leftTextRes;
            return this;
        }

        public Builder setRightText(int rightTextRes) {
            this.rightTextRes = rightTextRes;
            return this;
        }

        public NormalDialog build() {
            return new NormalDialog(this);
        }
    }

    public interface ButtonCallback {
        public void onClick();
    }
}
