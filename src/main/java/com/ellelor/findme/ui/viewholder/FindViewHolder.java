/*
 * Binds a RecentContact row. The avatar is loaded by contact id and the name comes from the
 * contact's nick. A VIP badge is chosen from the level cached in FriendDataCache. The constructor
 * binds the views with ButterKnife itself.
 */
package com.ellelor.findme.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ellelor.findme.R;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class FindViewHolder extends BaseViewHolder<RecentContact> {

    @BindView(R.id.item_head)
    HeadImageView mItemHead;
    @BindView(R.id.vip_icon)
    ImageView mVipIcon;
    @BindView(R.id.item_name)
    TextView mItemName;

    public FindViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Levels 1, 2 and 3 map to the low, mid and high badges. Any other value, such as 0, hides the
     * icon, so a recycled row never keeps a badge from an earlier contact.
     */
    private void showVipLevel(ImageView imageView, int vip) {
        if (vip == 1) {
            imageView.setImageResource(R.drawable.vip_low);
            imageView.setVisibility(View.VISIBLE);
        } else if (vip == 2) {
            imageView.setImageResource(R.drawable.vip_mid);
            imageView.setVisibility(View.VISIBLE);
        } else if (vip == 3) {
            imageView.setImageResource(R.drawable.vip_high);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindItem(int position, RecentContact recentContact) {
        mItemHead.loadBuddyAvatar(recentContact.getContactId());
        mItemName.setText(recentContact.getFromNick());
        showVipLevel(mVipIcon, FriendDataCache.getInstance().getVip(recentContact.getContactId()));
    }
}
