/*
 * Builds the rows of the recent-contacts list from the messaging SDK's stored recent contacts.
 * loadContacts queries them and moves the entry matching PlaceholderRecentContact's id to the
 * front, inserting the placeholder itself when no entry has that id. The two function rows then
 * come first and the recent contacts follow them. The inherited loaded flag is false while this
 * runs and becomes true once the list is built.
 */
package com.ellelor.findme.repo.data;

import android.text.TextUtils;

import com.ellelor.findme.session.model.BaseContactItem;
import com.ellelor.findme.session.model.FuncContactItem;
import com.ellelor.findme.session.model.FuncExpressItem;
import com.ellelor.findme.session.model.FuncTypes;
import com.ellelor.findme.session.model.RecentContactItem;
import com.ellelor.findme.session.viewholder.PlaceholderRecentContact;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentContactSource extends BaseContactSource {
    /**
     * The match is removed through the iterator so the list can change during the loop, and only
     * the first match is moved. Either way, the front entry gets tag 2 and is saved with
     * updateRecent before it is inserted at index 0.
     */
    private void moveFileHelperToTop(List<RecentContact> recents) {
        PlaceholderRecentContact fileRecentContact = new PlaceholderRecentContact();

        RecentContact item = null;
        Iterator<RecentContact> iterator = recents.iterator();

        while (iterator.hasNext()) {
            RecentContact contact = iterator.next();
            if (TextUtils.equals(contact.getContactId(), fileRecentContact.getContactId())) {
                iterator.remove();
                item = contact;
                break;
            }
        }

        if (item != null) {
            item.setTag(2);
            NIMClient.getService(MsgService.class).updateRecent(item);
            recents.add(0, item);
        } else {
            fileRecentContact.setTag(2);
            NIMClient.getService(MsgService.class).updateRecent(fileRecentContact);
            recents.add(0, fileRecentContact);
        }
    }


    /**
     * Wraps each recent contact in a RecentContactItem in list order, leaving out any contact
     * whose id equals the literal compared here.
     */
    private void addRecentItems(List<BaseContactItem> items, List<RecentContact> recents) {
        for (RecentContact recent : recents) {
            if (!TextUtils.equals(recent.getContactId(), "222222")) {
                items.add(new RecentContactItem(recent));
            }
        }
    }

    @Override
    public List<BaseContactItem> loadContacts() {
        loaded = false;

        // The SDK returns the list directly rather than through a callback; a null result becomes
        // an empty list, so the placeholder is still inserted.
        List<RecentContact> recents = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        if (recents == null) {
            recents = new ArrayList<>();
        }

        moveFileHelperToTop(recents);

        List<BaseContactItem> items = new ArrayList<>();

        // The FuncExpressItem comes first (the unread counts are set on row 0), then the
        // find-friend row, ahead of all recent contacts.
        items.add(new FuncExpressItem());
        items.add(new FuncContactItem(FuncTypes.FINDUSER));
        addRecentItems(items, recents);

        loaded = true;

        return items;
    }
}
