/*
 * A generic adapter whose rows come from a list of T. A ViewHolderFactory picks each position's
 * view type, which is a layout resource id, and builds the BaseViewHolder for the inflated layout.
 * Binding hands each holder its position and item through setItem.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellelor.findme.ui.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 多布局adapter基类
 */

public class MultiTypeAdapter<T> extends RecyclerView.Adapter {

    private   List<T>   mItems;
    private   Context   mContext;

    private ViewHolderFactory<T> mFactory;

    public MultiTypeAdapter(Context context, List<T> items, ViewHolderFactory<T> viewHolderFactory) {
        mContext = context;
        mFactory = viewHolderFactory;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The returned type is used directly as the layout to inflate.
        return mFactory.getViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder<T>) holder, position);
    }

    public void bindItem(@NonNull BaseViewHolder<T> holder, int position) {
        holder.setItem(position, mItems.get(position));
    }

    public void setItems(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * 设置数据, 不刷新列表
     */
    public void setItemsWithoutNotify(List<T> items) {
        // The RecyclerView is not told; the caller must notify before the list is next read or
        // redrawn.
        mItems = items;
    }

    @NonNull
    public BaseViewHolder<T> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Type 0 is not a layout id and is rejected before inflation.
            throw new NullPointerException("base item viewType must not 0");
        }
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return mFactory.createViewHolder(viewType, view);
    }

    public T getItem(int position) {
        // A null list gives null; a position past the end still throws.
        return mItems == null ? null : mItems.get(position);
    }
}
