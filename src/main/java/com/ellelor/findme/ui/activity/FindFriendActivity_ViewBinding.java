/*
 * Binds FindFriendActivity's fields to its layout views and wires three events: a debounced click
 * on the Find button, the search box's editor action, and the box's after-text-changed event. The
 * constructor stores each view that got a listener, so unbind can detach the listeners after the
 * activity's fields are cleared. unbind works only once and throws if it is called again.
 */
package com.ellelor.findme.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class FindFriendActivity_ViewBinding implements Unbinder {

    private FindFriendActivity target;
    private View findButtonView;
    private View searchContentView;
    private TextWatcher searchWatcher;

    @UiThread
    public FindFriendActivity_ViewBinding(FindFriendActivity target, View source) {
        this.target = target;

        View view;
        target.mFriendView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mFriendView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.find_btn, "field 'mFindBtn' and method 'onFindClick'");
        target.mFindBtn = Utils.castView(view, R.id.find_btn, "field 'mFindBtn'", TextView.class);
        this.findButtonView = view;
        // ButterKnife's debouncing listener drops further clicks until a re-enable, posted after
        // the first click, runs. A quick double tap therefore reaches onFindClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFindClick();
            }
        });
        target.mNotifyText = Utils.findRequiredViewAsType(source, R.id.search_notify, "field 'mNotifyText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.search_content, "field 'mSearchContent', method 'handleEditKeyEvent', and method 'onAfterEditTextChanged'");
        target.mSearchContent = Utils.castView(view, R.id.search_content, "field 'mSearchContent'", EditText.class);
        this.searchContentView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The returned boolean decides whether the editor action is consumed; the KeyEvent
                // itself is not passed on.
                return target.handleEditKeyEvent(actionId);
            }
        });
        // Only afterTextChanged forwards anything; the other two callbacks are required by the
        // interface and do nothing.
        this.searchWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                target.onAfterEditTextChanged(editable);
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        };
        ((TextView) view).addTextChangedListener(this.searchWatcher);
        target.mBack = Utils.findRequiredView(source, R.id.find_friend_back, "field 'mBack'");
        target.mStatusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'mStatusBar'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FindFriendActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFriendView = null;
        target.mFindBtn = null;
        target.mNotifyText = null;
        target.mSearchContent = null;
        target.mBack = null;
        target.mStatusBar = null;

        // Listeners are removed through the stored views, because the activity's fields were set
        // to null just above.
        this.findButtonView.setOnClickListener(null);
        this.findButtonView = null;
        ((TextView) this.searchContentView).setOnEditorActionListener(null);
        ((TextView) this.searchContentView).removeTextChangedListener(this.searchWatcher);
        this.searchWatcher = null;
        this.searchContentView = null;
    }
}
