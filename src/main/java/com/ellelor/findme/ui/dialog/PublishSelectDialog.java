/*
 * Bottom sheet for creating a post: the camera option opens the small-video recorder, the photo
 * option opens the topic publisher, cancel starts nothing, and each of the three taps then closes
 * the sheet. It spans the screen width and wraps its content height.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.PublishTopicActivity;
import com.ellelor.findme.ui.activity.SmallVideoRecordActivity;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class PublishSelectDialog extends Dialog {

    public PublishSelectDialog(Context context) {
        super(context, R.style.dialog_default_style);

        initViews();
        setupWindow();
    }

    private void initViews() {
        LinearLayout view=(LinearLayout)(LayoutInflater.from(getContext()).inflate(R.layout.dynamic_select_dialog, null));
        view.findViewById(R.id.take_from_camera).setOnClickListener(clickListener);
        view.findViewById(R.id.take_from_photo).setOnClickListener(clickListener);
        view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        setContentView(view);
    }

    private void setupWindow() {
        // 设置Dialog菜单显示的位置为底部
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置Dialog菜单动画
        window.setWindowAnimations(R.style.dialog_default_style);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.screenWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Field initializers run before the constructor body, so clickListener is already set when
     * initViews attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_from_camera:
                    // 录制小视频动态
                      SmallVideoRecordActivity.launch(getContext());
                    break;
                case R.id.take_from_photo:
                    // 发布动态
                    PublishTopicActivity.start(getContext());
                    break;
                case R.id.cancel:
                    break;
            }
            // Dismisses after starting an activity too, so the sheet is gone when the user
            // returns.
            dismiss();
        }
    };
}
