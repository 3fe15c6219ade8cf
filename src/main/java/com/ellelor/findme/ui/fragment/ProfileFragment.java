/*
 * Shows a user's profile: height, weight and hometown as text, an achievements list and three tag
 * lists. ButterKnife binds the view fields in onCreateView and releases them in onDestroyView, so
 * bindDetail may only run between those two calls. Each list is a MultiTypeAdapter whose small
 * factory supplies the item layout and view holder. Missing values show a shared "secrecy" or "no
 * setting" text in place of data.
 */
package com.ellelor.findme.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ellelor.findme.R;
import com.ellelor.findme.model.AchieveEntry;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.viewholder.AchieveViewHolder;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.LabelViewHolder;
import com.ellelor.findme.ui.widget.flowlayout.FlowLayoutManager;
import com.ellelor.findme.util.CollectionUtils;

import java.util.List;

public class ProfileFragment extends NavigableFragment {

    /**
     * Returned by ButterKnife.bind in onCreateView and kept so onDestroyView can release the same
     * bindings.
     */
    private Unbinder binding;

    @BindView(R.id.height_view)
    TextView mHeightView;

    @BindView(R.id.weight_view)
    TextView mWeightView;

    @BindView(R.id.address_view)
    TextView mAddressView;

    @BindView(R.id.achieve_view)
    RecyclerView mAchieveView;

    @BindView(R.id.character_view)
    RecyclerView mCharacterView;

    @BindView(R.id.character_hint_text)
    TextView mCharacterHintText;

    @BindView(R.id.interest_view)
    RecyclerView mInterestView;

    @BindView(R.id.interest_hint_text)
    TextView mInterestHintText;

    @BindView(R.id.appointment_view)
    RecyclerView mAppointmentView;

    @BindView(R.id.appointment_hint_text)
    TextView mAppointmentHintText;

    @BindView(R.id.achieve_title)
    TextView mAchieveTitle;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        binding = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the @BindView fields are null, so bindDetail must not be called again until a
        // new view is created.
        binding.unbind();
    }

    /**
     * Order does not matter between the three steps; each writes only to its own views.
     */
    public void bindDetail(UserDetail detail){
        showBasicInfo(detail);
        showAchievements(detail);
        showTags(detail);
    }

    private void showBasicInfo(UserDetail detail){
        // A height of 0 means unset: 0 shows the secrecy string, while 175 shows "175cm". Weight
        // follows the same rule with "kg".
        mHeightView.setText(detail.getHeight() == 0 ?
                getResources().getString(R.string.secrecy) : detail.getHeight() + "cm");

        mWeightView.setText(detail.getWeight() == 0 ?
                getResources().getString(R.string.secrecy): detail.getWeight() + "kg");

        // A null or empty hometown also shows the secrecy string.
        mAddressView.setText(TextUtils.isEmpty(detail.getHometown()) ?
                getResources().getString(R.string.secrecy) : detail.getHometown());

    }

    private void showAchievements(UserDetail detail){
        // With no achievements the title is hidden and any adapter set by an earlier call is
        // removed from mAchieveView.
        if(CollectionUtils.isEmpty(detail.getAchieveEntityList())) {
            mAchieveTitle.setVisibility(View.GONE);
            mAchieveView.setAdapter(null);
        } else {
            mAchieveTitle.setVisibility(View.VISIBLE);
            // A new layout manager is set on every call that has achievements.
            mAchieveView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mAchieveView.setAdapter(new MultiTypeAdapter<>(getActivity(), detail.getAchieveEntityList(),
                    new AchieveItemFactory()));
        }
    }

    private void showTags(UserDetail detail){
        // Each hint is reset before setupTagList decides whether it is visible.
        mCharacterHintText.setText(R.string.no_setting);
        mInterestHintText.setText(R.string.no_setting);
        mAppointmentHintText.setText(R.string.no_setting);

        // The last argument, 0, 1 or 2, reaches every LabelViewHolder of that list through
        // LabelItemFactory.
        setupTagList(mCharacterView, detail.getCharacterList(), mCharacterHintText,0);
        setupTagList(mInterestView, detail.getInterestList(), mInterestHintText,1);
        setupTagList(mAppointmentView, detail.getDateList(), mAppointmentHintText,2);
    }

    // Shows the tag list, or the hint text when there are no tags
    private void setupTagList(RecyclerView recyclerView, List<RelatedInfo> infos, View hintText, int type){
        recyclerView.setVisibility(CollectionUtils.isEmpty(infos) ? View.GONE : View.VISIBLE);
        hintText.setVisibility(CollectionUtils.isEmpty(infos) ? View.VISIBLE : View.GONE);
        // The adapter is replaced even when infos is empty, so tags from an earlier bindDetail
        // call do not remain in a hidden list.
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.setAdapter(new MultiTypeAdapter<>(getActivity(), infos, new LabelItemFactory(type)));
    }

    /**
     * Every position gets the same view type, so all rows share one layout and createViewHolder
     * ignores its type argument.
     */
    private class AchieveItemFactory implements ViewHolderFactory<AchieveEntry> {

        @Override
        public int getViewType(int position) {
            // The layout resource ID doubles as the view type.
            return R.layout.achieve_item;
        }

        @Override
        public BaseViewHolder<AchieveEntry> createViewHolder(int type, View view) {
            return new AchieveViewHolder(view);
        }
    }

    private class LabelItemFactory implements ViewHolderFactory<RelatedInfo> {
        /**
         * Set once at construction and forwarded to each holder that this factory creates.
         */
        private int labelType;

        private LabelItemFactory(int type) {
            this.labelType = type;
        }

        @Override
        public int getViewType(int position) {
            return R.layout.user_label_btn;
        }

        @Override
        public BaseViewHolder<RelatedInfo> createViewHolder(int type, View view) {
            return new LabelViewHolder(view, labelType);
        }
    }

}
