/*
 * Renders one gift cell: a loading spinner while the item is loading, the icon fitted into the
 * image, the price followed by the currency name string, and an "X" count badge shown only for
 * positive counts.
 */
package com.ellelor.findme.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.netease.nim.uikit.model.Present;

public class PresentItemViewHolder extends BaseViewHolder<Present> {
    @BindView(R.id.gift_item_image)
    ImageView mGiftItemImage;
    @BindView(R.id.gift_item_number)
    TextView mGiftItemNumber;
    @BindView(R.id.gift_item_price)
    TextView mGiftItemPrice;
    @BindView(R.id.present_loading)
    ProgressBar mPresentLoading;

    public PresentItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, Present item) {
        mPresentLoading.setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);
        // A count of zero or below hides the badge, though its text is still set, for example to
        // "X0".
        mGiftItemNumber.setVisibility(item.getPresentNum() <= 0 ? View.GONE : View.VISIBLE);
        Glide.with(itemView.getContext()).load(item.getIcon()).fitCenter().into(mGiftItemImage);
        mGiftItemPrice.setText(item.getPrice() + itemView.getContext().getResources().getString(R.string.money_name));
        mGiftItemNumber.setText("X" + item.getPresentNum());
        // The tag records the bound position as text such as "position:4".
        itemView.setTag("position:" + position);
    }
}
