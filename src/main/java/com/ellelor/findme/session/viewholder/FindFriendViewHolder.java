/*
 * Binds the find-friend row by giving it a ContactClickListener built from the row's context and
 * item; the holder shows nothing else.
 */
package com.ellelor.findme.session.viewholder;

import android.view.View;

import com.ellelor.findme.session.click.ContactClickListener;
import com.ellelor.findme.session.model.FuncContactItem;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;

/**
 * The find-friend entry of the contact list; a tap opens FindFriendActivity.
 */
public class FindFriendViewHolder extends BaseViewHolder<FuncContactItem> {

    public FindFriendViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, FuncContactItem item) {
        // A new listener is made on each bind, so a reused holder carries the item it now shows.
        setListener(new ContactClickListener(itemView.getContext(), item));
    }
}
