/*
 * Offers four report options against one user id in a bottom-anchored dialog. Tapping an option
 * sends its visible text as the reason through MiscApi.tipOff and dismisses at once, without
 * waiting for the request. The optional callback runs only when the request emits a result. If a
 * call is in progress, a TipOffEvent is posted on RxBus as soon as the request is made, whatever
 * its outcome.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.event.TipOffEvent;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.MiscApi;
import com.ellelor.findme.ui.avchat.manager.AvChatManager;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.RxBus;

import io.reactivex.internal.functions.Functions;

public class TipOffDialog extends Dialog {
    private String userId;
    /**
     * Optional and set through setCallback; when null, a successful report has no visible effect.
     */
    private TipOffCallback callback;

    public TipOffDialog(Context context, String userId) {
        super(context, R.style.dialog_default_style);
        this.userId = userId;
        initViews();
        setupWindow();
    }

    private void initViews() {
        setContentView(R.layout.dialog_tip_off);
        findViewById(R.id.close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.id_tip_offs_1).setOnClickListener(this::onOptionClick);
        findViewById(R.id.id_tip_offs_2).setOnClickListener(this::onOptionClick);
        findViewById(R.id.id_tip_offs_3).setOnClickListener(this::onOptionClick);
        findViewById(R.id.id_tip_offs_4).setOnClickListener(this::onOptionClick);
    }

    /**
     * The tapped view's own label becomes the reason string, so the option texts in the layout are
     * what the server receives.
     */
    private void onOptionClick(View view) {
        TextView textView = (TextView) view;
        submitTipOff(textView.getText().toString());
        dismiss();
    }

    private void onTipOffResult(Optional result) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @SuppressLint("CheckResult")
    private void submitTipOff(String option) {
        MiscApi api = DataProvider.getService(MiscApi.class);
        // The request runs through the IO-to-main transformer. Errors reach an empty consumer, so
        // the callback never runs on failure, and the subscription is not kept.
        api.tipOff(AppSession.getCurrentAccount(), userId, option)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(this::onTipOffResult, Functions.emptyConsumer());

        // Posted right after the request is made rather than in onTipOffResult, so it fires even
        // when the report later fails.
        if (AvChatManager.getInstance().isInCall()) {
            RxBus.get().post(new TipOffEvent());
        }
    }

    private void setupWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimation); //设置窗口弹出动画
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        // On a 1080-pixel-wide display, the width becomes (int) 1058.4, which is 1058; the height
        // keeps its existing value.
        lp.width = (int) (display.getWidth() * 0.98F); //宽度占屏幕宽0.98
        dialogWindow.setAttributes(lp);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void setCallback(TipOffCallback callback) {
        this.callback = callback;
    }

    public interface TipOffCallback {
        void onSuccess();
    }
}
