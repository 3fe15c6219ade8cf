/*
 * Shows an EditLabel as an option cell with a left divider and a background that marks the
 * highlighted option.
 */
package com.ellelor.findme.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.uimodel.EditLabel;

public class IncomeViewHolder extends BaseViewHolder<EditLabel> {

    @BindView(R.id.deliver_left)
    ImageView mDeliverLeft;
    @BindView(R.id.btn_income)
    TextView mBtnIncome;

    public IncomeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, EditLabel editLabel) {
        // Both branches set the background, so a recycled cell drops the highlight of its earlier
        // item.
        if (editLabel.isHighLight()) {
            mBtnIncome.setBackgroundResource(R.drawable.item_select);
        } else {
            mBtnIncome.setBackground(null);
        }
        // The divider is hidden at positions 0, 3, 6 and so on; position 4 gives 4 % 3 = 1, so its
        // divider shows.
        mDeliverLeft.setVisibility(position % 3 != 0 ? View.VISIBLE : View.GONE);
        mBtnIncome.setText(editLabel.getDescription());
    }
}
