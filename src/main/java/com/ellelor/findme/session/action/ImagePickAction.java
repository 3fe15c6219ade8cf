/*
 * Chat input action that picks photos from the album and sends each picked file as an image
 * message. Without cropping, up to 9 may be chosen; with cropping, one image is cropped to 720 by
 * 720.
 */
package com.ellelor.findme.session.action;

import com.ellelor.findme.R;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.session.actions.PickImageAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class ImagePickAction extends PickImageAction {

    public ImagePickAction() {
        super(R.drawable.nim_message_image_selector, R.string.input_panel_photo, true);
    }

    @Override
    public void onClick() {
        int requestCode = makeRequestCode(4);

        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = getTitleId();
        option.multiSelect = multiSelect;
        option.multiSelectMaxCount = 9;
        option.crop = crop;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 720;
        option.outputPath = tempFile();

        // 1: pick from the photo album
        if (!option.crop) {
            // Without cropping, multiSelect and the limit of 9 are passed through, so several
            // images can be picked at once.
            PickImageActivity.start(getActivity(), requestCode, 1, option.outputPath,
                    option.multiSelect, option.multiSelectMaxCount, false, false, 0, 0);
        } else {
            // With cropping, single selection and a count of 1 are forced whatever multiSelect
            // holds, because only one image can be cropped.
            PickImageActivity.start(getActivity(), requestCode, 1, option.outputPath, false, 1,
                    false, true, option.cropOutputImageWidth, option.cropOutputImageHeight);
        }
    }

    @Override
    protected void onPicked(File file) {
        // Builds an image message for the current account and session type from the picked file
        // and sends it.
        IMMessage imageMessage = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());

        sendMessage(imageMessage);
    }
}
