package com.ellelor.findme.session.viewholder;

import android.view.Gravity;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

import java.util.Map;

/**
 * Tip messages: one centred line of grey text, without head image or bubble. The text is the
 * remote extension's "content" when there is one (as in the session list), else the message text.
 */
public class TipViewHolder extends MsgViewHolderBase {

    private TextView tipText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_tip;
    }

    @Override
    protected void inflateContentView() {
        tipText = (TextView) findViewById(R.id.message_item_tip_label);
    }

    @Override
    protected void bindContentView() {
        String text = message.getContent();
        Map<String, Object> extension = message.getRemoteExtension();
        if (extension != null && extension.get("content") != null) {
            text = String.valueOf(extension.get("content"));
        }
        tipText.setText(text);
        setGravity(bodyContainer, Gravity.CENTER);
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }
}
