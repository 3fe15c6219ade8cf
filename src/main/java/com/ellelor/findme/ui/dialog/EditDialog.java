/*
 * Edits one of three profile values (a nickname, a signature or an address) through up to three
 * text fields, and hands the result to the confirm listener. The constructor picks an InputMode
 * strategy from the int type. setupViews then binds the fields, adds the change watchers and the
 * Enter key handlers, and lets the mode set hints, visibility and initial text. Every text change
 * asks the mode whether the input is valid and enables or disables the confirm button to match. On
 * confirm, the mode builds the value and passes it to the listener before the dialog dismisses.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.Address;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.ui.uihelper.SimpleTextWatcher;

import io.reactivex.internal.functions.Functions;

public class EditDialog<T> extends BaseChoiceDialog<T> {
    /**
     * Set once in the constructor. All title, field setup, validation and submit logic is
     * delegated to this strategy.
     */
    private InputMode mode;
    private EditText primaryInput;
    private EditText secondaryInput;
    private EditText tertiaryInput;

    public EditDialog(@NonNull Context context, int type, OnConfirmListener<T> listener) {
        super(context, listener);
        // Must run before setupViews, which reads mode for the title and calls mode.setupFields;
        // with the order swapped, mode would still be null there.
        setMode(type);
        setupViews();
        initViews();
    }

    /**
     * Type 0 selects nickname and 1 selects signature; any other value, such as 2 or -1, falls
     * through to the address mode.
     */
    private void setMode(int type) {
        if (type == 0) {
            mode = new NickNameMode();
        } else if (type == 1) {
            mode = new SignatureMode();
        } else {
            mode = new AddressMode();
        }
    }

    /**
     * Consumes only the Enter key-down event, returning true so the field does not handle it
     * further, and hides the soft keyboard if the input method is active. Enter key-up and every
     * other key return false and pass through.
     */
    private boolean onEnterKey(View view, int i, KeyEvent event) {
        if (i == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Called once at construction and again after every text change, so the confirm button always
     * reflects the mode's current validity check.
     */
    private void initViews() {
        if (mode.isValid()) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.dialog_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.setting_editor;
    }

    @Override
    protected void setupViews() {
        primaryInput = (EditText) findViewById(R.id.options1);
        secondaryInput = (EditText) findViewById(R.id.options2);
        tertiaryInput = (EditText) findViewById(R.id.options3);
        // Each field gets its own watcher, and all three route to initViews, so an edit in any
        // field re-evaluates validity.
        primaryInput.addTextChangedListener(new ChangeWatcher());
        secondaryInput.addTextChangedListener(new ChangeWatcher());
        tertiaryInput.addTextChangedListener(new ChangeWatcher());

        primaryInput.setOnKeyListener(this::onEnterKey);
        secondaryInput.setOnKeyListener(this::onEnterKey);
        tertiaryInput.setOnKeyListener(this::onEnterKey);

        // The title text comes from the mode, not from getTitleRes.
        titleView.setText(mode.getTitleRes());
        mode.setupFields();
    }

    @Override
    protected void confirm() {
        // Every mode's submit calls listener.onConfirm, so submit is skipped when no listener is
        // set; the dialog dismisses in either case.
        if (listener != null) {
            mode.submit();
        }

        dismiss();
    }

    /**
     * Uses all three fields for address, recipient and phone. The address field keeps the cached
     * Address once it loads, so submit updates that object rather than building a new one.
     */
    private class AddressMode implements InputMode {
        private Address address;

        private void fillAddress(Address address) {
            this.address = address;

            primaryInput.setText(address.getAddress());
            secondaryInput.setText(address.getRecipient());
            tertiaryInput.setText(address.getPhone());

        }

        @Override
        public int getTitleRes() {
            return R.string.address;
        }

        @Override
        @SuppressLint("CheckResult")
        public void setupFields() {
            primaryInput.setHint(R.string.input_address_address);
            secondaryInput.setHint(R.string.input_address_name);
            tertiaryInput.setHint(R.string.input_address_phone);

            // When the cache emits, fillAddress fills the fields, and the resulting text changes
            // re-run initViews. Errors go to an empty consumer and the subscription is not kept.
            EducationCache.getInstance().observeAddress().subscribe(this::fillAddress, Functions.emptyConsumer());
        }

        @Override
        public boolean isValid() {
            // All three fields must be non-empty. TextUtils.isEmpty checks only length, so text
            // made only of spaces counts as filled.
            return !TextUtils.isEmpty(primaryInput.getText()) &&
                    !TextUtils.isEmpty(secondaryInput.getText()) &&
                    !TextUtils.isEmpty(tertiaryInput.getText());
        }

        @Override
        public void submit() {
            String addr = primaryInput.getText().toString();
            String recipient = secondaryInput.getText().toString();
            String phone = tertiaryInput.getText().toString();

            // If the cache never emitted, a fresh Address is created; otherwise the cached
            // instance is changed in place.
            if (address == null) {
                address = new Address();
            }

            address.setAddress(addr);
            address.setRecipient(recipient);
            address.setPhone(phone);

            // Unchecked cast: a dialog built with an address type must be typed with T as Address,
            // while types 0 and 1 deliver a String.
            listener.onConfirm((T) address, null, null);
        }
    }

    private class SignatureMode implements InputMode {
        @Override
        public int getTitleRes() {
            return R.string.signature;
        }

        @Override
        public void setupFields() {
            primaryInput.setHint(R.string.input_signature);
            // Only the first field stays visible, so validity depends on it alone.
            secondaryInput.setVisibility(View.GONE);
            tertiaryInput.setVisibility(View.GONE);
            // Pre-fills the field only when the current user already has a non-empty signature.
            if (!TextUtils.isEmpty(LoginSession.getCurrentUser().getUserSign())) {
                primaryInput.setText(LoginSession.getCurrentUser().getUserSign());
            }
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(primaryInput.getText());
        }

        @Override
        public void submit() {
            String sign = primaryInput.getText().toString();
            listener.onConfirm((T) sign, null, null);
        }
    }

    private class NickNameMode implements InputMode {
        @Override
        public int getTitleRes() {
            return R.string.nick_name;
        }

        @Override
        public void setupFields() {
            primaryInput.setHint(R.string.input_username);
            secondaryInput.setVisibility(View.GONE);
            tertiaryInput.setVisibility(View.GONE);
            // setFilters replaces any earlier filters. Because the filter is set before setText, a
            // stored 12-character nickname is shown cut down to its first 10 characters.
            primaryInput.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(10)});
            if (!TextUtils.isEmpty(LoginSession.getCurrentUser().getNickname())) {
                primaryInput.setText(LoginSession.getCurrentUser().getNickname());
            }
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(primaryInput.getText());
        }

        @Override
        public void submit() {
            String nickName = primaryInput.getText().toString();
            listener.onConfirm((T) nickName, null, null);
        }
    }

    /**
     * Ignores what changed and just re-checks validity after each edit.
     */
    private class ChangeWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            initViews();
        }
    }

    /**
     * Call order: setupFields once from setupViews, isValid after each change, and submit on
     * confirm only when a listener exists.
     */
    private interface InputMode {
        int getTitleRes();

        void setupFields();

        boolean isValid();

        void submit();
    }
}
