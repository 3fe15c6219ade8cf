/*
 * Base holder for contact rows that declares the bottom divider view bound by id. bindItem is
 * empty here, so a subclass that calls super gets no binding work from it.
 */
package com.ellelor.findme.session.viewholder;

import android.view.View;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.session.model.BaseContactItem;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;

public class ContactViewHolder<T extends BaseContactItem> extends BaseViewHolder<T> {

    @BindView(R.id.bottom_line)
    View mBottomDivider;

    public ContactViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, T item) {

    }
}
