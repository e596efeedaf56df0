/*
 * Turns a list of Order into reservation rows, reading only the reserved time, start place and end
 * place of each. The list is kept as given, so changes to it appear only after
 * notifyDataSetChanged. Rows are recycled through a holder in the view tag.
 */
package com.draratra.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.entity.Order;

import java.util.List;

/**
 * Lists the reservation reminders: reserved time, start and end place.
 */
public class YYOrederAdapter extends BaseAdapter {
	Context context;
	List<Order> list;

	public YYOrederAdapter(Context context, List<Order> list) {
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

	/**
	 * A layout is inflated only when no recycled row is offered, so all three texts must be set on
	 * every call to overwrite the old row's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_yy_order, null);
			holderView = new HolderView();
			holderView.tv_yytime = (TextView) convertView.findViewById(R.id.tv_yytime);
			holderView.tv_startPlace = (TextView) convertView.findViewById(R.id.tv_startPlace);
			holderView.tv_endPlace = (TextView) convertView.findViewById(R.id.tv_endPlace);
			convertView.setTag(holderView);
		}
		holderView = (HolderView) convertView.getTag();
		Order order = list.get(position);
		// The reserved time is shown exactly as the stored string, with no reformatting here.
		holderView.tv_yytime.setText(order.getSubscribeTime());
		holderView.tv_startPlace.setText(order.getStartPlace());
		holderView.tv_endPlace.setText(order.getEndPlace());
		return convertView;
	}

	class HolderView {
		TextView tv_yytime, tv_startPlace, tv_endPlace;
	}
}
