/*
 * Builds a label and a value side by side in code, with 14dp padding on every side. The label is
 * read once from the layout's android:text and never changes; setContent replaces the value.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the profile editor: the label given as android:text in the layout on the left, the
 * current value on the right.
 */
public class InfoItemView extends LinearLayout {
    private final TextView contentText;

    public InfoItemView(Context context) {
        this(context, null);
    }

    public InfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        // Only android:text is requested, so index 0 is that attribute. If it is missing, the
        // result is null and the label shows empty. The array is recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();

        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextColor(0xFF333333);
        titleText.setTextSize(15);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        contentText = new TextView(context);
        contentText.setTextColor(0xFF999999);
        contentText.setTextSize(14);
        contentText.setGravity(Gravity.END);
        // Weights 1 and 2 give the right-aligned value two thirds of the width and the label one
        // third.
        addView(contentText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
    }

    public void setContent(String content) {
        contentText.setText(content);
    }
}
