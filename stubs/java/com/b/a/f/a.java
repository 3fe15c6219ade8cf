// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview), obfuscated package
// com.b.a: a bottom dialog with a cancel / title / confirm bar over a row of wheels
// (android.widget.NumberPicker). d() shows it; confirm hands the chosen values to the listener.
package com.b.a.f;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class a {
    protected final Context context;
    private final Dialog dialog;
    private final LinearLayout wheels;
    private final int textColor;
    private final int textSizeSp;

    protected a(Context context, String title, int submitColor, int cancelColor, int textColor, int textSizeSp) {
        this.context = context;
        this.textColor = textColor;
        this.textSizeSp = textSizeSp;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", cancelColor);
        cancel.setOnClickListener(v -> dialog().dismiss());
        TextView titleView = button(title == null ? "" : title, Color.BLACK);
        TextView submit = button("确定", submitColor);
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dialog().dismiss();
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private Dialog dialog() {
        return dialog;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** Adds a wheel to the row. */
    protected NumberPicker wheel() {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Wheel text color and size are set only on API 29 and up, where NumberPicker first offers
        // them; below that the wheels keep the platform look, unlike the library's own wheel view,
        // which takes these styles on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(textColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    context.getResources().getDisplayMetrics()));
        }
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    protected abstract void onSubmit(View v);

    /** Shows the dialog. */
    public void d() {
        dialog.show();
    }
}
