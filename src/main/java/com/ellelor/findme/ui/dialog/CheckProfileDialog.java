/*
 * Dialog that holds the user back until a step is done, chosen by type. The tip text and the
 * screen opened by the go button follow the same mapping, and the go button then dismisses the
 * dialog.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.AuthVideoActivity;
import com.ellelor.findme.ui.activity.UserAuthActivity;
import com.ellelor.findme.ui.activity.UserInfoSettingActivity;

/**
 * Asks the user to finish a step before going on: type 0 video verification, 1 the verification
 * page, 2 the profile. The go button opens that screen and closes the dialog.
 */
public class CheckProfileDialog extends Dialog {

    private final int type;

    public CheckProfileDialog(@NonNull Context context, int type) {
        super(context, R.style.dialog_default_style);
        this.type = type;
        setContentView(R.layout.check_profile_dialog);
        TextView tipText = findViewById(R.id.check_profile_tip);
        // Any type other than 0 or 1 gets the profile tip, matching the last branch of onGoClick.
        tipText.setText(type == 0 ? R.string.check_profile_video : type == 1 ? R.string.check_profile_auth
                : R.string.check_profile_info);
        findViewById(R.id.check_profile_go).setOnClickListener(this::onGoClick);
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
    }

    private void onGoClick(View view) {
        if (type == 0) {
            AuthVideoActivity.start(getContext());
        } else if (type == 1) {
            UserAuthActivity.start(getContext());
        } else {
            UserInfoSettingActivity.start(getContext());
        }
        // The dialog is dismissed after the screen starts, so it is not still showing when the
        // user comes back.
        dismiss();
    }
}
