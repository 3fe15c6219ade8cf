/*
 * Shows menu entries in a RecyclerView grid. Each cell shows an icon and a title; the entry titled
 * not_disturb shows a switch in place of its icon, and a red dot appears when isShowDot is set. A
 * cell click reports the entry's title string resource id to the listener. Each holder copies the
 * listener when it is created, so setOnItemClickListener has to run before holders are created for
 * the listener to reach them.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.MineMenuItem;
import com.ellelor.findme.ui.widget.SwitchView;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {

	private List<MineMenuItem> items;

	private OnMenuItemClickListener listener;

	private Context context;

	public MenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		bindHolder((MenuViewHolder) holder, position);
	}

	public void setOnItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public void bindHolder(@NonNull MenuViewHolder holder, int position) {
		holder.bind(position);
	}

	public void setItems(List<MineMenuItem> items) {
		this.items = items;
	}

	@NonNull
	public MenuViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflated with a null root, so the parent's layout params are not applied to the cell's
		// root view.
		View itemView = View.inflate(parent.getContext(), R.layout.mine_grid_item, null);
		return new MenuViewHolder(itemView, listener);
	}

	public List<MineMenuItem> getItems() {
		return items;
	}

	class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView iconView;
		TextView titleView;
		SwitchView switchButton;
		ImageView redDot;
		private OnMenuItemClickListener listener;

		MenuViewHolder(View itemView, OnMenuItemClickListener listener) {
			super(itemView);

			this.listener = listener;

			itemView.setOnClickListener(this);

			iconView = (ImageView) itemView.findViewById(R.id.menu_icon);
			titleView = (TextView) itemView.findViewById(R.id.menu_title);
			switchButton = (SwitchView) itemView.findViewById(R.id.switch_btn);
			redDot = (ImageView) itemView.findViewById(R.id.red_dot);
		}

		public void bind(int position) {
			itemView.setTag(position);

			// Skips binding when the list is missing or shorter than the position, leaving the
			// recycled cell as it was.
			if (items != null && items.size() > position) {
				iconView.setImageResource(items.get(position).getImgId());

				titleView.setText(context.getString(items.get(position).getTitleId()));

				// Sets both visibilities in each branch because holders are recycled. A cell that
				// last showed the switch must get its icon back.
				if (items.get(position).getTitleId() == R.string.not_disturb) {
					iconView.setVisibility(View.GONE);
					switchButton.setVisibility(View.VISIBLE);
				} else {
					switchButton.setVisibility(View.GONE);
					iconView.setVisibility(View.VISIBLE);
				}

                // The dot is also set on both paths, for the same recycling reason.
                if (items.get(position).isShowDot()) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
			}
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition gives the cell's current position, or NO_POSITION when the item
			// has been removed or a layout is pending. Those clicks are ignored.
			int position = getAdapterPosition();

			if (position != RecyclerView.NO_POSITION && listener != null && items != null && items.size() > position) {
				// The title string resource id serves as the item identifier. Callers compare it
				// against R.string values, such as not_disturb.
				listener.onItemClick(v, items.get(position).getTitleId());
			}
		}
	}

	/**
	 * Receives the clicked cell view and the entry's title resource id.
	 */
	public interface OnMenuItemClickListener {
		void onItemClick(View itemView, int itemId);
	}
}
