/*
 * Turns the Baidu search results, a list of PoiInfo, into two-line rows by reading each place's
 * public name and address fields. The adapter keeps the caller's list itself and has no setter to
 * replace it, so new results must go into that same list before notifyDataSetChanged. Rows are
 * recycled with a holder stored in the view tag.
 */
package com.draratra.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.draratra.driver.R;

import java.util.List;

/**
 * Lists the places found by the search: name and address.
 */
public class SearchAdapter extends BaseAdapter {
	Context context;
	List<PoiInfo> list;

	public SearchAdapter(Context context, List<PoiInfo> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_poi, null);
			holderView = new HolderView();
			holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holderView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holderView);
		}
		holderView = (HolderView) convertView.getTag();
		PoiInfo poiInfo = list.get(position);
		// Both texts are set on every call, so a recycled row never shows the previous place.
		holderView.tv_name.setText(poiInfo.name);
		holderView.tv_address.setText(poiInfo.address);
		return convertView;
	}

	class HolderView {
		TextView tv_name, tv_address;
	}
}
