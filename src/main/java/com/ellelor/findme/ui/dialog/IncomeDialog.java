/*
 * Shows a three-column grid of income ranges and lets the user pick exactly one, which it returns
 * to the listener. setupViews creates the grid with an empty adapter. initViews then loads the
 * ranges from the cache, wraps them as EditLabels and highlights the one whose id matches the
 * current user's annual income id. A tap moves the highlight and the selection. Confirm delivers
 * the selection only if one exists.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.uimodel.EditLabel;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.IncomeViewHolder;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class IncomeDialog extends BaseChoiceDialog<RelatedInfo> {
    private MultiTypeAdapter<EditLabel> adapter;
    /**
     * Holds the one highlighted label. It stays null until the loaded list matches the user's
     * income id or the user taps an item.
     */
    private EditLabel selectedIncome;

    public IncomeDialog(@NonNull Context context, OnConfirmListener<RelatedInfo> listener) {
        super(context, listener);

        setupViews();
        initViews();
    }

    /**
     * Items are swapped in without a notify, then highlighted, then notified once, so the grid
     * redraws a single time with the highlight already set. If two labels share the user's id,
     * both are highlighted but selectedIncome ends up as the later one.
     */
    private void applyIncomeList(List<RelatedInfo> list) {
        List<EditLabel> editLabels = toEditLabels(list);
        adapter.setItemsWithoutNotify(editLabels);

        int incomeId = LoginSession.getCurrentUser().getAnnualIncomeId();
        for (EditLabel label : editLabels) {
            if (label.getId() == incomeId) {
                selectedIncome = label;
                label.setHighLight(true);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * A null list yields an empty list, so the adapter never receives null here.
     */
    private List<EditLabel> toEditLabels(List<RelatedInfo> list) {
        List<EditLabel> labels = new ArrayList<>();
        if (list != null) {
            for (RelatedInfo relatedInfo : list) {
                labels.add(new EditLabel(relatedInfo));
            }
        }

        return labels;
    }

    @SuppressLint("CheckResult")
    private void initViews() {
        EducationCache repository = EducationCache.getInstance();
        // Load errors go to an empty consumer, leaving the grid empty, and the subscription is not
        // kept.
        repository.observeDegrees(4).subscribe(this::applyIncomeList, Functions.emptyConsumer());
    }

    @Override
    protected int getTitleRes() {
        return R.string.income_range;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.setting_income;
    }

    @Override
    protected void setupViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new MultiTypeAdapter<>(getContext(), null, new IncomeListener());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void confirm() {
        // With nothing selected, the listener is not called, but the dialog still dismisses.
        if(selectedIncome!=null){
            listener.onConfirm(selectedIncome, null, null);
        }
        dismiss();
    }

    private class IncomeListener implements ViewHolderFactory<EditLabel> {
        @Override
        public int getViewType(int position) {
            return R.layout.income_item;
        }

        @Override
        public BaseViewHolder<EditLabel> createViewHolder(int type, View itemView) {
            IncomeViewHolder viewHolder = new IncomeViewHolder(itemView);
            viewHolder.setListener(this::onItemClick);
            return viewHolder;
        }

        /**
         * Clears the old highlight before moving selectedIncome to the tapped label, which keeps
         * at most one label highlighted; a single notify then redraws both changes.
         */
        private void onItemClick(View view, int position) {
            if (selectedIncome != null) {
                selectedIncome.setHighLight(false);
            }

            selectedIncome = adapter.getItem(position);
            selectedIncome.setHighLight(true);
            adapter.notifyDataSetChanged();
        }
    }
}
