/*
 * Chat input action that takes a photo with the camera, optionally cropping it to 720 by 720, and
 * sends the result as an image message to the current session.
 */
package com.ellelor.findme.session.action;

import com.ellelor.findme.R;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.session.actions.PickImageAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class CameraPickAction extends PickImageAction {

    public CameraPickAction() {
        super(R.drawable.nim_message_camera_selector, R.string.im_camera, true);
    }

    @Override
    public void onClick() {
        // The request code is derived from the value 4, and the picker reports back under that
        // code.
        int requestCode = makeRequestCode(4);

        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = getTitleId();
        option.multiSelect = multiSelect;
        option.multiSelectMaxCount = 9;
        option.crop = crop;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 720;
        option.outputPath = tempFile();

        // 2: take a photo with the camera
        if (!option.crop) {
            // Without cropping, the count passed is 1 rather than multiSelectMaxCount, so one
            // capture yields one photo.
            PickImageActivity.start(getActivity(), requestCode, 2, option.outputPath,
                    option.multiSelect, 1, false, false, 0, 0);
        } else {
            // Cropping forces single selection and passes the 720 by 720 output size, since only
            // one image can be cropped.
            PickImageActivity.start(getActivity(), requestCode, 2, option.outputPath, false, 1,
                    false, true, option.cropOutputImageWidth, option.cropOutputImageHeight);
        }
    }

    @Override
    protected void onPicked(File file) {
        // The message is addressed to this action's account and session type and uses the file's
        // own name.
        IMMessage imageMessage = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());

        sendMessage(imageMessage);
    }
}
