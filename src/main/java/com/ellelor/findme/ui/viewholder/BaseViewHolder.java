/*
 * Base for list item holders: binds the annotated view fields when created, makes the whole item
 * view clickable, and reports clicks with the current adapter position to an optional listener.
 * Subclasses fill their views in bindItem, which callers reach through setItem.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    OnItemClickListener listener;

    public BaseViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
    }

    public abstract void bindItem(int position, T item);

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItem(int position, T item) {
        bindItem(position, item);
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when no listener is set or when the item no longer has an adapter
        // position, for example while it is being removed.
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onItemClicked(v, getAdapterPosition());
        }
    }
}
