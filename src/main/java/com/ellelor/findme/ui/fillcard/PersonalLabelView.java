/*
 * A fill-card step for choosing labels of one kind, set by the labelType given to the constructor.
 * init inflates the layout, sets the texts for the type and starts loading. The loaded items
 * become unhighlighted EditLabels shown through a MultiTypeAdapter, whose factory routes each item
 * click to toggleLabel. Clicks keep each highlight flag and selectedLabels in step. The next
 * button sends the selected ids under a key chosen by labelType, then saves the returned user and
 * moves the flow on.
 */
package com.ellelor.findme.ui.fillcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.uimodel.EditLabel;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.EditLabelViewHolder;
import com.ellelor.findme.ui.widget.flowlayout.FlowLayoutManager;
import com.ellelor.findme.util.CollectionUtils;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalLabelView extends BaseCardView {
    private MultiTypeAdapter<EditLabel> labelAdapter;
    private int labelType;
    /**
     * Backing list of the adapter. buildLabels appends to it and returns the same instance, so the
     * adapter and this field share one list.
     */
    private List<EditLabel> labels;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.next_step)
    TextView mNextStep;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.title)
    TextView mTitle;
    /**
     * Highlighted labels in click order; onHandleNextClick sends their ids in this order.
     */
    private List<EditLabel> selectedLabels;

    private class LabelAdapter implements ViewHolderFactory<EditLabel> {

        @Override
        public int getViewType(int i) {
            // Every item uses the same layout, so the view type is constant whatever the position.
            return R.layout.user_label_btn;
        }

        @Override
        public BaseViewHolder<EditLabel> createViewHolder(int i, View view) {
            EditLabelViewHolder editLabelViewHolder = new EditLabelViewHolder(view, labelType);
            editLabelViewHolder.setListener((itemView, position) -> onItemClicked(itemView, position));
            return editLabelViewHolder;
        }

        private void onItemClicked(View view, int i) {
            toggleLabel(i);
        }

        /**
         * Removing a highlighted label always succeeds. Adding one is refused with a toast once
         * eight are selected, and that early return skips the redraw because nothing changed.
         * Otherwise notifyDataSetChanged rebinds every item so its look follows the new flag.
         */
        private void toggleLabel(int i) {
            EditLabel editLabel = (EditLabel) labelAdapter.getItem(i);
            if (editLabel.isHighLight()) {
                editLabel.setHighLight(false);
                selectedLabels.remove(editLabel);
            } else if (selectedLabels.size() >= 8) {
                ToastUtils.showToast(activity, R.string.most_six_label);
                return;
            } else {
                editLabel.setHighLight(true);
                selectedLabels.add(editLabel);
            }
            labelAdapter.notifyDataSetChanged();
        }
    }

    public PersonalLabelView(BaseLifecycleActivity baseLifecycleActivity, SubmitListener submitListener, int i) {
        super(baseLifecycleActivity, submitListener);
        this.labelType = i;
        this.labels = new ArrayList<>();
        this.selectedLabels = new ArrayList<>();
    }

    private void loadLabels(List<RelatedInfo> list) {
        List<EditLabel> buildLabels = buildLabels(list);
        this.labelAdapter = new MultiTypeAdapter<>(this.activity, buildLabels, new LabelAdapter());
        this.mRecyclerView.setAdapter(this.labelAdapter);
    }

    private List<EditLabel> buildLabels(List<RelatedInfo> list) {
        for (RelatedInfo relatedInfo : list) {
            EditLabel editLabel = new EditLabel(relatedInfo);
            editLabel.setHighLight(false);
            this.labels.add(editLabel);
        }
        return this.labels;
    }

    protected void saveUserInfo(UserInfo userInfo) {
        LoginSession.saveUser(userInfo);
        this.listener.onSubmited();
    }

    private static void logError(Throwable th) {
        LogUtils.logInfo(th.getMessage());
    }

    /**
     * Passed to the cache call in loadData: type 0 gives 8, type 1 gives 7, and any other type, 2
     * included, gives 3.
     */
    private int getMaxSelectCount() {
        switch (this.labelType) {
            case 0:
                return 8;
            case 1:
                return 7;
            default:
                return 3;
        }
    }

    /**
     * Names the form field that carries the selected ids. Type 0 sends them as characters, type 1
     * as interest, and every other type as date.
     */
    private String getLabelKey() {
        switch (this.labelType) {
            case 0:
                return "characters";
            case 1:
                return "interest";
            default:
                return "date";
        }
    }

    /**
     * Types 0 and 1 change only the title and content. Type 2 sets the content directly and uses
     * the shared setText at the end to relabel the next button. Any other type leaves all texts as
     * inflated.
     */
    private void updateTitle() {
        TextView textView;
        int textRes;
        switch (this.labelType) {
            case 0:
                this.mTitle.setText(R.string.my_character);
                textView = this.mContent;
                textRes = R.string.fill_add_character_content;
                break;
            case 1:
                this.mTitle.setText(R.string.my_interest);
                textView = this.mContent;
                textRes = R.string.fill_add_interest_content;
                break;
            case 2:
                this.mTitle.setText(R.string.my_appointment);
                this.mContent.setText(R.string.fill_add_appointment_content);
                textView = this.mNextStep;
                textRes = R.string.enter_find_u;
                break;
            default:
                return;
        }
        textView.setText(textRes);
    }

    @SuppressLint({"CheckResult"})
    private void loadData() {
        this.mRecyclerView.setLayoutManager(new FlowLayoutManager());
        // Errors from the cache show the network error, and the list is then left without an adapter.
        EducationCache.getInstance().observeDegrees(getMaxSelectCount()).subscribe(list -> loadLabels(list), throwable -> ToastUtils.showToast(activity, R.string.net_connect_error));
    }

    @Override
    public void init(Context context) {
        this.view = LayoutInflater.from(context).inflate(R.layout.fill_card_personal_label, null);
        ButterKnife.bind(this, this.view);
        updateTitle();
        loadData();
    }

    @SuppressLint({"CheckResult"})
    @OnClick({2131296939})
    void onHandleNextClick() {
        // With nothing selected, the step finishes without any request.
        if (CollectionUtils.isEmpty(this.selectedLabels)) {
            this.listener.onSubmited();
            return;
        }
        // Each id is written with a trailing comma and the last one is then removed, so ids 3 and
        // 5 give "3,5". Each EditLabel is read as a RelatedInfo only for getId.
        StringBuilder stringBuilder = new StringBuilder();
        for (RelatedInfo relatedInfo : this.selectedLabels) {
            stringBuilder.append(relatedInfo.getId());
            stringBuilder.append(',');
        }
        if (CollectionUtils.isNotEmpty(this.selectedLabels)) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        String labelIds = stringBuilder.toString();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", this.userInfo.getUserId());
        hashMap.put(getLabelKey(), labelIds);
        // On success, saveUserInfo saves the returned user and moves the flow on. A failure is
        // only logged, so the card stays open with its selection kept and the button can be
        // pressed again.
        DataProvider.getService(UserApi.class).updateUserInfo(hashMap).compose(RxUtils.ioToMainTransformer()).compose(RxUtils.resultTransformer()).subscribe(info -> saveUserInfo(info), throwable -> logError(throwable));
    }
}
