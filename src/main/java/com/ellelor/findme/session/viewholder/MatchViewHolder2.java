/*
 * Shows a match result message as a card with the matched user's avatar, name and description, and
 * opens that user's profile when tapped.
 */
package com.ellelor.findme.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.UserActivity;
import com.netease.nim.uikit.msg.MatchAttachment;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

public class MatchViewHolder2 extends MsgViewHolderBase {

    private ImageView avatarImage;
    private TextView nickNameText;
    private TextView signText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_match;
    }

    @Override
    protected void inflateContentView() {
        avatarImage = (ImageView) findViewById(R.id.avatar);
        nickNameText = (TextView) findViewById(R.id.nick_name);
        signText = (TextView) findViewById(R.id.user_sign);

    }

    @Override
    protected void bindContentView() {
        if (message.getAttachment() == null) {
            return;
        }
        renderMatch();
    }

    private void renderMatch() {
        MatchAttachment attachment = (MatchAttachment) message.getAttachment();
        // The default avatar depends on the match's gender flag, and that same drawable is used
        // while loading and when the load fails. getMatchMsg() must be non-null here and in
        // onItemClick, or these calls throw.
        int defRes = attachment.getMatchMsg().isMale() ? R.drawable.dcard_male : R.drawable.dcard_fmale;
        Glide.with(context)
                .load(attachment.getUrl())
                .placeholder(defRes)
                .error(defRes)
                .dontAnimate().centerCrop()
                .into(avatarImage);
        nickNameText.setText(attachment.getName());
        signText.setText(attachment.getMatchMsg().getDescription());
    }

    @Override
    public void onItemClick() {
        MatchAttachment attachment = (MatchAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }
        // The profile is opened with the user id from the match message, not with the message's
        // sender.
        UserActivity.start(context, attachment.getMatchMsg().getUserId());
    }
}
