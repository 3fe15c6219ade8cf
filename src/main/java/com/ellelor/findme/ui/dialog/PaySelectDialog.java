/*
 * Presents a bottom sheet for one RechargeItem showing its price and value, with two payment
 * choices and a cancel button. bindItem inflates and fills the layout and wires every button to
 * one shared click listener, which reports the chosen option as payWay 0 or 1 to the PayListener
 * and then dismisses. The overridden dismiss notifies the listener as well, so a selection is
 * followed by onDismissed.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.RechargeItem;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class PaySelectDialog extends Dialog {

    private RechargeItem rechargeItem;
    private PayListener listener;

    public PaySelectDialog(Context context, RechargeItem rechargeItem) {
        super(context, R.style.dialog_default_style);
        // bindItem can attach clickListener here because field initializers run after super
        // returns and before the rest of the constructor body.
        this.bindItem(rechargeItem);
        this.setupWindow();
    }

    private void setupWindow(){
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_default_style);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // ScreenUtil.screenWidth gives the sheet the full screen width, while the height wraps the
        // content.
        layoutParams.width = ScreenUtil.screenWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void bindItem(RechargeItem rechargeItem){
        this.rechargeItem = rechargeItem;

        LinearLayout main = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pay_select_dialog, null);

        main.findViewById(R.id.weixin_pay).setOnClickListener(clickListener);
        main.findViewById(R.id.ali_pay).setOnClickListener(clickListener);
        main.findViewById(R.id.cancel).setOnClickListener(clickListener);
        TextView textView = main.findViewById(R.id.pay_money);
        // The price is shown after a yen sign, exactly as getPrice returns it.
        textView.setText("\u00a5" + rechargeItem.getPrice());

        if(TextUtils.isEmpty(rechargeItem.getDescription())){
            textView = (TextView) main.findViewById(R.id.pay_tip);
            // The value is cast to int before the u_bi string is appended, so any fractional part
            // is cut off rather than rounded.
            textView.setText(((int) rechargeItem.getValue()) + getContext().getString(R.string.u_bi));
        }else{
            textView = (TextView) main.findViewById(R.id.pay_tip);
            // A non-empty description is added in parentheses after the same amount text.
            textView.setText(((int) rechargeItem.getValue()) + getContext().getString(R.string.u_bi) + "(" + rechargeItem.getDescription() + ")");
        }

        setContentView(main);
    }

    public void setListener(PayListener listener){
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cancel button has no case, so it reaches the dismiss below without calling
            // onPaySelected.
            switch (v.getId()) {
                case R.id.weixin_pay:
                    if (listener != null) {
                        listener.onPaySelected(rechargeItem, 0);
                    }
                    break;
                case R.id.ali_pay:
                    if (listener != null) {
                        listener.onPaySelected(rechargeItem, 1);
                    }
                    break;
            }

            PaySelectDialog.this.dismiss();
        }
    };

    @Override
    public void dismiss() {
        // Runs on every close path, including after a pay choice, so with a listener set
        // onDismissed always follows onPaySelected.
        if(listener != null){
            listener.onDismissed();
        }
        super.dismiss();
    }

    public interface PayListener {
        // payWay: 0: weixin, 1:ali_pay;
        void onPaySelected(RechargeItem item, int payWay);
        void onDismissed();
    }
}
