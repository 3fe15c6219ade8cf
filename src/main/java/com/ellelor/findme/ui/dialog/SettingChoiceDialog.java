/*
 * Lets the user pick or type two related profile values, prefilled from the logged-in user, and
 * hands them to the confirm listener. A ChoiceSource chosen by the type argument sets the hints,
 * prefills both fields and decides how each field gets its options. Results go into one shared
 * RecyclerView panel, which is moved under whichever field is active. op1Active records that field
 * and steers searching, icon updates, result display and selection. selectedOp1 and selectedOp2
 * remember the picked items so that confirm can return them unchanged.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.util.ScreenUtils;

import io.reactivex.internal.functions.Functions;

import java.util.List;

/**
 * 单项选择对话框
 */

public class SettingChoiceDialog extends BaseChoiceDialog<RelatedInfo> {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.options_edit)
    EditText mOptions1Edit;
    @BindView(R.id.options2_edit)
    EditText mOptions2Edit;
    @BindView(R.id.list_parent)
    View mListParent;
    @BindView(R.id.op1_search)
    ImageView mOp1Search;
    @BindView(R.id.op2_search)
    ImageView mOp2Search;

    // Skips the next text change, which comes from a programmatic setText
    private boolean ignoreTextChange;
    private MultiTypeAdapter<RelatedInfo> adapter;
    /**
     * True while the list panel serves the first field and false while it serves the second. It
     * starts as false.
     */
    private boolean op1Active;
    /**
     * The last item picked from the list for each field. Each is kept until another pick replaces
     * it, and confirm compares it with the field's current text.
     */
    private RelatedInfo selectedOp1, selectedOp2;
    private ChoiceSource source;

    /**
     * The order matters. The base constructor has already inflated R.layout.setting_choice into
     * the container, so ButterKnife can bind its views. source must exist before setupViews calls
     * bindOptions.
     */
    public SettingChoiceDialog(@NonNull Context context, int type, OnConfirmListener<RelatedInfo> listener) {
        super(context, listener);
        createSource(type);
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * A type of 0 gives UniversitySource and 1 gives CompanySource. Any other value, for example 2
     * or -1, gives ProfessionSource.
     */
    private void createSource(int type) {
        source = type == 0 ? new UniversitySource() : (type == 1 ? new CompanySource() : new ProfessionSource());
    }

    /**
     * Only the base constructor uses this value; setupViews later replaces the title with the
     * source's own resource.
     */
    @Override
    protected int getTitleRes() {
        return R.string.university;
    }

    @OnEditorAction({R.id.options_edit, R.id.options2_edit})
    boolean handleEditKeyEvent(TextView view, int type, KeyEvent event) {
        // Only the done action or an ENTER key-down is consumed, and it only hides the keyboard. It
        // does not confirm the dialog.
        if (type == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            onConfirmClicked(view);
            return true;
        }
        return false;
    }

    /**
     * Places the shared list 40dp down and 295dp tall. The second field's handler uses 120dp and
     * 215dp, so both panels end at the same point (40+295 = 120+215 = 335dp). The panel is hidden
     * here, and only showResults makes it visible. Losing focus changes nothing, so op1Active
     * keeps the last focused field.
     */
    @OnFocusChange(R.id.options_edit)
    void handleOp1FocusChange(boolean hasFocus) {
        if (hasFocus) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mListParent.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dpToPx(40.0F);
            layoutParams.height = ScreenUtils.dpToPx(295.0F);
            mListParent.setLayoutParams(layoutParams);
            mListParent.setVisibility(View.INVISIBLE);
            op1Active = true;
        }
    }

    @OnFocusChange(R.id.options2_edit)
    void handleOp2FocusChange(boolean hasFocus) {
        if (hasFocus) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mListParent.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dpToPx(120.0F);
            layoutParams.height = ScreenUtils.dpToPx(215.0F);
            mListParent.setLayoutParams(layoutParams);
            mListParent.setVisibility(View.INVISIBLE);
            op1Active = false;
        }
    }

    /**
     * Both fields share this watcher and the field itself is not passed in, so op1Active decides
     * which field a search is for.
     */
    @OnTextChanged(value = {R.id.options_edit, R.id.options2_edit},
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterTextChanged(Editable editable) {
        if (ignoreTextChange) {
            ignoreTextChange = false;
            return;
        }
        // Non-empty text starts a search through the source; clearing the field hides the list
        // instead.
        if (!TextUtils.isEmpty(editable.toString())) {
            source.search(op1Active, editable.toString());
        } else {
            mListParent.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.list_close)
    void onListCloseClick() {
        // Closing the list turns the active field's arrow back to down.
        updateSearchIcon(true);
        mListParent.setVisibility(View.INVISIBLE);
    }

    /**
     * A down value of true shows icon_down and false shows icon_up. Only the active field's icon
     * changes.
     */
    public void updateSearchIcon(boolean down) {
        if (op1Active) {
            mOp1Search.setImageResource(down ? R.drawable.icon_down : R.drawable.icon_up);
        } else {
            mOp2Search.setImageResource(down ? R.drawable.icon_down : R.drawable.icon_up);
        }
    }

    // Hides the soft keyboard
    private void onConfirmClicked(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.setting_choice;
    }

    /**
     * Runs once, from the constructor, after binding. The source sets up and prefills the fields,
     * and then the adapter is created with no items; only showResults fills it.
     */
    @Override
    protected void setupViews() {
        source.bindOptions();
        titleView.setText(source.getTitleRes());
        adapter = new MultiTypeAdapter<>(getContext(), null, new OptionItemFactory());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Each field returns the picked item only if the field's text still equals that item's
     * description. Otherwise it returns a new RelatedInfo with id -1 and the raw text. For
     * example, picking "X" and then editing it to "Xy" gives RelatedInfo(-1, "Xy"), and an empty
     * field gives RelatedInfo(-1, ""). The dialog is dismissed even when there is no listener.
     */
    @Override
    protected void confirm() {
        if (listener != null) {
            String op1Text = mOptions1Edit.getText().toString();
            String op2Text = mOptions2Edit.getText().toString();
            RelatedInfo op1Info = selectedOp1 != null && TextUtils.equals(selectedOp1.getDescription(), op1Text) ? selectedOp1 : new RelatedInfo(-1, op1Text);
            RelatedInfo op2Info = selectedOp2 != null && TextUtils.equals(selectedOp2.getDescription(), op2Text) ? selectedOp2 : new RelatedInfo(-1, op2Text);
            listener.onConfirm(op1Info, op2Info, null);
        }
        dismiss();
    }

    /**
     * Decides the title, how typed text is searched and how the two fields are set up for one
     * dialog type.
     */
    private interface ChoiceSource {
        int getTitleRes();

        void search(boolean op1, String content);

        void bindOptions();
    }

    /**
     * The first field is searched as the user types. The second field is read-only, and clicking
     * it or its icon loads a full list.
     */
    private class UniversitySource implements ChoiceSource {

        @Override
        public int getTitleRes() {
            return R.string.university;
        }

        @SuppressLint("CheckResult")
        @Override
        public void search(boolean op1, String content) {
            // doOnNext runs before the subscriber, so op1Active is already true and the panel sits
            // under the first field when showResults checks. Errors go to the empty consumer and
            // are ignored.
            EducationCache.getInstance().requestDegrees(1, content)
                    .doOnNext(this::focusOp1)
                    .subscribe(this::onUniversityLoaded, Functions.emptyConsumer());
        }

        private void onUniversityLoaded(List<RelatedInfo> list) {
            showResults(list, true);
        }

        private void focusOp1(List<RelatedInfo> list) {
            handleOp1FocusChange(true);
        }

        @SuppressLint("CheckResult")
        private void loadUniversities() {
            // focusOp2 must run first. It sets op1Active to false, so updateSearchIcon then flips
            // the second field's icon to up and showResults accepts the list for the second field.
            EducationCache.getInstance().observeDegreeList()
                    .doOnNext(this::focusOp2)
                    .doOnNext(this::onEducationIconLoaded)
                    .subscribe(this::onEducationLoaded, Functions.emptyConsumer());
        }

        private void focusOp2(List<RelatedInfo> list) {
            handleOp2FocusChange(true);
        }

        private void onEducationLoaded(List<RelatedInfo> list) {
            showResults(list, false);
        }

        private void onEducationIconLoaded(List<RelatedInfo> list) {
            updateSearchIcon(false);
        }

        private void onUniversityEditClicked(View view) {
            loadUniversities();
        }

        private void onOp2SearchClicked(View view) {
            loadUniversities();
        }

        @Override
        public void bindOptions() {
            mOptions1Edit.setHint(R.string.input_university);
            mOptions2Edit.setHint(R.string.hint_education);
            mOp2Search.setImageResource(R.drawable.icon_down);

            String university = LoginSession.getCurrentUser().getUniversity();
            if (!TextUtils.isEmpty(university)) {
                // The flag is set before each setText so prefilled text does not start a search.
                // Each setText uses it up, which is why it is set again before the second field.
                ignoreTextChange = true;
                mOptions1Edit.setText(university);
                mOptions1Edit.setSelection(university.length());
            }
            String degree = LoginSession.getCurrentUser().getEducation();
            if (!TextUtils.isEmpty(degree)) {
                ignoreTextChange = true;
                mOptions2Edit.setText(degree);
                mOptions2Edit.setSelection(degree.length());
            }
            // The second field takes no focus and no keyboard, so touching it never calls its
            // focus handler; loadUniversities moves the panel itself instead.
            mOptions2Edit.setCursorVisible(false);
            mOptions2Edit.setFocusable(false);
            mOptions2Edit.setFocusableInTouchMode(false);
            mOp2Search.setOnClickListener(this::onOp2SearchClicked);
            mOptions2Edit.setOnClickListener(this::onUniversityEditClicked);
        }
    }

    /**
     * Only the first field searches. The second field is plain text and its search icon is hidden.
     */
    private class CompanySource implements ChoiceSource {

        @Override
        public int getTitleRes() {
            return R.string.title_company;
        }

        @SuppressLint("CheckResult")
        @Override
        public void search(boolean op1, String content) {
            // Text changes in the second field reach this method with op1 false and are dropped.
            if (op1) {
                EducationCache.getInstance().requestDegrees(2, content)
                        .subscribe(this::onCompanyLoaded, Functions.emptyConsumer());
            }
        }

        private void onCompanyLoaded(List<RelatedInfo> list) {
            showResults(list, true);
        }

        @Override
        public void bindOptions() {
            mOptions1Edit.setHint(R.string.hint_company);
            mOptions2Edit.setHint(R.string.hint_title);
            mOp2Search.setVisibility(View.GONE);

            String company = LoginSession.getCurrentUser().getCompany();
            if (!TextUtils.isEmpty(company)) {
                ignoreTextChange = true;
                mOptions1Edit.setText(company);
                mOptions1Edit.setSelection(company.length());
            }
            String title = LoginSession.getCurrentUser().getTitle();
            // ignoreTextChange is not set here. The resulting text change arrives while op1Active
            // still holds its initial false, and search ignores it.
            if (!TextUtils.isEmpty(title)) {
                mOptions2Edit.setText(title);
                mOptions2Edit.setSelection(title.length());
            }
        }
    }

    /**
     * Neither field accepts typing; each opens a full list, the first with type 6 and the second
     * with type 5. Typed-text search does nothing here.
     */
    private class ProfessionSource implements ChoiceSource {

        @Override
        public int getTitleRes() {
            return R.string.profession;
        }

        @SuppressLint("CheckResult")
        @Override
        public void search(boolean op1, String content) {

        }

        /**
         * The panel is moved and op1Active is set before the request, so the icon update and
         * showResults both refer to the clicked field.
         */
        @SuppressLint("CheckResult")
        private void loadOptions(boolean op1, int type) {
            if (op1) {
                handleOp1FocusChange(true);
            } else {
                handleOp2FocusChange(true);
            }

            EducationCache.getInstance().observeDegrees(type)
                    .doOnNext(this::onOp2ListLoaded)
                    .subscribe(list -> showLoaded(op1, list), Functions.emptyConsumer());
        }

        /**
         * Despite its name, this flips the arrow of whichever field loadOptions made active.
         */
        private void onOp2ListLoaded(List<RelatedInfo> list) {
            updateSearchIcon(false);
        }

        private void showLoaded(boolean op1, List<RelatedInfo> list) {
            showResults(list, op1);
        }

        private void onOp1SearchClicked(View view) {
            loadOptions(true, 6);
        }

        private void onOp1EditClicked(View view) {
            loadOptions(true, 6);
        }

        private void onOp2SearchClicked(View view) {
            loadOptions(false, 5);
        }

        private void onOp2EditClicked(View view) {
            loadOptions(false, 5);
        }

        @Override
        public void bindOptions() {
            mOptions1Edit.setHint(R.string.hint_profession);
            mOptions2Edit.setHint(R.string.hint_industry);
            mOp1Search.setImageResource(R.drawable.icon_down);
            mOp2Search.setImageResource(R.drawable.icon_down);

            // These setText calls also reach onAfterTextChanged, but this source's search does
            // nothing, so they have no effect.
            String profession = LoginSession.getCurrentUser().getVocation();
            if (!TextUtils.isEmpty(profession)) {
                mOptions1Edit.setText(profession);
                mOptions1Edit.setSelection(profession.length());
            }
            String industry = LoginSession.getCurrentUser().getIndustry();
            if (!TextUtils.isEmpty(industry)) {
                mOptions2Edit.setText(industry);
                mOptions2Edit.setSelection(industry.length());
            }

            mOptions1Edit.setCursorVisible(false);
            mOptions1Edit.setFocusable(false);
            mOptions1Edit.setFocusableInTouchMode(false);
            mOp1Search.setOnClickListener(this::onOp1SearchClicked);
            mOptions1Edit.setOnClickListener(this::onOp1EditClicked);

            mOptions2Edit.setCursorVisible(false);
            mOptions2Edit.setFocusable(false);
            mOptions2Edit.setFocusableInTouchMode(false);
            mOp2Search.setOnClickListener(this::onOp2SearchClicked);
            mOptions2Edit.setOnClickListener(this::onOp2EditClicked);
        }
    }

    /**
     * Drops empty lists and results for a field that is no longer active. For example, a
     * first-field response that arrives after the second field's list was opened is ignored. In
     * those cases the panel keeps its earlier contents. Otherwise the items are replaced and the
     * whole list is refreshed.
     */
    private void showResults(List<RelatedInfo> list, boolean op1) {
        if (!list.isEmpty() && op1 == op1Active) {
            mListParent.setVisibility(View.VISIBLE);
            adapter.setItemsWithoutNotify(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A row that shows an item's description; tapping it fills the active field with that item.
     */
    private class ChoiceItemViewHolder extends BaseViewHolder<RelatedInfo> {
        private TextView nameView;

        private ChoiceItemViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.item_name);
            setListener(this::onItemClicked);
        }

        private void onItemClicked(View view, int position) {
            selectItem(position);
        }

        /**
         * ignoreTextChange is set before setText so filling the field does not start another
         * search. The cursor is then moved to the end and the keyboard is hidden through
         * onConfirmClicked, which does not confirm the dialog.
         */
        private void selectItem(int position) {
            ignoreTextChange = true;
            mListParent.setVisibility(View.INVISIBLE);
            updateSearchIcon(true);
            EditText editText = op1Active ? mOptions1Edit : mOptions2Edit;
            if (op1Active) {
                selectedOp1 = adapter.getItem(position);
                mOptions1Edit.setText(selectedOp1.getDescription());
                mOptions1Edit.setSelection(mOptions1Edit.getText().length());
            } else {
                selectedOp2 = adapter.getItem(position);
                mOptions2Edit.setText(selectedOp2.getDescription());
                mOptions2Edit.setSelection(mOptions2Edit.getText().length());
            }
            onConfirmClicked(editText);
        }

        @Override
        public void bindItem(int position, RelatedInfo info) {
            nameView.setText(info.getDescription());
        }
    }

    /**
     * Every position returns R.layout.setting_label_item as its view type, so all rows use
     * ChoiceItemViewHolder.
     */
    private class OptionItemFactory implements ViewHolderFactory<RelatedInfo> {

        @Override
        public int getViewType(int position) {
            return R.layout.setting_label_item;
        }

        @Override
        public BaseViewHolder<RelatedInfo> createViewHolder(int viewType, View itemView) {
            return new ChoiceItemViewHolder(itemView);
        }
    }
}
