/*
 * Searches the recent conversations of the NIM messaging SDK by a typed keyword and opens a chat
 * with the contact the user picks. On start the title bar is hidden, the search box takes focus,
 * the keyboard is shown after a short delay, and the result list is set up. A search starts from
 * the Find button or the keyboard's search action. It filters the recent contacts inside an Rx
 * chain and shows either the matching list or the empty-state text. Tapping a result starts a
 * session and clears the list.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.ellelor.findme.R;
import com.ellelor.findme.model.Search;
import com.ellelor.findme.session.SessionHelper;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.FindViewHolder;
import com.ellelor.findme.util.CollectionUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.StatusBarUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class FindFriendActivity extends TitleActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mFriendView;

    @BindView(R.id.find_btn)
    TextView mFindBtn;

    @BindView(R.id.search_notify)
    TextView mNotifyText;

    @BindView(R.id.search_content)
    EditText mSearchContent;

    @BindView(R.id.find_friend_back)
    View mBack;

    @BindView(R.id.status_bar)
    View mStatusBar;


    /**
     * Created in onDismissed, so any code that uses it, including onTouchEvent, relies on onCreate
     * having run first.
     */
    private MultiTypeAdapter<RecentContact> contactAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FindFriendActivity.class));
    }

    /**
     * Any error in the search chain is shown the same way as finding no matches.
     */
    private void onSearchError(Throwable e) {
        showEmptyState();
    }

    private void showSearchResults(List<RecentContact> recentContacts) {
        if (CollectionUtils.isEmpty(recentContacts)) {
            showEmptyState();
        } else {
            mFriendView.setVisibility(View.VISIBLE);
            mNotifyText.setVisibility(View.GONE);
            contactAdapter.setItems(recentContacts);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs 200 ms after onRightLayoutClick; the keyboard is shown only if the search box holds
     * focus by then, and a null view also passes.
     */
    private void onLeftLayoutClick(View view) {
        if (view == null || view.isFocused())
            setEventObservers(true);
    }

    @SuppressLint("CheckResult")
    private void searchContacts(String keyword) {
        // The keyword is wrapped so that the blocking query in filterRecentContacts runs inside
        // the chain under RxUtils.ioToMainTransformer, and the results or the error reach the
        // callbacks after that transformer.
        Observable.just(keyword)
                .map(s -> filterRecentContacts(s))
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(recentContacts -> showSearchResults(recentContacts),
                        throwable -> onSearchError(throwable));
    }

    private void onDefaultChosen() {
        setTitleVisible(false);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Must run after ButterKnife.bind because it uses the bound views; it also creates
     * contactAdapter, which starts with no items.
     */
    private void onDismissed() {
        mNotifyText.setVisibility(View.GONE);
        onRightLayoutClick(mSearchContent);
        mBack.setOnClickListener(v -> onBackClick(v));

        contactAdapter = new MultiTypeAdapter<>(this, null, new ContactItemFactory());
        mFriendView.setLayoutManager(new LinearLayoutManager(this));
        mFriendView.setAdapter(contactAdapter);
    }

    @SuppressLint("CheckResult")
    private boolean submitSearch() {
        // Returns false for empty text so the editor action is not consumed; text of only spaces
        // is not empty and still starts a search.
        String s = mSearchContent.getText().toString();
        if (TextUtils.isEmpty(s))
            return false;

        searchContacts(s);
        hideKeyboard();
        return true;
    }

    /**
     * Wraps each recent contact with its sender's nickname in a Search item and lets
     * CollectionUtils.filter choose the ones that match the keyword.
     */
    private List<RecentContact> filterRecentContacts(String keyword) {
        List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        List searchItems = new ArrayList<>();
        for (RecentContact contact : recentContacts) {
            searchItems.add(new Search(contact.getFromNick(), contact));
        }
        return CollectionUtils.filter(keyword, searchItems);
    }

    private void showEmptyState() {
        mFriendView.setVisibility(View.GONE);
        mNotifyText.setVisibility(View.VISIBLE);
    }

    /**
     * Without a focused view there is no window token to hide the keyboard from, so the method
     * returns early.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() == null)
            return;

        IBinder binder = getCurrentFocus().getWindowToken();
        if (binder != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Requests focus now and checks it 200 ms later in onLeftLayoutClick, so the focus change can
     * take effect before the keyboard is shown.
     */
    protected void onRightLayoutClick(View view) {
        if (view != null)
            view.requestFocus();
        view.postDelayed(() -> onLeftLayoutClick(view), 200);
    }

    /**
     * true shows the keyboard: on the focused view if there is one, otherwise by toggling the
     * input method. false hides it only when some view has focus.
     */
    protected void setEventObservers(boolean isShown) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShown) {
            if (getCurrentFocus() == null)
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            else
                imm.showSoftInput(getCurrentFocus(), 0);
        } else {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnEditorAction(R.id.search_content)
    boolean handleEditKeyEvent(int actionId) {
        // The && short-circuits, so any other editor action, such as Done, never searches and
        // returns false.
        return (actionId == EditorInfo.IME_ACTION_SEARCH) && submitSearch();
    }

    @OnTextChanged(value = R.id.search_content, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterEditTextChanged(Editable search) {
        // Enabled as soon as the box holds any character; a single space is enough.
        mFindBtn.setEnabled(!TextUtils.isEmpty(search.toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);
        ButterKnife.bind(this);
        // mStatusBar is the title frame's bar (found first, hidden with the title); this screen's own
        // bar sits in the content.
        StatusBarUtils.setupImmersive(this, findViewById(R.id.layout_content).findViewById(R.id.status_bar));
        onDefaultChosen();
        onDismissed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.find_btn)
    void onFindClick() {
        submitSearch();
    }

    /**
     * The activity's onTouchEvent receives only touches that no view consumed, so a down press on
     * empty screen area clears the results.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            contactAdapter.setItems(null);
            contactAdapter.notifyDataSetChanged();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Uses the row layout id as the only view type, so every row is a FindViewHolder.
     */
    private class ContactItemFactory implements ViewHolderFactory<RecentContact> {

        @Override
        public int getViewType(int position) {
            return R.layout.contact_item;
        }

        @Override
        public BaseViewHolder<RecentContact> createViewHolder(int viewType, View itemView) {
            BaseViewHolder holder = new FindViewHolder(itemView);
            holder.setListener((view, position) -> onItemClick(view, position));
            return holder;
        }

        private void onItemClick(View view, int position) {
            openContactChat(position);
        }

        private void openContactChat(int position) {
            // The contact id is read before the list is cleared, because clearing removes the item
            // at this position.
            SessionHelper.startSession(FindFriendActivity.this,
                    contactAdapter.getItem(position).getContactId());
            contactAdapter.setItems(null);
            contactAdapter.notifyDataSetChanged();
        }
    }
}
