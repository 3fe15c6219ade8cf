/*
 * Feeds a list widget with exchange rows, reading the list given to setExchanges on every
 * getCount, getItem and getView call. Each row shows the entry's coin value and its shell value
 * followed by a localized suffix string. setExchanges only swaps the reference, so the caller has
 * to call notifyDataSetChanged to redraw.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.ExchangeInfo;

import java.util.List;

public class ExchangeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ExchangeInfo> exchanges;

	public ExchangeAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public List<ExchangeInfo> getExchanges() {
		return exchanges;
	}

	public void setExchanges(List<ExchangeInfo> exchanges) {
		this.exchanges = exchanges;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as zero rows, so the widget shows nothing instead of
		// failing.
		return exchanges == null ? 0 : exchanges.size();
	}

	@Override
	public Object getItem(int position) {
		return exchanges == null ? null : exchanges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is offered. Otherwise it inflates a new one against the
		// parent without attaching it, so the parent's layout params apply.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.user_exchange_item, parent, false);
		TextView dongbiTxt = ((TextView) convertView.findViewById(R.id.exchange_item_dongbi_txt));
		TextView dongguoTxt = ((TextView) convertView.findViewById(R.id.exchange_item_dong_guo_txt));
		// String.valueOf turns the coin value into text before it is shown.
		dongbiTxt.setText(String.valueOf(exchanges.get(position).getCoin()));
		dongguoTxt.setText(exchanges.get(position).getShell() + context.getString(R.string.u_mi));
		return convertView;
	}
}
