/*
 * Shows theme titles with a selected-row highlight. Although it extends ArrayAdapter<String>, the
 * rows come from the list given to setThemes, not from the strings passed to the constructor.
 * Neither setter redraws, so the caller must call notifyDataSetChanged.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends ArrayAdapter<String> {

	/**
	 * -1 highlights no row, since no position equals it.
	 */
	private int selectedPosition = -1;
	private List<ThemeInfo> themes;
	private LayoutInflater inflater;

	public ThemeAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.theme_list_item, items);
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setThemes(List<ThemeInfo> themes) {
		this.themes = themes;
	}

	@Override
	public int getCount() {
		// Overridden so the row count follows the themes list rather than the constructor's
		// strings.
		return themes == null ? 0 : themes.size();
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		if(convertView == null)
			convertView = inflater.inflate(R.layout.theme_list_item, parent, false);

		((TextView)convertView.findViewById(R.id.theme_tv)).setText(themes.get(position).getTitle());
		// Both backgrounds are set explicitly because convertView may have been highlighted for
		// another position.
		convertView.findViewById(R.id.bg_view).setBackgroundResource(selectedPosition == position ? R.drawable.shape_theme_selected : R.drawable.shape_theme_bg);
		return convertView;
	}
}
