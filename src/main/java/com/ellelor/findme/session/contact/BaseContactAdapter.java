/*
 * Maps contact items to layout resources, and layout resources to view holders, for a multi-type
 * list adapter. getViewType returns the layout id itself as the view type, so createViewHolder
 * switches on that same value. Subclasses supply only getItem.
 */
package com.ellelor.findme.session.contact;

import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.session.model.BaseContactItem;
import com.ellelor.findme.session.model.ContactItemTypes;
import com.ellelor.findme.session.model.FuncContactItem;
import com.ellelor.findme.session.model.FuncTypes;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;

public abstract class BaseContactAdapter<T extends BaseContactItem> implements ViewHolderFactory {

    @Override
    public int getViewType(int position) {
        T item = getItem(position);
        // FUNC items pick a layout by their func type, and RECENT items always use the
        // recent-contact layout. Every other item type falls through to 0, as does a FUNC item
        // whose func type is not listed.
        switch (item.getType()) {
            case ContactItemTypes.FUNC:
                FuncContactItem funcItem = (FuncContactItem) item;

                if( funcItem.getFuncType() == FuncTypes.XIAOU) {
                    return R.layout.func_contacts_item;
                } else if (funcItem.getFuncType() == FuncTypes.FINDUSER) {
                    return R.layout.func_find_friend_layout;
                } else if (funcItem.getFuncType() == FuncTypes.EXPRESS) {
                    return R.layout.func_express_item;
                }
                break;

            case ContactItemTypes.RECENT:
                return R.layout.recent_contact_item;
        }
        return 0;
    }

    abstract public T getItem(int position);

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        // These cases must cover every layout id that getViewType can return. Any other value,
        // including 0, returns null.
        switch (viewType) {
            case R.layout.func_contacts_item:
                return new FuncContactViewHolder(view);
            case R.layout.func_find_friend_layout:
                return new com.ellelor.findme.session.viewholder.FindFriendViewHolder(view);
            case R.layout.recent_contact_item:
                return new com.ellelor.findme.session.viewholder.RecentSessionViewHolder(view);
            case R.layout.func_express_item:
                return new com.ellelor.findme.session.viewholder.FuncExpressViewHolder(view);
        }
        return null;
    }
}
