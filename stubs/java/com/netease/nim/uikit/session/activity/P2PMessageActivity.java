// Stand-in for the NetEase NIM UIKit (not served here): the chat screen that NimUIKit.startChatting opens. It lists the session's messages from
// MsgService (each custom attachment through the view holder registered for its class, the rest as
// text), sends text through MsgService, shows the customization's actions in a row, the top panel,
// and the gift panel and effects that PresentEvents ask for.
package com.netease.nim.uikit.session.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.event.PresentEvent;
import com.netease.nim.uikit.model.Present;
import com.netease.nim.uikit.msg.PresentAttachment;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.module.Container;
import com.netease.nim.uikit.session.module.MsgTopPanel;
import com.netease.nim.uikit.session.present.PresentComponentInterface;
import com.netease.nim.uikit.session.present.PresentException;
import com.netease.nim.uikit.session.present.PresentListener;
import com.netease.nim.uikit.session.present.PresentLoadEntry;
import com.netease.nim.uikit.session.present.PresentManager;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class P2PMessageActivity extends AppCompatActivity implements Container.Proxy {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CUSTOMIZATION = "customization";
    public static final String EXTRA_ANCHOR = "anchor";

    private String account;
    private SessionTypeEnum sessionType;
    private SessionCustomization customization;
    private Container container;
    private MsgTopPanel topPanel;
    private TextView titleText;
    private EditText editText;
    private RecyclerView listView;
    private ImageView effectView;
    private ViewGroup presentContainer;
    private PresentComponentInterface presentPanel;
    private final List<IMMessage> messages = new ArrayList<>();
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Observer<List<IMMessage>> receiveObserver = list -> {
        for (IMMessage message : list) {
            if (isThisSession(message)) {
                messages.add(message);
            }
        }
        showMessages(messages.size() - 1);
    };

    private final Observer<IMMessage> statusObserver = message -> {
        int index = indexOf(message.getUuid());
        if (index >= 0 && isThisSession(message)) {
            messages.set(index, message);
            listView.getAdapter().notifyItemChanged(index);
        }
    };

    private final UserInfoObservable.UserInfoObserver userInfoObserver = accounts -> {
        titleText.setText(UserInfoHelper.getUserTitleName(account, sessionType));
        listView.getAdapter().notifyDataSetChanged();
    };

    private final PresentListener presentListener = new PresentListener() {
        @Override
        public void onCharge() {
            PresentManager.getInstance().getDelegate().startChargeActivity(P2PMessageActivity.this);
        }

        @Override
        public void onGive(Present present) {
            givePresent(present);
        }

        @Override
        public void onClose() {
            hidePresentPanel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        Intent intent = getIntent();
        account = intent.getStringExtra(EXTRA_ACCOUNT);
        sessionType = (SessionTypeEnum) intent.getSerializableExtra(EXTRA_TYPE);
        if (sessionType == null) {
            sessionType = SessionTypeEnum.P2P;
        }
        customization = (SessionCustomization) intent.getSerializableExtra(EXTRA_CUSTOMIZATION);
        container = new Container(this, account, sessionType, this);

        titleText = findViewById(R.id.nim_message_title);
        titleText.setText(UserInfoHelper.getUserTitleName(account, sessionType));
        findViewById(R.id.nim_message_more).setOnClickListener(v -> {
            if (listener() != null) {
                listener().onMoreClicked(this, account, account, false);
            }
        });
        topPanel = new MsgTopPanel(container, findViewById(R.id.nim_top_panel));
        effectView = findViewById(R.id.nim_present_effect);
        presentContainer = findViewById(R.id.nim_present_container);
        editText = findViewById(R.id.nim_message_edit);
        findViewById(R.id.nim_message_send).setOnClickListener(v -> onSendClicked());
        listView = findViewById(R.id.nim_message_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new MessageAdapter());
        initActions();

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        UserInfoHelper.registerObserver(userInfoObserver, true);
        disposables.add(RxBus.get().toObservable(PresentEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPresentEvent, Throwable::printStackTrace));
        loadMessages((IMMessage) intent.getSerializableExtra(EXTRA_ANCHOR));
        PresentManager.getInstance().preload();
    }

    private SessionEventListener listener() {
        return NimUIKit.getSessionListener();
    }

    /** One button per action, its icon over its title; a tap calls the action's onClick. */
    private void initActions() {
        LinearLayout row = findViewById(R.id.nim_message_actions);
        if (customization == null || customization.actions == null) {
            return;
        }
        for (int i = 0; i < customization.actions.size(); i++) {
            BaseAction action = customization.actions.get(i);
            action.setContainer(container, i);
            TextView button = new TextView(this);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 12, 0, 12);
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setText(action.getTitleId());
            button.setOnClickListener(v -> action.onClick());
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            action.onInit(button);
        }
    }

    private void loadMessages(IMMessage anchor) {
        // This stub reads one batch of at most 100 messages, once, when the screen opens, and
        // never loads more; the UIKit's chat list instead fetches older history as the user pulls
        // down.
        NIMClient.getService(MsgService.class).queryMessageList(account, sessionType, 0, 100)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> list) {
                        messages.clear();
                        messages.addAll(list);
                        int anchorIndex = anchor == null ? -1 : indexOf(anchor.getUuid());
                        showMessages(anchorIndex >= 0 ? anchorIndex : messages.size() - 1);
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    private void showMessages(int position) {
        listView.getAdapter().notifyDataSetChanged();
        if (position >= 0) {
            listView.scrollToPosition(position);
        }
    }

    private boolean isThisSession(IMMessage message) {
        return TextUtils.equals(message.getSessionId(), account) && message.getSessionType() == sessionType;
    }

    private int indexOf(String uuid) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    private void onSendClicked() {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        editText.setText("");
        sendMessage(MessageBuilder.createTextMessage(account, sessionType, text));
    }

    /**
     * Sends through MsgService unless the session listener says the message may not go; a sent
     * message is told to the listener and raises the intimacy with the account by one.
     */
    @Override
    public void sendMessage(IMMessage message) {
        if (listener() != null && listener().isEverSealed(this, message)) {
            Toast.makeText(this, R.string.nim_uikit_send_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        messages.add(message);
        showMessages(messages.size() - 1);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                refresh(message);
                if (listener() != null) {
                    listener().onMessageSentSuccess(P2PMessageActivity.this, message);
                    listener().updateIntimacy(account, 1);
                }
            }

            @Override
            public void onFailed(int code) {
                refresh(message);
            }

            @Override
            public void onException(Throwable exception) {
                refresh(message);
            }
        });
    }

    private void refresh(IMMessage message) {
        int index = indexOf(message.getUuid());
        if (index >= 0) {
            listView.getAdapter().notifyItemChanged(index);
        }
    }

    private void onPresentEvent(PresentEvent event) {
        if (event.getType() == PresentEvent.TYPE_SHOW_LIST) {
            showPresentPanel();
        } else if (event.getType() == PresentEvent.TYPE_SHOW_EFFECT && event.getPresent() != null
                && (event.getSessionId() == null || event.getSessionId().equals(account))) {
            PresentManager.getInstance().show(event.getPresent(), effectView);
        }
    }

    private void showPresentPanel() {
        if (presentPanel != null) {
            return;
        }
        presentPanel = PresentManager.getInstance().getDelegate().presentListView(this, account, presentListener);
        presentContainer.addView(presentPanel.getView());
        presentContainer.setVisibility(View.VISIBLE);
        presentPanel.onResume();
    }

    private void hidePresentPanel() {
        if (presentPanel == null) {
            return;
        }
        presentPanel.onPause();
        presentContainer.removeAllViews();
        presentContainer.setVisibility(View.GONE);
        presentPanel = null;
    }

    /** A balance below the price asks to recharge; else the gift goes to the server, then as a message. */
    @SuppressLint("CheckResult")
    private void givePresent(Present present) {
        if (listener() == null) {
            sendPresent(present);
            return;
        }
        disposables.add(listener().getBalance().firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(balance -> {
                    if (balance < present.getPrice()) {
                        PresentManager.getInstance().getDelegate().onChargePrompt(balance.intValue(), this);
                    } else {
                        sendPresent(present);
                    }
                }, error -> sendPresent(present)));
    }

    private void sendPresent(Present present) {
        disposables.add(PresentManager.getInstance().send(account, present)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPresentSent, error -> Toast.makeText(this,
                        error instanceof PresentException ? error.getMessage() : getString(R.string.nim_uikit_present_failed),
                        Toast.LENGTH_SHORT).show()));
    }

    private void onPresentSent(PresentLoadEntry entry) {
        sendMessage(MessageBuilder.createCustomMessage(account, sessionType, entry.present.getName(),
                new PresentAttachment(entry.present)));
        PresentManager.getInstance().show(entry, effectView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
        topPanel.onResume();
        if (presentPanel != null) {
            presentPanel.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(null, sessionType);
        topPanel.onPause();
        if (presentPanel != null) {
            presentPanel.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        UserInfoHelper.registerObserver(userInfoObserver, false);
        disposables.dispose();
        PresentManager.getInstance().stop(effectView);
    }

    /** A result of an action's request goes to that action, any other to the customization. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = (requestCode >> 8) - 1;
        if (customization == null) {
            return;
        }
        if (customization.actions != null && index >= 0 && index < customization.actions.size()) {
            customization.actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        } else {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** A message with no registered holder shows its text, or what kind it is. */
    static class TextHolder extends MsgViewHolderBase {
        private TextView textView;

        @Override
        protected int getContentResId() {
            return R.layout.nim_message_item_text;
        }

        @Override
        protected void inflateContentView() {
            textView = (TextView) findViewById(R.id.nim_message_text);
        }

        @Override
        protected void bindContentView() {
            String text = message.getContent();
            if (TextUtils.isEmpty(text)) {
                // An image message without a registered holder shows only a label string in this
                // stub, while the UIKit draws images as thumbnails through its own picture holder.
                text = context.getString(message.getMsgType() == MsgTypeEnum.image
                        ? R.string.nim_uikit_msg_image : R.string.nim_uikit_msg_other);
            }
            textView.setText(text);
            textView.setTextColor(isReceivedMessage() ? 0xFF333333 : 0xFFFFFFFF);
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase base;

        Holder(MsgViewHolderBase base, View view) {
            super(view);
            this.base = base;
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemViewType(int position) {
            Class<? extends MsgViewHolderBase> type = NimUIKit.getViewHolder(messages.get(position));
            if (type == null) {
                return 0;
            }
            if (!holderTypes.contains(type)) {
                holderTypes.add(type);
            }
            return holderTypes.indexOf(type) + 1;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MsgViewHolderBase base;
            try {
                base = viewType == 0 ? new TextHolder() : holderTypes.get(viewType - 1).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return new Holder(base, base.getView(P2PMessageActivity.this, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.base.bind(messages.get(position));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
