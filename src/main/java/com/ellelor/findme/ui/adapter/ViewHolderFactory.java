package com.ellelor.findme.ui.adapter;

import android.view.View;

import com.ellelor.findme.ui.viewholder.BaseViewHolder;

/**
 * The value from getViewType is inflated directly as a layout id, so it must be a real layout and
 * never zero.
 */
public interface ViewHolderFactory<T> {
    /**
     * 决定返回item的viewtype id和R.layout.id一致
     *
     * @param position position in list
     * @return viewType
     */
    int getViewType(int position);

    /**
     * 创建ViewHolder
     *
     * @param viewType viewType
     * @param view     实际item的 view
     * @return BaseViewHolder
     */
    BaseViewHolder<T> createViewHolder(int viewType, View view);
}
