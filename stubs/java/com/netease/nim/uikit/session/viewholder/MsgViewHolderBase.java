// Stand-in for the NetEase NIM UIKit (not served here): how the chat screen shows one message: avatars beside a body frame that holds the
// subclass's content layout. Subclasses inflate and bind the content; the screen calls getView
// once and bind for each message shown.
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected Context context;
    protected IMMessage message;
    protected ViewGroup bodyContainer;
    protected View view;
    private LinearLayout bubbleRow;
    private HeadImageView leftHead;
    private HeadImageView rightHead;

    public MsgViewHolderBase() {
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /** A tap on the body. */
    protected void onItemClick() {
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    /** The background of a received body; 0 for none. */
    protected int leftBackground() {
        return R.drawable.nim_message_item_left;
    }

    /** The background of a sent body; 0 for none. */
    protected int rightBackground() {
        return R.drawable.nim_message_item_right;
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected View findView(int id) {
        return view.findViewById(id);
    }

    /** Places the view within its parent by the gravity; for the body, the whole bubble row. */
    protected void setGravity(View view, int gravity) {
        View target = view == bodyContainer ? bubbleRow : view;
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = gravity;
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
        }
        target.setLayoutParams(lp);
    }

    /** Builds the item: a row of left avatar, body with the content layout, right avatar. */
    public final View getView(Context context, ViewGroup parent) {
        this.context = context;
        FrameLayout item = new FrameLayout(context);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = ScreenUtil.dip2px(8);
        item.setPadding(pad, pad, pad, pad);
        bubbleRow = new LinearLayout(context);
        bubbleRow.setOrientation(LinearLayout.HORIZONTAL);
        int size = ScreenUtil.dip2px(40);
        leftHead = new HeadImageView(context);
        rightHead = new HeadImageView(context);
        bodyContainer = new FrameLayout(context);
        LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyLp.leftMargin = pad;
        bodyLp.rightMargin = pad;
        bubbleRow.addView(leftHead, new LinearLayout.LayoutParams(size, size));
        bubbleRow.addView(bodyContainer, bodyLp);
        bubbleRow.addView(rightHead, new LinearLayout.LayoutParams(size, size));
        item.addView(bubbleRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view = item;
        LayoutInflater.from(context).inflate(getContentResId(), bodyContainer, true);
        bodyContainer.setOnClickListener(v -> onItemClick());
        leftHead.setOnClickListener(v -> onHeadClick());
        rightHead.setOnClickListener(v -> onHeadClick());
        leftHead.setOnLongClickListener(v -> onHeadLongClick());
        rightHead.setOnLongClickListener(v -> onHeadLongClick());
        inflateContentView();
        return item;
    }

    /** Shows the message: received ones from the left, sent ones from the right, each with its sender's avatar. */
    public final void bind(IMMessage message) {
        this.message = message;
        boolean received = isReceivedMessage();
        HeadImageView head = received ? leftHead : rightHead;
        leftHead.setVisibility(View.GONE);
        rightHead.setVisibility(View.GONE);
        if (isShowHeadImage()) {
            head.setVisibility(View.VISIBLE);
            head.loadBuddyAvatar(message.getFromAccount());
        }
        int background = received ? leftBackground() : rightBackground();
        if (background != 0) {
            bodyContainer.setBackgroundResource(background);
        } else {
            bodyContainer.setBackground(null);
        }
        setGravity(bodyContainer, received ? Gravity.START : Gravity.END);
        bindContentView();
    }

    private void onHeadClick() {
        if (NimUIKit.getSessionListener() != null) {
            NimUIKit.getSessionListener().onAvatarClicked(context, message.getFromAccount());
        }
    }

    private boolean onHeadLongClick() {
        if (NimUIKit.getSessionListener() != null) {
            NimUIKit.getSessionListener().onAvatarLongClicked(context, message);
        }
        return true;
    }
}
