/*
 * Connects SettingChoiceDialog's annotated fields and handlers to views found under the given root
 * view. Each text field gets an editor-action listener, a focus listener and a text watcher, all
 * forwarding to the dialog's methods. The list close view gets a click handler, and the remaining
 * views are assigned to fields. unbind undoes this once: it nulls the dialog's view fields and
 * detaches every listener, and calling it a second time throws. The views and watchers are kept in
 * fields only so that unbind can remove them.
 */
package com.ellelor.findme.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellelor.findme.R;

public class SettingChoiceDialog_ViewBinding implements Unbinder {
  private SettingChoiceDialog target;

  private View optionsEditView;
  private TextWatcher optionsEditTextWatcher;
  private View options2EditView;
  private TextWatcher options2EditTextWatcher;
  private View listCloseView;

  @UiThread
  public SettingChoiceDialog_ViewBinding(SettingChoiceDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the
    // affected members in that error. castView then checks that the view is an EditText.
    view = Utils.findRequiredView(source, R.id.options_edit, "field 'mOptions1Edit', method 'handleEditKeyEvent', method 'handleOp1FocusChange', and method 'onAfterTextChanged'");
    target.mOptions1Edit = Utils.castView(view, R.id.options_edit, "field 'mOptions1Edit'", EditText.class);
    optionsEditView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.handleEditKeyEvent(textView, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.handleOp1FocusChange(hasFocus);
      }
    });
    // Only afterTextChanged forwards anything, and both fields' watchers call the same dialog
    // method.
    optionsEditTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onAfterTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(optionsEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.options2_edit, "field 'mOptions2Edit', method 'handleEditKeyEvent', method 'handleOp2FocusChange', and method 'onAfterTextChanged'");
    target.mOptions2Edit = Utils.castView(view, R.id.options2_edit, "field 'mOptions2Edit'", EditText.class);
    options2EditView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.handleEditKeyEvent(textView, actionId, event);
      }
    });
    // The second field's focus goes to handleOp2FocusChange, so the panel position follows
    // whichever field gained focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.handleOp2FocusChange(hasFocus);
      }
    });
    options2EditTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onAfterTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(options2EditTextWatcher);
    // These views only fill fields and have no listeners, so unbind simply nulls them.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mListParent = Utils.findRequiredView(source, R.id.list_parent, "field 'mListParent'");
    target.mOp1Search = Utils.findRequiredViewAsType(source, R.id.op1_search, "field 'mOp1Search'", ImageView.class);
    target.mOp2Search = Utils.findRequiredViewAsType(source, R.id.op2_search, "field 'mOp2Search'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.list_close, "method 'onListCloseClick'");
    listCloseView = view;
    // DebouncingOnClickListener filters out a click that comes too soon after another, and doClick
    // runs the dialog's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onListCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingChoiceDialog target = this.target;
    // target is nulled right after this check, so a repeat call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOptions1Edit = null;
    target.mOptions2Edit = null;
    target.mRecyclerView = null;
    target.mListParent = null;
    target.mOp1Search = null;
    target.mOp2Search = null;

    ((TextView) optionsEditView).setOnEditorActionListener(null);
    // Listeners are detached before their references are dropped. removeTextChangedListener needs
    // the exact watcher instance that was added, which is why it was stored.
    optionsEditView.setOnFocusChangeListener(null);
    ((TextView) optionsEditView).removeTextChangedListener(optionsEditTextWatcher);
    optionsEditTextWatcher = null;
    optionsEditView = null;
    ((TextView) options2EditView).setOnEditorActionListener(null);
    options2EditView.setOnFocusChangeListener(null);
    ((TextView) options2EditView).removeTextChangedListener(options2EditTextWatcher);
    options2EditTextWatcher = null;
    options2EditView = null;
    // The list close view's click listener is cleared last, and its reference is released.
    listCloseView.setOnClickListener(null);
    listCloseView = null;
  }
}
