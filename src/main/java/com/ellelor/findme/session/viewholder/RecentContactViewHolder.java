/*
 * Binds one recent chat row: avatar, display name, last message with emoji and send status, time,
 * unread badge, VIP icon, and a swipe menu with pin and delete buttons. bindItem reads all of
 * these from the item's RecentContact and attaches new click handlers each time. Row and head taps
 * go to ContactClickListener. Pin and delete go through handleAction, which pins by toggling the
 * contact's tag and posts both actions on the RxBus as a RecentContactEvent. Subclasses supply
 * only the message text.
 */
package com.ellelor.findme.session.viewholder;

import android.content.Context;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.ellelor.findme.R;
import com.ellelor.findme.event.RecentContactEvent;
import com.ellelor.findme.session.click.ContactClickListener;
import com.ellelor.findme.session.model.RecentContactItem;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

abstract class RecentContactViewHolder extends BaseViewHolder<RecentContactItem> {
    @BindView(R.id.img_head)
    HeadImageView imgHead;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.unread_number_tip)
    TextView tvUnread; // 未读消息
    @BindView(R.id.vip_icon)
    ImageView vipIcon;

    @BindView(R.id.tv_date_time)
    TextView tvDatetime;
    @BindView(R.id.img_msg_status)
    ImageView imgMsgStatus; // 消息状态
    @BindView(R.id.recent_item)
    View mRecentItem;
    @BindView(R.id.btnTop)
    Button mBtnTop;
    @BindView(R.id.btnDelete)
    Button mBtnDelete;

    private Context context;

    RecentContactViewHolder(View view) {
        super(view);
        this.context = view.getContext();
    }

    private void resetSwipe() {
        // Acts only when the row root is a SwipeMenuLayout.
        if(itemView instanceof SwipeMenuLayout)
            ((SwipeMenuLayout) itemView).c();
    }

    private static void onHeadClick(ContactClickListener clickListener, int position, View v) {
        clickListener.onItemClicked(v, position);
    }

    private void onDeleteClick(RecentContactItem data, View v) {
        handleAction(1, data);
    }

    private void setNickname(String name) {
        // The name width is capped at the screen width less 120dp. For example, with a screen
        // width of 720 and dip2px(120) returning 240, the cap is 480. A result of zero or less
        // leaves the max width unchanged.
        int limitMaxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
        if (limitMaxWidth > 0) {
            tvNickname.setMaxWidth(limitMaxWidth);
        }
        tvNickname.setText(name);
    }

    private void setVipLevel(String id, int level) {
        // DD service accounts never show a VIP icon, whatever their level.
        if(NimUIKit.getSessionListener().isDDService(id) ) {
            this.vipIcon.setVisibility(View.GONE);
            return ;
        }

        int resId = 0;
        // Levels 1, 2 and 3 map to the low, mid and high badges. Zero, negative values and
        // anything above 3 hide the icon.
        if(level == 1) {
            resId = R.drawable.vip_low;
        } else if(level == 2) {
            resId = R.drawable.vip_mid;
        } else if(level == 3) {
            resId = R.drawable.vip_high;
        } else {
            this.vipIcon.setVisibility(View.GONE);
            return;
        }

        this.vipIcon.setImageResource(resId);
        this.vipIcon.setVisibility(View.VISIBLE);
    }

    private static void onItemClick(ContactClickListener listener, int position, View v) {
        listener.onItemClicked(v, position);
    }

    private void onTopClick(RecentContactItem data, View v) {
        handleAction(0, data);
    }

    private void loadAvatar(RecentContact recentContact) {
        imgHead.loadBuddyAvatar(recentContact.getContactId());
    }

    private void applySwipeEnabled(boolean enabled) {
        // Does nothing when the row root is not a SwipeMenuLayout; the same flag is passed to all
        // three calls.
        if(itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) itemView).setSwipeEnable(enabled);
            ((SwipeMenuLayout) itemView).a(enabled);
            ((SwipeMenuLayout) itemView).b(enabled);
        }
    }

    private boolean handleAction(int action, RecentContactItem data) {
        // Action 0 pins or unpins the contact and action 1 deletes it; any other value does
        // nothing. The method always returns true.
        switch (action) {
            case 0:
                resetSwipe();
                // A tag of 0 becomes 1 and any other tag becomes 0, so a tag of 2 resets to 0. The
                // swipe menu is closed first, and the change is saved to the SDK before the event
                // is posted.
                data.getRecentContact().setTag(data.getRecentContact().getTag() == 0l ? 1l : 0l);
                NIMClient.getService(MsgService.class).updateRecent(data.getRecentContact());
                RxBus.get().post(new RecentContactEvent(0, data));
                break;
            case 1:
                // Delete only posts the event; this method removes nothing from the SDK itself.
                RxBus.get().post(new RecentContactEvent(1, data));
                break;
        }
        return true;
    }

    private String formatUnread(int unread) {
        // Caps the displayed count at 99, so 150 shows as 99 and 42 shows as 42.
        return String.valueOf(Math.min(unread, 99));
    }

    private void bindMessage(RecentContact recent) {
        String message = getMessageText(recent);

        // 显示消息文本
        MoonUtil.identifyFaceExpressionAndTags(context, tvMessage,
                message, ImageSpan.ALIGN_BOTTOM, 0.45f);

        // 显示消息状态
        MsgStatusEnum status = recent.getMsgStatus();
        // Failed and sending messages each get their own small icon; every other status hides the
        // icon.
        switch (status) {
            case fail:
                imgMsgStatus.setImageResource(R.drawable.nim_g_ic_failed_small);
                imgMsgStatus.setVisibility(View.VISIBLE);
                break;
            case sending:
                imgMsgStatus.setImageResource(R.drawable.nim_recent_contact_ic_sending);
                imgMsgStatus.setVisibility(View.VISIBLE);
                break;
            default:
                imgMsgStatus.setVisibility(View.GONE);
                break;
        }

        // 显示Datetime
        String tip = recent.getTime() == 0 ? null : TimeUtil.getTimeShowString(recent.getTime(), true);
        tvDatetime.setText(tip);
    }

    private void bindUnread(RecentContact recent) {
        int unread = recent.getUnreadCount() ;
        // The text is written even when the badge is hidden.
        tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        tvUnread.setText(formatUnread(unread));
    }

    private void bindSwipe(RecentContact recent) {
        // DD service rows cannot be swiped, so they offer no pin or delete menu.
        applySwipeEnabled(! NimUIKit.getSessionListener().isDDService(recent.getContactId()));
    }

    protected abstract String getMessageText(RecentContact recent);

    @Override
    public void bindItem(int position, RecentContactItem item) {
        RecentContact recentContact = item.getRecentContact();
        // With no contact, the row keeps whatever an earlier binding left in its views and
        // listeners.
        if( recentContact == null ) {
            return;
        }
        loadAvatar(recentContact);

        setNickname(UserInfoHelper.getUserTitleName(recentContact.getContactId(), recentContact.getSessionType()));
        bindMessage(recentContact);
        bindUnread(recentContact);

        // The VIP level comes from the friend data cache, looked up by contact id.
        setVipLevel(recentContact.getContactId(), FriendDataCache.getInstance().getVip(recentContact.getContactId()));
        bindSwipe(recentContact);

        // Tag 0 means the contact is unpinned, so the button offers to pin it; any other tag
        // offers to unpin.
        mBtnTop.setText(recentContact.getTag() == 0 ? R.string.set_top : R.string.unset_top);

        // Listeners are rebuilt on every bind so they capture this item and position, not those of
        // an earlier row that used the same holder.
        ContactClickListener clickListener = new ContactClickListener(context, item);
        mRecentItem.setOnClickListener((View v)->{this.onItemClick(clickListener, position, v);});
        imgHead.setOnClickListener((View v)->{this.onHeadClick(clickListener, position, v);});
        mBtnTop.setOnClickListener(v -> onTopClick(item, v));
        mBtnDelete.setOnClickListener(v -> onDeleteClick(item, v));
    }
}
