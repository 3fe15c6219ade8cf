/*
 * Offers two ways forward in a full-width bottom sheet: buying VIP, which opens VipActivity, or
 * inviting friends, which opens ShareActivity. The constructor sets the layout before binding the
 * three buttons and sizing the window, and every button ends by dismissing the dialog.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.VipActivity;
import com.ellelor.findme.ui.share.ShareActivity;

public class MatchUseupDialog extends Dialog {

    private ImageView closeButton;
    private TextView buyVipButton;
    private TextView inviteButton;

    public MatchUseupDialog(@NonNull Context context) {
        super(context, R.style.dialog_default_style);
        // The content must be set before initViews, since the buttons are looked up in it.
        setContentView(R.layout.match_useup_dialog_layout);
        initViews();
        setupWindow();
    }

    private void initViews() {
        closeButton = findViewById(R.id.close);
        buyVipButton = findViewById(R.id.buy_vip);
        inviteButton = findViewById(R.id.invite);

        closeButton.setOnClickListener(v -> onCloseClick(v));
        buyVipButton.setOnClickListener(v -> onBuyVipClick(v));
        inviteButton.setOnClickListener(v -> onInviteClick(v));
    }

    private void onInviteClick(View view){
        ShareActivity.start(getContext());
        dismiss();
    }

    private void setupWindow(){
        Window localWindow = getWindow();
        localWindow.setGravity(Gravity.BOTTOM);
        // PopWindowAnimation drives the enter and exit animation, and the width below is the
        // default display's full pixel width, so the sheet spans the screen edge to edge.
        localWindow.setWindowAnimations(R.style.PopWindowAnimation);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display dis = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = localWindow.getAttributes();
        p.width = dis.getWidth();
        localWindow.setAttributes(p);
    }

    private void onBuyVipClick(View v) {
        VipActivity.start(getContext());
        dismiss();
    }

    private void onCloseClick(View v) {
        dismiss();
    }
}
