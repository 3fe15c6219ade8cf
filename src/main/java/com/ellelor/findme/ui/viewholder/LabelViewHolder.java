/*
 * Shows a RelatedInfo as a label button tagged with its id. Its text colors come from a selector
 * picked by label type.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.RelatedInfo;

public class LabelViewHolder extends BaseViewHolder<RelatedInfo> {

    @BindView(R.id.label_button)
    TextView mLabelButton;

    public LabelViewHolder(View itemView, int labelType) {
        super(itemView);
        // Types 0, 1 and 2 select the character, interest and appointment selectors, and other
        // values keep the layout's colors. mLabelButton is used right after super(itemView), so it
        // must be bound by then.
        if (labelType == 0) {
            mLabelButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(),
                    R.color.label_character_selector));
        } else if (labelType == 1) {
            mLabelButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(),
                    R.color.label_interest_selector));
        } else if (labelType == 2) {
            mLabelButton.setTextColor(ContextCompat.getColorStateList(itemView.getContext(),
                    R.color.label_appointment_selector));
        }
    }

    @Override
    public void bindItem(int position, RelatedInfo relatedInfo) {
        // Unlike EditLabelViewHolder, this holder never sets the selected state, so the button
        // keeps whatever state it already had.
        mLabelButton.setTag(relatedInfo.getId());
        mLabelButton.setText(relatedInfo.getDescription());
    }
}
