/*
 * Builds a dialog shell that sits at the bottom of the screen, spans the screen width, and holds a
 * title, a close button, a confirm button and a container that each subclass fills with its own
 * layout. The constructor sets the content view, stores the listener, inflates the subclass layout
 * in initViews and then sizes the window. Because of this order, getLayoutRes and getTitleRes run
 * before any subclass constructor body. Close dismisses the dialog, and confirm hands off to the
 * subclass.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.util.ScreenUtils;

/**
 * 列表选择对话框
 */

public abstract class BaseChoiceDialog<T> extends Dialog {
    protected TextView titleView, confirmButton;
    protected ImageView closeButton;
    protected ViewGroup container;
    protected OnConfirmListener<T> listener;

    /**
     * setContentView has to come before initViews, because findViewById can only find the shell's
     * views once they are inflated.
     */
    public BaseChoiceDialog(@NonNull Context context, OnConfirmListener<T> listener) {
        super(context, R.style.dialog_default_style);
        setContentView(R.layout.setting_base_dlg);
        this.listener = listener;
        initViews();
        configureWindow();
    }

    private void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopWindowAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.screenWidth;
        // This hook runs after the width is set, so an override can adjust the width or other
        // params before they are written back to the window.
        applyWindowParams(lp);
        window.setAttributes(lp);
    }

    protected abstract int getTitleRes();

    protected void applyWindowParams(WindowManager.LayoutParams lp) {

    }

    protected abstract int getLayoutRes();

    protected abstract void setupViews();

    protected abstract void confirm();

    private void onConfirmClicked(View view) {
        confirm();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void initViews() {
        closeButton = findViewById(R.id.close);
        titleView = findViewById(R.id.title);
        container = findViewById(R.id.container);
        confirmButton = findViewById(R.id.confirm);

        // With attachToRoot set to true, the subclass layout is added directly inside container.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), container, true);
        titleView.setText(getTitleRes());

        closeButton.setOnClickListener(this::onCloseClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * SettingChoiceDialog fills only the first two values and passes null as the third.
     */
    public interface OnConfirmListener<T> {
        void onConfirm(T first, T second, T third);
    }
}
