/*
 * Builds an achievement row in code, with no layout file: a fixed-size icon, then a title over
 * content in a column that takes the spare width, then the verified label at the end. Callers fill
 * the row through the setters. Each setter changes only its own child, so they may be called in
 * any order, and again when the row is reused.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;

/**
 * One achievement row: icon, title and content, and a "verified" mark shown only when the entry
 * is verified.
 */
public class AuthView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView authView;

    public AuthView(Context context) {
        this(context, null);
    }

    public AuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The icon is 36dp converted to pixels by screen density, so at density 3 it is 108 px
        // square.
        int iconSize = (int) (getResources().getDisplayMetrics().density * 36);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // A third of the icon size is 12dp of padding on each side, for example 36 px at density
        // 3.
        texts.setPadding(iconSize / 3, 0, iconSize / 3, 0);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#999999"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(titleView);
        texts.addView(contentView);
        // Width 0 with weight 1 makes the text column take what the icon and the label leave, so
        // long text wraps instead of pushing the verified label off the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        authView = new TextView(context);
        authView.setText(R.string.auth_done);
        authView.setTextColor(Color.parseColor("#48CFAD"));
        authView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The label starts visible, so an unverified entry needs an explicit setAuth(false).
        addView(authView);
    }

    public void setAuth(boolean auth) {
        authView.setVisibility(auth ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setIcon(String url) {
        Glide.with(getContext()).load(url).error(R.drawable.match_other_auth).into(iconView);
    }
}
