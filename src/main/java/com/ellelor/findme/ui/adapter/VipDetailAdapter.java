/*
 * Lists VIP privilege entries, each showing an icon loaded from a url with Glide, a title and a
 * description. The list from setVips is read on every call, and setVips does not redraw, so the
 * caller has to refresh.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.model.VipPrivilegeInfo;

import java.util.List;

public class VipDetailAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<VipPrivilegeInfo.VipList> vips;

	public VipDetailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Glide is tied to the image view's context and loads the url into that view.
	 */
	private void loadIcon(ImageView vipTypeImg, String url) {
		Glide.with(vipTypeImg.getContext()).load(url).into(vipTypeImg);
	}

	public void setVips(List<VipPrivilegeInfo.VipList> vips) {
		this.vips = vips;
	}

	@Override
	public int getCount() {
		return vips == null ? 0 : vips.size();
	}

	@Override
	public Object getItem(int position) {
		return vips == null ? null : vips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Hold the views of the row bound last. They are overwritten on each getView and only used
	 * inside it.
	 */
	private ImageView vipTypeImg;
	private TextView vipTitleTxt;
	private TextView vipDateTxt;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = inflater.inflate(R.layout.vip_detail_item, parent, false);

		vipTypeImg = (ImageView) convertView.findViewById(R.id.vip_type_img);
		vipTitleTxt = (TextView) convertView.findViewById(R.id.vip_title_txt);
		vipDateTxt = (TextView) convertView.findViewById(R.id.vip_date_txt);

		loadIcon(vipTypeImg, vips.get(position).getIcon());
		vipTitleTxt.setText(vips.get(position).getTitle());
		// The description text goes into the view with the id vip_date_txt.
		vipDateTxt.setText(vips.get(position).getDescription());
		return convertView;
	}
}
