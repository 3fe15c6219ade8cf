/*
 * Announces a successful match in a full-width bottom sheet that shows the current user's avatar
 * beside the matched user's avatar and name. The constructor stores the match data, sets the
 * layout, then binds views and sizes the window. The talk button opens a chat session with the
 * stored user id and the close button only dismisses.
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

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.session.SessionHelper;

public class MatchSuccessDialog extends Dialog {
    private ImageView closeButton;
    private ImageView avatarHe;
    private ImageView avatarMe;
    private TextView matchSuccessText;
    private TextView talkHerText;

    private String talkUserId;
    private String matchedName;
    private String hisAvatarUrl;

    public MatchSuccessDialog(@NonNull Context context, String talkId, String avatar, String nickName) {
        super(context, R.style.dialog_default_style);
        // The layout must be set before initViews, because every findViewById there reads from
        // this content view.
        setContentView(R.layout.match_success_dialog_layout);
        this.talkUserId = talkId;
        this.matchedName = nickName;
        this.hisAvatarUrl = avatar;
        initViews();
        setupWindow();
    }

    private void initViews() {
        // A logged-in user is required here, since getAvatar is called on this result without a
        // null check.
        UserInfo userInfo = LoginSession.getCurrentUser();
        closeButton = findViewById(R.id.close);
        avatarHe = findViewById(R.id.avatar_he);
        avatarMe = findViewById(R.id.avatar_me);
        matchSuccessText = findViewById(R.id.match_success);
        talkHerText = findViewById(R.id.talk_her);

        // Glide loads both avatars center-cropped and shows def_avatar when a load fails.
        Glide.with(avatarMe.getContext()).load(userInfo.getAvatar()).error(R.drawable.def_avatar).centerCrop().into(avatarMe);
        Glide.with(avatarMe.getContext()).load(hisAvatarUrl).error(R.drawable.def_avatar).centerCrop().into(avatarHe);
        // The matched nickname fills the format argument of match_success_to.
        matchSuccessText.setText(getContext().getString(R.string.match_success_to, matchedName));

        closeButton.setOnClickListener(v -> onCloseClick(v));
        talkHerText.setOnClickListener(v -> onTalkClick(v));
    }

    private void onTalkClick(View view){
        // The chat is opened with talkUserId first, and the dialog closes right after without
        // waiting for any result from the session.
        SessionHelper.startSession(getContext(), talkUserId);
        dismiss();
    }

    private void setupWindow(){
        Window localWindow = getWindow();
        localWindow.setGravity(Gravity.BOTTOM);
        localWindow.setWindowAnimations(R.style.PopWindowAnimation);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display dis = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = localWindow.getAttributes();
        p.width = dis.getWidth();
        localWindow.setAttributes(p);
    }

    private void onCloseClick(View v) {
        dismiss();
    }
}
