/*
 * Lets the logged-in user edit one of three label lists on their profile, chosen by the
 * KEY_LABEL_TYPE extra, and save it to the server. onCreate reads the user from LoginSession and
 * picks the list, category and server field in onDefaultChosen. onDismissed then binds the views,
 * and two flow-layout recyclers are set up: one for the user's current labels and one for
 * recommendations loaded for the category. Tapping a recommendation copies it into selectedLabels
 * and highlights it; tapping a selected label removes it and clears the matching highlight. Saving
 * sends the ids as a comma-separated string and, on success, stores the returned user and closes.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.uimodel.EditLabel;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.EditLabelViewHolder;
import com.ellelor.findme.ui.widget.flowlayout.FlowLayoutManager;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedUserLabelActivity extends TitleActivity {
    private RecyclerView selectedRecycler;
    private RecyclerView recommendRecycler;

    private MultiTypeAdapter<EditLabel> recommendAdapter;
    private MultiTypeAdapter<EditLabel> selectedAdapter;
    private int recommendCategory;
    /**
     * Null until recommendations arrive; findRecommendedLabel checks for that.
     */
    private List<EditLabel> recommendLabels;
    /**
     * The list the selected adapter shows and save serialises; its entries are objects separate
     * from the recommendation entries, so the two are matched by id.
     */
    private List<EditLabel> selectedLabels;
    private int labelType;
    private UserInfo user;
    /**
     * Name of the server parameter that receives the id string in save.
     */
    private String labelField;
    private TextView hintText;

    /**
     * Wraps each current label as a highlighted EditLabel; a null input gives an empty ArrayList,
     * so later additions still work.
     */
    private List<EditLabel> toEditLabels(List<RelatedInfo> relatedInfos){
        List<EditLabel> editLabels = new ArrayList<>();
        if (relatedInfos != null) {
            for (RelatedInfo relatedInfo : relatedInfos) {
                editLabels.add(new EditLabel(relatedInfo, true));
            }
        }
        return editLabels;
    }

    private void setupRecycler(RecyclerView recyclerView, MultiTypeAdapter<EditLabel> adapter) {
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    private void onSaveSuccess(UserInfo user){
        LoginSession.saveUser(user);
        finish();
    }

    private void onSaveFailed(Throwable e){
        ToastUtils.showToast(this,getString(R.string.user_modify_label_failed));
    }

    /**
     * Linear search of the current selection by id; used while building the recommendation
     * entries.
     */
    private boolean isSelected(RelatedInfo info) {
        for (RelatedInfo info2 : selectedLabels) {
            if (info2.getId() == info.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds recommendation entries that are highlighted when their id is already selected, so
     * selectRecommended ignores taps on them. A null input gives an empty list.
     */
    private List<EditLabel> toCheckedLabels(List<RelatedInfo> serverItems) {
        List<EditLabel> recommendLabels = new ArrayList<>();
        if (serverItems != null) {
            for (RelatedInfo serverItem : serverItems) {
                recommendLabels.add(new EditLabel(serverItem, isSelected(serverItem)));
            }
        }
        return recommendLabels;
    }

    /**
     * Type 0, which is also used when the extra is missing, selects characters with category 8; 1
     * selects interests with category 7; any other value selects the date list with category 3.
     * Must run before onDismissed and the adapter setup, which read selectedLabels.
     */
    private void onDefaultChosen() {
        labelType = getIntent().getIntExtra("KEY_LABEL_TYPE", 0);
        if (labelType == 0) {
            selectedLabels = toEditLabels(user.getCharacterList());
            recommendCategory = 8;
            labelField = "characters";
            setTitle(getString(R.string.user_character, getString(R.string.me)));
        } else if (labelType == 1) {
            selectedLabels = toEditLabels(user.getInterestList());
            recommendCategory = 7;
            labelField = "interest";
            setTitle(getString(R.string.user_interest, getString(R.string.me)));
        } else {
            selectedLabels = toEditLabels(user.getDateList());
            recommendCategory = 3;
            labelField = "date";
            setTitle(getString(R.string.user_appointment, getString(R.string.me)));
        }

        setRightText(getString(R.string.save));
        setRightTextColor(ContextCompat.getColor(this, R.color.mq_main_color));
    }

    private void showRecommended(List<RelatedInfo> serverItems) {
        recommendLabels = toCheckedLabels(serverItems);
        recommendAdapter.setItems(recommendLabels);
    }

    /**
     * Looks up the views and, when the user already has labels, shows the selected recycler
     * instead of the hint; otherwise the layout's own visibility applies. Must run before
     * setupRecycler, which uses the recyclers found here.
     */
    private void onDismissed(){
        hintText = findViewById(R.id.characteristic_hint_text);
        selectedRecycler = (RecyclerView) findViewById(R.id.rv_character);
        recommendRecycler = (RecyclerView) findViewById(R.id.rv_recommend);
        if (!selectedLabels.isEmpty()){
            hintText.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("CheckResult")
    private void loadRecommendations() {
        // Errors go to an empty consumer, so a failed load leaves recommendLabels null and shows
        // no message.
        EducationCache.getInstance().observeDegrees(recommendCategory).subscribe(this::showRecommended, Functions.emptyConsumer());
    }

    @SuppressLint("CheckResult")
    private void save() {
        // Joins the ids with commas and then drops the trailing one: ids 3, 7 and 12 give
        // "3,7,12". An empty selection sends an empty string, and the guard below keeps
        // deleteCharAt from being called with -1.
        StringBuilder stringBuilder = new StringBuilder();
        for (RelatedInfo info : selectedLabels) {
            stringBuilder.append(info.getId());
            stringBuilder.append(',');
        }

        if (!selectedLabels.isEmpty()) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        String labels = stringBuilder.toString();
        Map<String,String> params = new HashMap<>();
        params.put("userId", user.getUserId());
        params.put(labelField, labels);
        // The response is observed on the main thread. Success stores the returned user and
        // finishes; failure only shows a toast and keeps the screen open.
        DataProvider.getService(UserApi.class).updateUserInfo(params)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onSaveSuccess, this::onSaveFailed);

    }

    @Override
    protected void onRightAction() {
        save();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_user_label);
        this.user = LoginSession.getCurrentUser();
        onDefaultChosen();
        onDismissed();
        // The selected adapter wraps the same list object that LabelClickListener edits; the
        // recommendation adapter starts with no items until showRecommended runs.
        selectedAdapter = new MultiTypeAdapter<>(this, selectedLabels, new LabelClickListener(true));
        recommendAdapter = new MultiTypeAdapter<>(this, null, new LabelClickListener(false));
        setupRecycler(selectedRecycler, selectedAdapter);
        setupRecycler(recommendRecycler, recommendAdapter);
        loadRecommendations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves as the view-holder factory for both adapters; selectedMode tells which adapter's
     * positions a click refers to.
     */
    private class LabelClickListener implements ViewHolderFactory<EditLabel>{
        private boolean selectedMode;

        private LabelClickListener(boolean selectedMode) {
            this.selectedMode = selectedMode;
        }

        private void onItemClick(View itemView, int position) {
            if (selectedMode) {
                onSelectedLabelClick(selectedAdapter.getItem(position));
            } else {
                selectRecommended(recommendAdapter.getItem(position));
            }
        }

        /**
         * Finds the entry in selectedLabels with the clicked id and removes only the first match.
         */
        private void onSelectedLabelClick(EditLabel clicked) {
            for (EditLabel selected : selectedLabels) {
                if (selected.getId() == clicked.getId()) {
                    deselectLabel(selected);
                    return;
                }
            }
        }

        /**
         * Taps on an already highlighted recommendation do nothing, so a label cannot be added
         * twice from here.
         */
        private void selectRecommended(EditLabel item) {
            if (!item.isHighLight()) {
                // Adding is refused once the list holds 8 entries.
                if(selectedLabels.size()>=8){
                    ToastUtils.showToast(SelectedUserLabelActivity.this,R.string.most_six_label);
                    return;
                }
                addLabel(item);
                item.setHighLight(true);
                recommendAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Removes the entry by object and re-shows the list, then clears the highlight on the
         * matching recommendation if those are loaded. Once the selection is empty, the hint comes
         * back in place of the recycler.
         */
        private void deselectLabel(EditLabel selected) {
            selectedLabels.remove(selected);
            selectedAdapter.setItems(selectedLabels);
            selectedAdapter.notifyDataSetChanged();
            EditLabel nonSelected = findRecommendedLabel(selected);
            if (nonSelected != null) {
                nonSelected.setHighLight(false);
                recommendAdapter.notifyDataSetChanged();
            }
            if (selectedLabels.isEmpty()){
                hintText.setVisibility(View.VISIBLE);
                selectedRecycler.setVisibility(View.GONE);
            }
        }

        /**
         * Adds a highlighted copy, so the selected entry and the recommendation are distinct
         * objects.
         */
        private void addLabel(EditLabel newLabel) {
            selectedLabels.add(new EditLabel(newLabel, true));
            selectedAdapter.setItems(selectedLabels);
            selectedAdapter.notifyDataSetChanged();
            hintText.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the recommendation with the same id, or null when none matches.
         */
        private EditLabel findRecommendedLabel(EditLabel selectedLabel) {
            // recommendations may not have been loaded yet
            if (recommendLabels == null) {
                return null;
            }
            for (int i = 0; i < recommendLabels.size(); i++) {
                if (recommendLabels.get(i).getId() == selectedLabel.getId()) {
                    return recommendLabels.get(i);
                }
            }

            for (EditLabel editLabel : recommendLabels) {
                if (editLabel.getId() == selectedLabel.getId()) {
                    return editLabel;
                }
            }

            return null;
        }

        /**
         * Every row uses the same button layout.
         */
        @Override
        public int getViewType(int position) {
            return R.layout.user_label_btn;
        }

        @Override
        public BaseViewHolder<EditLabel> createViewHolder(int viewType, View itemView) {
            // Each holder gets labelType and forwards clicks, with their adapter position, to
            // onItemClick.
            EditLabelViewHolder holder = new EditLabelViewHolder(itemView, labelType);
            holder.setListener((view, position) -> onItemClick(view, position));
            return holder;
        }
    }

}
