/*
 * Shows one EditLabel as a selectable text button. Its text colors come from a selector chosen by
 * the label type passed at construction.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.uimodel.EditLabel;

public class EditLabelViewHolder extends BaseViewHolder<EditLabel> {

    @BindView(R.id.label_button)
    TextView mLabelButton;

    public EditLabelViewHolder(View itemView, int labelType) {
        super(itemView);
        // Looked up directly here, so the field is set before the color is applied below.
        mLabelButton = itemView.findViewById(R.id.label_button);
        // Types 0, 1 and 2 pick the character, interest and appointment selectors; any other value
        // keeps the color from the layout.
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
    public void bindItem(int position, EditLabel editLabel) {
        // The label id is stored on the button as its tag.
        mLabelButton.setTag(editLabel.getId());
        mLabelButton.setText(editLabel.getDescription());
        // Selection is the inverse of the highlight flag. A highlighted label draws in the
        // selector's unselected state, and a plain one in the selected state.
        mLabelButton.setSelected(!editLabel.isHighLight());
        // Clicks go through BaseViewHolder.onClick, which reads the position from the adapter at
        // click time.
    }
}
