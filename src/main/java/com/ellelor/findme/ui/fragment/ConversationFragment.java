package com.ellelor.findme.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellelor.findme.R;
import com.ellelor.findme.event.RecentContactEvent;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ExpressionApi;
import com.ellelor.findme.repo.data.RecentContactSource;
import com.ellelor.findme.session.contact.ContactListController;
import com.ellelor.findme.session.model.BaseContactItem;
import com.ellelor.findme.session.model.FuncContactItem;
import com.ellelor.findme.session.model.FuncExpressItem;
import com.ellelor.findme.session.model.RecentContactItem;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天会话列表
 */

public class ConversationFragment extends NavigableFragment implements NotificationCenter.CountListener {

    private RecyclerView recyclerView;
    private ContactListController adapter;
    private View networkStatusView;

    private boolean observing;

    /**
     * Lower item types sort first. Among contact rows (type 3), contacts for which isDDService is
     * true come first, then contacts with tag bit 1 set, then the newest time.
     */
    private static Comparator<BaseContactItem> ORDER = (lv, rv) -> compareItems(lv, rv);

    private Observer<List<RecentContact>> recentContactObserver = list -> onRecentContactsLoaded(list);

    private UserInfoObservable.UserInfoObserver userInfoObserver = list -> clearUnreadFor(list);

    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Matches the message by its uuid against each contact row's recent message id. Rows
            // with no match are left untouched.
            int index = indexOfMessage(message.getUuid());

            if (index >= 0) {
                RecentContact recentContact = ((RecentContactItem) adapter.getItems().get(index)).getRecentContact();
                recentContact.setMsgStatus(message.getStatus());
                adapter.getAdapter().notifyItemChanged(index);
            }
        }
    };

    private Observer<RecentContact> recentDeletedObserver = contact -> onRecentDeleted(contact);

    private CustomNotificationReceiver.CustomReceiveListener sessionDeletedListener = (sessionId, extra) -> onSessionDeleted(sessionId, extra);

    private NimUIKit.LoginAccountChangedListener accountChangedListener = new NimUIKit.LoginAccountChangedListener() {
        @Override
        public void onLoginAccountChanged() {
            adapter.refresh(true);
        }
    };

    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            switch (statusCode) {
                default:
                    networkStatusView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Example: a type 0 row sorts before a type 3 row. Between two type 3 rows with tags 1 and 0,
     * l = 1, so the tagged one comes first. With equal tags and times 2000 and 1000, lt = 1000, so
     * the newer row comes first.
     */
    private static int compareItems(BaseContactItem lv, BaseContactItem rv) {
        if (lv.getType() != rv.getType()) {
            return lv.getType() > rv.getType() ? 1 : -1;
        }

        //根据标签（置顶，普通）、时间（最新）进行排序
        // 类型 3 为最近联系人条目
        if (lv.getType() == 3) {
            RecentContact left = ((RecentContactItem) lv).getRecentContact();
            RecentContact right = ((RecentContactItem) rv).getRecentContact();
            //根据标签（置顶，普通）、时间（最新）进行排序
            if (NimUIKit.getSessionListener().isDDService(left.getContactId())) {
                return -1;
            } else if (NimUIKit.getSessionListener().isDDService(right.getContactId())) {
                return 1;
            }

            // Only the lowest bit of the tag is compared. Other bits have no effect on order.
            long l = (left.getTag() & 1L) - (right.getTag() & 1L);
            if (l != 0) {
                return l > 0 ? -1 : 1;
            }

            long lt = left.getTime() - right.getTime();
            // Equal times compare as 0, and Collections.sort is stable, so such rows keep their
            // current order.
            if (lt == 0) {
                return 0;
            }

            return lt > 0 ? -1 : 1;
        }

        // Rows of the same non-contact type compare equal and keep their relative order.
        return 0;
    }

    /**
     * Returns -1 when no contact row matches both the id and the session type.
     */
    private int indexOfSession(String sessionId, SessionTypeEnum sessionType) {
        List<BaseContactItem> items = adapter.getItems();

        for (int i = 0; i < items.size(); i++) {
            if (isContactItem(items.get(i))) {
                RecentContact r = ((RecentContactItem) items.get(i)).getRecentContact();
                if (TextUtils.equals(r.getContactId(), sessionId) && r.getSessionType() == sessionType) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Applies only when the list has more than one row and row 0 is a function item with funcType
     * 0. Otherwise the count is dropped. The cast requires funcType 0 items to be FuncExpressItem.
     */
    private void setUnreplyCount(int count) {
        if (adapter.getItems().size() > 1) {
            BaseContactItem item = adapter.getItems().get(0);

            // 类型 0 为功能条目
            if (item.getType() == 0) {
                FuncContactItem funcContactItem = (FuncContactItem) item;
                if (funcContactItem.getFuncType() == 0) {
                    ((FuncExpressItem) funcContactItem).setUnreply(count);
                    adapter.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);
        networkStatusView = root.findViewById(R.id.network_status);
        networkStatusView.setVisibility(View.GONE);
    }

    /**
     * Type 1 only asks the SDK to delete the session and clear its history. It does not touch the
     * list rows here.
     */
    private void onRecentEvent(RecentContactEvent event) {
        // 0: 刷新列表，1: 删除会话
        if (event.getType() == 0) {
            refreshList();
        } else if (event.getType() == 1) {
            RecentContact recentContact = event.getRecentContactItem().getRecentContact();
            NIMClient.getService(MsgService.class).deleteRecentContact2(recentContact.getContactId(), recentContact.getSessionType());
            NIMClient.getService(MsgService.class).clearChattingHistory(recentContact.getContactId(), recentContact.getSessionType());
        }
    }

    @SuppressLint("CheckResult")
    private void onRecentDeleted(RecentContact recentContact) {
        // A null contact clears the whole list.
        if (recentContact != null) {
            int deletedIndex = removeSession(recentContact.getContactId(), recentContact.getSessionType());
            if (deletedIndex > 0) {
                adapter.getAdapter().notifyItemRemoved(deletedIndex);

                // markRead errors go to an empty consumer and are ignored.
                Observable.just(recentContact.getContactId())
                        .subscribe(sessionId -> markRead(sessionId), Functions.emptyConsumer());
            }
        } else {
            adapter.getItems().clear();
            adapter.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sessions deleted through notification 1001 are always treated as P2P.
     */
    private void deleteSession(String sessionId) {
        NIMClient.getService(MsgService.class).deleteRecentContact2(sessionId, SessionTypeEnum.P2P);
        NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, SessionTypeEnum.P2P);
    }

    private void onSessionDeleted(String sessionId, String extra) {
        deleteSession(sessionId);
    }

    /**
     * Filtered contacts are deleted from the SDK and their history is cleared, not just hidden. i
     * advances only when nothing was removed, because remove shifts the later rows down.
     */
    private void removeFiltered(List<BaseContactItem> items) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); ) {
            if (items.get(i).getType() == 3) {
                RecentContact recentContact = ((RecentContactItem) items.get(i)).getRecentContact();

                if (NimUIKit.getSessionListener().messageListAccountFilter(recentContact.getContactId())) {
                    NIMClient.getService(MsgService.class).deleteRecentContact(recentContact);
                    NIMClient.getService(MsgService.class).clearChattingHistory(recentContact.getContactId(), recentContact.getSessionType());
                    items.remove(i);
                    continue;
                }
            }

            i++;
        }
    }

    /**
     * Calls with the current value return early, so each observer is registered once and
     * unregistered once.
     */
    private void setObserving(boolean observing) {
        if (observing == this.observing) {
            return;
        }

        this.observing = observing;
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(recentContactObserver, observing);
        service.observeMsgStatus(messageStatusObserver, observing);
        service.observeRecentContactDeleted(recentDeletedObserver, observing);
        UserInfoHelper.registerObserver(userInfoObserver, observing);
        AuthServiceObserver authServiceObserver = NIMClient.getService(AuthServiceObserver.class);
        authServiceObserver.observeOnlineStatus(onlineStatusObserver, observing);
        NimUIKit.registerLoginAccountChangedListener(accountChangedListener, observing);
        // 注册通知未读数
        if (observing) {
            NotificationCenter.getInstance().addListener(this);
        } else {
            NotificationCenter.getInstance().removeListener(this);
        }
        CustomNotificationReceiver.getInstance().setListener(1001,
                sessionDeletedListener, observing);
        // 最近联系人事件
        subscribeEvents();
    }

    private boolean isContactItem(BaseContactItem item) {
        return item.getType() == 3;
    }

    /**
     * Returns -1 when no contact row's recent message id equals uuid.
     */
    private int indexOfMessage(String uuid) {
        List<BaseContactItem> items = adapter.getItems();

        for (int i = 0; i < items.size(); i++) {
            if (isContactItem(items.get(i))) {
                BaseContactItem info = items.get(i);
                RecentContact recentContact = ((RecentContactItem) info).getRecentContact();

                if (TextUtils.equals(recentContact.getRecentMessageId(), uuid)) {
                    return i;
                }
            }
        }

        return -1;
    }

    private int removeSession(String sessionId, SessionTypeEnum sessionType) {
        int index = indexOfSession(sessionId, sessionType);

        if (index > 0) {
            adapter.getItems().remove(index);
        }

        return index;
    }

    /**
     * Same conditions as setUnreplyCount: more than one row, and row 0 a function item with
     * funcType 0.
     */
    private void setUnreadCount(int count) {
        if (adapter.getItems().size() > 1) {
            BaseContactItem item = adapter.getItems().get(0);

            if (item.getType() == 0) {
                FuncContactItem funcContactItem = (FuncContactItem) item;
                if (funcContactItem.getFuncType() == 0) {
                    ((FuncExpressItem) funcContactItem).setUnread(count);
                    adapter.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A null or empty list is left as it is.
     */
    private void sortItems(List<BaseContactItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        Collections.sort(items, ORDER);
    }

    /**
     * The controller is created once and reused. The recycler view is attached again and refreshed
     * on every call.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new ContactListController(getContext(), new RecentContactSource()) {
                @Override
                public void onItemsUpdated() {
                    // Every update from the controller filters and sorts the whole list again.
                    refreshList();
                }
            };
        }

        adapter.setRecyclerView(recyclerView, null);
        adapter.refresh(false);
    }

    private static void markRead(String sessionId) {
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, SessionTypeEnum.P2P);
    }

    /**
     * A user info change only redraws the matching P2P rows. Order and contents stay the same.
     */
    private void clearUnreadFor(List<String> accounts) {
        for (String account : accounts) {
            int index = indexOfSession(account, SessionTypeEnum.P2P);
            if (index >= 0) {
                adapter.getAdapter().notifyItemChanged(index);
            }
        }
    }

    private void refreshList() {
        removeFiltered(adapter.getItems());
        sortItems(adapter.getItems());

        adapter.getAdapter().notifyDataSetChanged();
    }

    /**
     * Any existing row for the same id and session type is removed before the new row is appended.
     * refreshList then restores the sort order.
     */
    private void onRecentContactsLoaded(List<RecentContact> items) {
        for (RecentContact item : items) {
            removeSession(item.getContactId(), item.getSessionType());
            adapter.getItems().add(new RecentContactItem(item));
        }

        refreshList();
    }

    @SuppressLint("CheckResult")
    private void subscribeEvents() {
        RxBus.get().toObservable(RecentContactEvent.class)
                .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
                .subscribe(event -> onRecentEvent(event), Functions.emptyConsumer());
    }

    /**
     * Counter 10001 is the one onCountChanged reacts to.
     */
    private void notifyReminder() {
        NotificationCenter.getInstance().refreshCount(10001);
    }

    @SuppressLint("CheckResult")
    private void subscribeUnread() {
        DataProvider.getService(ExpressionApi.class).getWaitingExpressionCount(AppSession.getCurrentAccount())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(count -> setUnreplyCount(count.intValue()), Functions.emptyConsumer());
    }

    @Override
    public void onEnter() {
        notifyReminder();
    }

    @Override
    public void onCountChanged(int id, int count) {
        // Every change of counter 10001 also fetches the waiting expression count from the server
        // again.
        if (id == 10001) {
            subscribeUnread();
            setUnreadCount(count);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initAdapter();
        // Observing starts only after initAdapter, because every observer callback reads adapter.
        setObserving(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_conversation_layout, container, false);
        bindViews(root);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Observers stay registered while the view is recreated and are removed only when the
        // fragment is destroyed.
        setObserving(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reminders are refreshed on every resume as well as in onEnter.
        notifyReminder();
    }
}
