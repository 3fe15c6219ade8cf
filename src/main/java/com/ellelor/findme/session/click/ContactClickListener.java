/*
 * Routes a tap on a contact list row to a screen or chat, chosen by the type of the item given at
 * construction. Each view holder builds a new listener for its current item on every bind, so the
 * listener holds only that item and the context it uses to start activities.
 */
package com.ellelor.findme.session.click;

import android.content.Context;
import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.session.SessionHelper;
import com.ellelor.findme.session.model.BaseContactItem;
import com.ellelor.findme.session.model.ContactItemTypes;
import com.ellelor.findme.session.model.FriendContactItem;
import com.ellelor.findme.session.model.FuncContactItem;
import com.ellelor.findme.session.model.FuncTypes;
import com.ellelor.findme.session.model.RecentContactItem;
import com.ellelor.findme.ui.activity.FindFriendActivity;
import com.ellelor.findme.ui.activity.ProfessActivity;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class ContactClickListener implements BaseViewHolder.OnItemClickListener {

    private BaseContactItem item;
    private Context context;

    public ContactClickListener(Context context, BaseContactItem item) {
        this.context = context;
        this.item = item;
    }

    /**
     * A null item does nothing. A FUNC item opens the find-friend screen, a chat with a fixed
     * account id, or the express screen, depending on its func type. Any other func type does
     * nothing, and so do item types with no case here, such as LABEL.
     */
    @Override
    public void onItemClicked(View v, int pos) {
        if( this.item == null )
            return;

        switch (this.item.getType()) {
            case ContactItemTypes.FUNC:
                FuncContactItem funcItem = (FuncContactItem) this.item;

                if( funcItem.getFuncType() == FuncTypes.FINDUSER) {
                    FindFriendActivity.start(context);
                } else if( funcItem.getFuncType() == FuncTypes.XIAOU) {
                    SessionHelper.startSession(context, "111111");
                } else if( funcItem.getFuncType() == FuncTypes.EXPRESS ) {
                    ProfessActivity.start(context);
                }
                break;

            case ContactItemTypes.RECENT:
                RecentContact recentContact = ((RecentContactItem) this.item).getRecentContact();
                // Only a tap on the head image opens the profile, and only when the session
                // listener does not report the contact as a DD service. A tap anywhere else on the
                // row opens the chat.
                if( v.getId() == R.id.img_head ) {
                    if( !NimUIKit.getSessionListener().isDDService(recentContact.getContactId()) ) {
                        UserActivity.start(context, recentContact.getContactId());
                    }
                } else {
                    SessionHelper.startSession(context, recentContact.getContactId(), null);
                }
                break;

            case ContactItemTypes.FRIEND:
                FriendContactItem friendItem = (FriendContactItem) this.item;
                // Friend rows do not check which view was tapped, so any tap opens the profile for
                // the row's account.
                UserActivity.start(context, friendItem.getAccount());
                break;
        }
    }
}
