/*
 * Binds the express function row: it shows the unread badge and the unreply text, and sends a tap
 * on the whole row to a ContactClickListener for this item.
 */
package com.ellelor.findme.session.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.session.click.ContactClickListener;
import com.ellelor.findme.session.model.FuncExpressItem;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;

public class FuncExpressViewHolder extends BaseViewHolder<FuncExpressItem> {

    @BindView(R.id.express_content)
    TextView mExpressContent;
    @BindView(R.id.unread_number)
    TextView mUnreadNumber;

    public FuncExpressViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, FuncExpressItem item) {
        ContactClickListener listener = new ContactClickListener(itemView.getContext(), item);
        // A new listener is made on each bind, so a recycled row opens its current item rather
        // than an earlier one.
        itemView.setOnClickListener((v)->{this.onExpressClick(listener, position, v);});

        // Zero unread hides the badge. The text is still set, so a count of 0 is written into the
        // hidden view.
        mUnreadNumber.setVisibility(item.getUnread() == 0 ? View.GONE : View.VISIBLE);
        mUnreadNumber.setText(String.valueOf(item.getUnread()));
        mExpressContent.setText(itemView.getContext().getString(R.string.func_express_number, item.getUnreply()));
    }

    private void onExpressClick(ContactClickListener listener, int position, View v) {
        // Passes itemView rather than v; for this row-wide click, both are the same view.
        listener.onItemClicked(itemView, position);
    }
}
