// Stand-in for the NetEase NIM UIKit (not served here): what a chat screen offers: its action row and stickers.
package com.netease.nim.uikit.session;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {
    /** The buttons under the input box, in order. */
    public ArrayList<BaseAction> actions;

    public boolean withSticker;

    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }

    /** Results the chat screen's actions did not take. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
