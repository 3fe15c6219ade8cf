package com.ellelor.findme.ui.viewholder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.uimodel.EditLabel;

public class EditLabelViewHolder extends BaseViewHolder<EditLabel> {

    @BindView(R.id.label_button)
    TextView mLabelButton;

    /**
     * labelType 0, 1 or 2 selects a colour selector. Any other value keeps the layout's text
     * colour.
     */
    public EditLabelViewHolder(View itemView, int labelType) {
        super(itemView);
        mLabelButton = itemView.findViewById(R.id.label_button);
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

    private void onItemClick(int position, View itemView) {
        // listener must be set before a click arrives.
        listener.onItemClicked(itemView, position);
    }

    @Override
    public void bindItem(int position, EditLabel editLabel) {
        mLabelButton.setTag(editLabel.getId());
        mLabelButton.setText(editLabel.getDescription());
        // The button is in selected state when the label is not highlighted.
        mLabelButton.setSelected(!editLabel.isHighLight());
        // The listener is reset on every bind; the position passed on click is read from the
        // adapter at click time.
        itemView.setOnClickListener((v) -> {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                this.onItemClick(adapterPosition, v);
            }
        });
    }
}
