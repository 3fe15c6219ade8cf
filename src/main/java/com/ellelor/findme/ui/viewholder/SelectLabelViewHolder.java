/*
 * Shows one selectable label: its description as the text and its highlight flag as the button's
 * selected state, which the button's drawable can style.
 */
package com.ellelor.findme.ui.viewholder;

import android.widget.TextView;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.uimodel.EditLabel;

public class SelectLabelViewHolder extends BaseViewHolder<EditLabel>  {
    protected SelectLabelViewHolder() {
        super(null);
    }

    @BindView(R.id.label_button)
    TextView mBtnIncome;

    @Override
    public void bindItem(int position, EditLabel item) {
        mBtnIncome.setSelected(item.isHighLight());
        mBtnIncome.setText(item.getDescription());
    }
}
