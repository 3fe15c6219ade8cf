/*
 * Multi-select dialog of labels: characters for type 0, interests for type 1, and a third list for
 * any other type. The constructor stores the type and an empty selection before setupViews and
 * initViews run. initViews loads the labels for the type's code, then applyRelated pre-selects the
 * ones whose ids are in the current user's matching list, and only then builds the adapter. Taps
 * toggle labels up to a cap of 8. Confirm always sends the selection list.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.uihelper.SpaceItemDecoration;
import com.ellelor.findme.ui.uimodel.EditLabel;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.EditLabelViewHolder;
import com.ellelor.findme.ui.widget.flowlayout.FlowLayoutManager;
import com.ellelor.findme.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RelatedDialog extends BaseChoiceDialog<List<RelatedInfo>> {
    private MultiTypeAdapter<EditLabel> adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the EditLabel instances themselves; toggleLabel's contains and remove depend on these
     * being the same objects the adapter holds.
     */
    private List<RelatedInfo> selected;
    private int type;

    public RelatedDialog(@NonNull Context context, int type, OnConfirmListener<List<RelatedInfo>> listener) {
        super(context, listener);
        this.type = type;
        // Must exist before initViews, since applyRelated adds pre-selected labels to it.
        selected = new ArrayList<>();
        setupViews();
        initViews();
    }

     /**
      * Compares every loaded label with every entry in the user's list. For 20 labels and 3 user
      * entries, that is 60 id checks, and each match is highlighted and added to selected.
      */
     private void applyRelated(List<RelatedInfo> list){
        List<EditLabel> editLabels = toEditLabels(list);
        List<RelatedInfo> infos = getRelatedSource();
        for(EditLabel editLabel : editLabels){
            for(RelatedInfo r : infos){
                if(r.getId() == editLabel.getId()){
                    selected.add(editLabel);
                    editLabel.setHighLight(true);
                }
            }
        }
        // The adapter is created only after the highlights are set, so the first draw already
        // shows the user's current labels.
        adapter = new MultiTypeAdapter<>(getContext(), editLabels, new LabelListener());
        recyclerView.setAdapter(adapter);
    }


    private List<EditLabel> toEditLabels(List<RelatedInfo> list){
        List<EditLabel> editLabels = new ArrayList<>();

        if(list!=null) {
            for (RelatedInfo relatedInfo : list) {
                editLabels.add(new EditLabel(relatedInfo));
            }
        }
        return editLabels;
    }

    /**
     * Errors are logged, and a failed load leaves the recycler view without an
     * adapter.
     */
    @SuppressLint("CheckResult")
    private void initViews() {
        EducationCache repository = EducationCache.getInstance();
        repository.observeDegrees(getRelatedType())
                .subscribe(this::applyRelated,
                        throwable -> Log.e("RelatedDialog", "Failed to load related labels", throwable));
    }

    // Maps the dialog type to the type code of the related info to load
    private int getRelatedType(){
        // Type 0 maps to 8, type 1 to 7, and any other value to 3; getRelatedSource uses the same
        // branches, so the loaded labels and the user's list match.
        if(type == 0){
            return 8;
        } else if(type == 1){
            return 7;
        }

        return  3;
    }
    /**
     * Returns the current user's list for the same type branches used by getRelatedType.
     */
    private List<RelatedInfo> getRelatedSource(){
        if(type == 0){
            return LoginSession.getCurrentUser().getCharacterList();
        } else if(type == 1){
            return LoginSession.getCurrentUser().getInterestList();
        }
        return LoginSession.getCurrentUser().getDateList();
    }

    @Override
    protected int getTitleRes() {
        // Any type other than 1, including the third list's type, uses the my_character title.
        if(type == 0){
            return R.string.my_character;
        } else if(type == 1){
            return R.string.my_interest;
        }
        return R.string.my_character;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.setting_income;
    }

    @Override
    protected void setupViews() {
        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));

        // type is assigned in the constructor before this runs, so getTitleRes sees the correct
        // branch.
        titleView.setText(getTitleRes());
    }

    @Override
    protected void confirm() {
        // Calls the listener without a null check and may deliver an empty list when every label
        // was deselected.
        listener.onConfirm(selected, null, null);
        dismiss();
    }

    private class LabelListener implements ViewHolderFactory<EditLabel> {
        @Override
        public int getViewType(int position) {
            return R.layout.user_label_btn;
        }

        @Override
        public BaseViewHolder<EditLabel> createViewHolder(int type, View itemView) {
            // The explicit RelatedDialog.this is needed because the method's own type parameter,
            // the view type, hides the dialog's field.
            EditLabelViewHolder viewHolder = new EditLabelViewHolder(itemView, RelatedDialog.this.type);
            viewHolder.setListener(this::onItemClick);
            return viewHolder;
        }

        private void onItemClick(View view, int position) {
            toggleLabel(position);
        }

        private void toggleLabel(int position) {
            // RecyclerView uses -1 as NO_POSITION, and such a click is ignored.
            if (position == -1) {
                return;
            }

            EditLabel target = adapter.getItem(position);
            boolean highLight;
            // With 8 labels selected, tapping a ninth shows a toast and changes nothing;
            // deselecting is always allowed, so tapping a selected label drops the count to 7.
            int limit = 8;
            if (selected.contains(target)) {
                selected.remove(target);
                highLight = false;
            } else {
                if (selected.size() >= limit) {
                    ToastUtils.showToast(getContext(), R.string.most_six_label);
                    return;
                }
                selected.add(target);
                highLight = true;
            }

            target.setHighLight(highLight);
            adapter.notifyDataSetChanged();
        }
    }
}
