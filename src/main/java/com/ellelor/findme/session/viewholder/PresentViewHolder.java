/*
 * Shows a gift message with its image and text, and when tapped asks for the gift's effect to be
 * played. On a tap, PresentManager is stopped first, then a PresentEvent of type TYPE_SHOW_EFFECT
 * is posted on RxBus with the session id and the attachment's present, for whatever listens on
 * that bus.
 */
package com.ellelor.findme.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.event.PresentEvent;
import com.netease.nim.uikit.msg.PresentAttachment;
import com.netease.nim.uikit.session.present.PresentManager;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

public class PresentViewHolder extends MsgViewHolderBase {

    private ImageView presentImage;
    private TextView contentText;
    private TextView titleText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_present;
    }

    @Override
    protected void inflateContentView() {
        presentImage = (ImageView) findView(R.id.left_present_pic);
        contentText = (TextView) findView(R.id.content);
        titleText = (TextView) findView(R.id.title);
    }

    @Override
    protected void bindContentView() {
        if (message.getAttachment() == null) {
            return;
        }
        renderPresent();
    }

    private void renderPresent() {
        PresentAttachment attachment = (PresentAttachment) message.getAttachment();
        // The title wording and colours depend on direction. Received gifts get a black title and
        // main-colour content, and sent gifts get white for both, likely to stand out on the
        // sender's bubble.
        if (isReceivedMessage()) {
            titleText.setText(R.string.msg_recv_present);
            titleText.setTextColor(titleText.getResources().getColor(R.color.black));
            contentText.setTextColor(contentText.getResources().getColor(R.color.mq_main_color));
        } else {
            titleText.setText(R.string.msg_send_present);
            titleText.setTextColor(titleText.getResources().getColor(R.color.white));
            contentText.setTextColor(contentText.getResources().getColor(R.color.white));
        }
        Glide.with(context).load(attachment.getUrl()).into(presentImage);
        // The body text comes from the message content, not from the attachment, so the attachment
        // only supplies the image and the present.
        contentText.setText(message.getContent());
    }

    @Override
    public void onItemClick() {

        PresentAttachment attachment = (PresentAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }
        PresentManager.getInstance().stop(null);
        RxBus.get().post(new PresentEvent(PresentEvent.TYPE_SHOW_EFFECT,
                message.getSessionId(), attachment.getPresent()));
    }

}
