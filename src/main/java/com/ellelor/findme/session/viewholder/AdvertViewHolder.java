/*
 * Shows a chat message whose attachment is an AdvertAttachment as a card with a cover image, a
 * title and a description, and opens the attachment's content URL with its title when the card is
 * tapped. inflateContentView looks up the views and sizes the card once. bindContentView then
 * fills those same fields from the current message, so inflation has to run before any bind.
 */
package com.ellelor.findme.session.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.WebViewActivity;
import com.ellelor.findme.util.ScreenUtils;
import com.netease.nim.uikit.msg.AdvertAttachment;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

public class AdvertViewHolder extends MsgViewHolderBase {

    private ImageView coverImage;
    private TextView titleText;
    private TextView descText;
    private View advertView;

    @Override
    protected int getContentResId() {
        return R.layout.rich_text_layout;
    }

    @Override
    protected void inflateContentView() {
        coverImage = (ImageView) findViewById(R.id.image);
        titleText = (TextView) findView(R.id.title);
        descText = (TextView) findViewById(R.id.desc);
        advertView = findViewById(R.id.advert_parent);
        // The cast requires the card's parent to be a FrameLayout. The card is the screen width
        // minus 50 dp wide, with 20 dp margins on each side; if dpToPx(50) gives 150 and
        // dpToPx(20) gives 60 on a 1080 px screen, the card is 930 px wide with 60 px on each
        // side.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) advertView.getLayoutParams();
        lp.width = ScreenUtils.screenWidth - ScreenUtils.dpToPx(50.0F);
        lp.leftMargin = ScreenUtils.dpToPx(20.0F);
        lp.rightMargin = ScreenUtils.dpToPx(20.0F);
        advertView.setLayoutParams(lp);
        advertView.requestLayout();
    }

    @Override
    protected void bindContentView() {
        // With no attachment nothing is rebound, so the views keep whatever they last showed.
        if (message.getAttachment() == null) {
            return;
        }
        renderAdvert();
    }

    private void renderAdvert() {
        // Any attachment that is not an AdvertAttachment makes this cast throw ClassCastException.
        // The same default drawable covers both loading and a failed image load.
        AdvertAttachment attachment = (AdvertAttachment) message.getAttachment();
        Glide.with(context)
                .load(attachment.getImgUrl())
                .placeholder(R.drawable.dynamic_default_bg)
                .error(R.drawable.dynamic_default_bg)
                .dontAnimate().centerCrop()
                .into(coverImage);
        setGravity(bodyContainer, Gravity.CENTER);
        titleText.setText(attachment.getTitle());
        descText.setText(attachment.getContent());
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }


    @Override
    public void onItemClick() {
        AdvertAttachment attachment = (AdvertAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }
        WebViewActivity.startWithTitle(context, attachment.getContentUrl(), attachment.getTitle());
    }
}
