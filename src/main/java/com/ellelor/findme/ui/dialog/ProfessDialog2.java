/*
 * Shows one ProfessItem in a bottom-anchored dialog: the sender's avatar, nickname and VIP icon,
 * the content, the flower count and a state label coloured by state. isSend chooses which of two
 * layouts is visible, and only the send layout gets a state-specific tip. The window spans the
 * full display width and three quarters of its height. The cancel view or a touch outside
 * dismisses it.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.ProfessItem;
import com.ellelor.findme.util.DisplayUtils;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class ProfessDialog2 extends Dialog {
    /**
     * setStateText and setTipText read the state from this field rather than taking it as a
     * parameter, so it must be assigned before either runs.
     */
    private ProfessItem profess;

    public ProfessDialog2(Context context, ProfessItem profess, boolean isSend){
        super(context, R.style.dialog_default_style);
        setup(context,profess,isSend);
    }

    /**
     * State 0 keeps the layout's default text colour; states 1 to 3 also set a colour. Any other
     * value leaves the label unchanged.
     */
    private void setStateText(Context context,TextView professStateTv){
        switch (profess.getState()) {
            case 0:
                professStateTv.setText(context.getString(R.string.to_be_accepted));
                break;
            case 1:
                professStateTv.setText(context.getString(R.string.accepted));
                professStateTv.setTextColor(ContextCompat.getColor(context, R.color.mq_color_48CFAD));
                break;
            case 2:
                professStateTv.setText(context.getString(R.string.refused));
                professStateTv.setTextColor(ContextCompat.getColor(context, R.color.mq_color_ED5565));
                break;
            case 3:
                professStateTv.setText(context.getString(R.string.expired));
                professStateTv.setTextColor(ContextCompat.getColor(context, R.color.mq_color_ED5565));
                break;
        }
    }

    private void setup(Context context, ProfessItem profess, boolean isSend){
        // Assigned first, because setStateText and setTipText, which are called later in this
        // method, read the field.
        this.profess = profess;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_profess_normal, null);
        setContentView(view);
        HeadImageView headerImage = (HeadImageView)view.findViewById(R.id.avatar_image);
        // The avatar is loaded only when a URL is present; otherwise the layout's default image
        // stays.
        if (!android.text.TextUtils.isEmpty(profess.getUser().getAvatar())) {
            headerImage.loadBuddyAvatarWithUrl(profess.getUser().getUserId(),profess.getUser().getAvatar());
        }
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        TextView nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
        TextView professStateTv = (TextView) view.findViewById(R.id.profess_state_tv);
        TextView contextTv = (TextView)view.findViewById(R.id.content_tv);
        TextView flowerCount = (TextView)  view.findViewById(R.id.flower_count);
        TextView flowerCount2 = (TextView)  view.findViewById(R.id.flower_count_2);
        TextView professPerson = (TextView)  view.findViewById(R.id.profess_person);
        // A flower count of 5 shows "x5" in both count views.
        flowerCount.setText(String.valueOf("x" + profess.getFlowerCount()));
        flowerCount2.setText(String.valueOf("x" + profess.getFlowerCount()));
        // The string resource is used as a format with the nickname as its argument.
        professPerson.setText(context.getString(R.string.profess_person,profess.getUser().getNickname()));
        setStateText(context,professStateTv);
        nicknameTv.setText(this.profess.getUser().getNickname());

        contextTv.setText(this.profess.getContent());

        DisplayUtils.setVipIcon((ImageView) view.findViewById(R.id.vip_image), this.profess.getUser().getVipType());
        // Sent: the send layout shows and gets a tip for the state. Received: the receive layout
        // shows and no tip is set.
        if (isSend) {
            view.findViewById(R.id.send_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.receive_layout).setVisibility(View.GONE);
            TextView professTip = (TextView)view.findViewById(R.id.profess_tip);
            setTipText(context,professTip);
        } else {
            view.findViewById(R.id.send_layout).setVisibility(View.GONE);
            view.findViewById(R.id.receive_layout).setVisibility(View.VISIBLE);
        }

        //调整dialog背景大小
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_default_style); //设置窗口弹出动画
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        // On a 1080 by 1921 display, the width becomes 1080 and the height becomes (int) 1440.75,
        // which is 1440.
        lp.width = display.getWidth(); //宽度占满屏幕宽
        lp.height = (int) (display.getHeight() * 0.75); //高度占屏幕高0.75
        dialogWindow.setAttributes(lp);

        this.setCanceledOnTouchOutside(true);
    }

    private void onCancelClick(View view){
        dismiss();
    }

    /**
     * Maps states 0 to 3 to their tip strings; any other state leaves the tip text as the layout
     * defines it.
     */
    private void setTipText(Context context,TextView professTip){
        switch (profess.getState()) {
            case 0:
                professTip.setText(context.getString(R.string.profess_tip_0));
                break;
            case 1:
                professTip.setText(context.getString(R.string.profess_tip_1));
                break;
            case 2:
                professTip.setText(context.getString(R.string.profess_tip_2));
                break;
            case 3:
                professTip.setText(context.getString(R.string.profess_tip_3));
                break;
        }
    }
}
