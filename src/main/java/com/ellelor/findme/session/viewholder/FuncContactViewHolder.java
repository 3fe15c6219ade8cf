/*
 * Binds a function entry in a contact list by attaching a ContactClickListener built from the item
 * and the row's context; the position is not used.
 */
package com.ellelor.findme.session.viewholder;

import android.view.View;

import com.ellelor.findme.session.click.ContactClickListener;
import com.ellelor.findme.session.model.FuncContactItem;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;

public class FuncContactViewHolder extends BaseViewHolder<FuncContactItem> {

    public FuncContactViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, FuncContactItem item) {
        setListener(new ContactClickListener(itemView.getContext(), item));
    }
}
