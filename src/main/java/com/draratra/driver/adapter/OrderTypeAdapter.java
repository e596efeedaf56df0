/*
 * Turns a list of OrderType into rows, each with the type name and a check box that mirrors its
 * choice flag. The list is used as given, not copied, so a changed flag appears only after the
 * owner calls notifyDataSetChanged. Rows are recycled through a holder kept in the view tag.
 */
package com.draratra.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.entity.OrderType;

import java.util.List;

/**
 * Lists the order types with their names; a ticked box marks each chosen type.
 */
public class OrderTypeAdapter extends BaseAdapter {
	Context context;
	List<OrderType> list;

	public OrderTypeAdapter(Context context, List<OrderType> list) {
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
			convertView = View.inflate(context, R.layout.item_order_type, null);
			holderView = new HolderView();
			holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holderView.cb_choose = (CheckBox) convertView.findViewById(R.id.cb_choose);
			convertView.setTag(holderView);
		}
		holderView = (HolderView) convertView.getTag();
		// Every call sets both the name and the box, so a recycled row never keeps the tick of the
		// item it showed before.
		OrderType orderType = list.get(position);
		holderView.tv_name.setText(orderType.getName());
		// The box only shows the state; OrderTypeActivity flips it on the row click.
		holderView.cb_choose.setChecked(orderType.isChoice());
		return convertView;
	}

	class HolderView {
		TextView tv_name;
		CheckBox cb_choose;
	}
}
