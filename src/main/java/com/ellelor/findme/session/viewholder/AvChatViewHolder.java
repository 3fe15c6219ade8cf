/*
 * Shows an audio or video call record (AVChatAttachment) as a type icon plus a status line. The
 * icon side and the text colour follow the message direction. The status text is the call length
 * on success, or a fixed string for a missed, rejected or cancelled call. bindContentView runs
 * both helpers for each message and skips them when there is no attachment.
 */
package com.ellelor.findme.session.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;

public class AvChatViewHolder extends MsgViewHolderBase {

    private ImageView leftTypeIcon;
    private ImageView rightTypeIcon;
    private TextView stateText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_avchat;
    }

    @Override
    protected void inflateContentView() {
        leftTypeIcon = (ImageView) findViewById(R.id.message_item_avchat_type_img_left);
        rightTypeIcon = (ImageView) findViewById(R.id.message_item_avchat_type_img_right);
        stateText = (TextView) findViewById(R.id.message_item_avchat_state);
    }

    @Override
    protected void bindContentView() {
        if (message.getAttachment() == null) {
            return;
        }
        updateTypeIcon();
        updateStateText();
    }

    /**
     * Received messages show only the left icon with grey text, and sent messages show only the
     * right icon with white text. The unused icon is set to GONE so a reused view never shows
     * both. Only AVChatType.AUDIO picks the audio drawable; every other type falls to the video
     * one.
     */
    private void updateTypeIcon() {
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        if (isReceivedMessage()) {
            rightTypeIcon.setVisibility(View.GONE);
            leftTypeIcon.setVisibility(View.VISIBLE);
            if (attachment.getType() == AVChatType.AUDIO) {
                leftTypeIcon.setImageResource(R.drawable.avchat_left_type_audio);
            } else {
                leftTypeIcon.setImageResource(R.drawable.avchat_left_type_video);
            }
            stateText.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
        } else {
            leftTypeIcon.setVisibility(View.GONE);
            rightTypeIcon.setVisibility(View.VISIBLE);
            if (attachment.getType() == AVChatType.AUDIO) {
                rightTypeIcon.setImageResource(R.drawable.avchat_right_type_audio);
            } else {
                rightTypeIcon.setImageResource(R.drawable.avchat_right_type_video);
            }
            stateText.setTextColor(Color.WHITE);
        }

    }

    private void updateStateText() {
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        // Starting from an empty string means a state not listed below clears any earlier text
        // instead of leaving it on screen.
        String text = "";
        AVChatRecordState state = attachment.getState();

        if (isReceivedMessage()) {
            // A null state would make this enum switch throw NullPointerException. For a received
            // call, Success shows secToTime of the duration in seconds, and Missed and Rejected
            // use the strings worded for the other side calling this user.
            switch (state) {
                case Success:
                    text = TimeUtil.secToTime(attachment.getDuration());
                    break;
                case Missed:
                    text = context.getString(R.string.avchat_missed_other_self_other);
                    break;
                case Rejected:
                    text = context.getString(R.string.avchat_rejected_other_self_self);
                    break;
                case Canceled:
                    text = context.getString(R.string.avchat_cancel);
                    break;
                default:
                    break;
            }
        } else {
            // Sent calls mirror the received branch but use the Missed and Rejected strings worded
            // for this user calling. Success and Canceled give the same text in both directions.
            switch (state) {
                case Success:
                    text = TimeUtil.secToTime(attachment.getDuration());
                    break;
                case Missed:
                    text = context.getString(R.string.avchat_missed_self_other_self);
                    break;
                case Rejected:
                    text = context.getString(R.string.avchat_rejected_self_other_other);
                    break;
                case Canceled:
                    text = context.getString(R.string.avchat_cancel);
                    break;
                default:
                    break;
            }
        }
        stateText.setText(text);
    }
}
