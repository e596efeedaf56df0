/*
 * Feeds Order records into rows inflated from item_order_receiving, one row per order. Each row
 * maps the order's type and status codes to fixed labels, shows the places, payment text and fare,
 * and hides the tip line for a zero tip. It also marks reserved and chosen orders and makes the
 * phone area a dial button. Every visibility and colour is set in both branches because rows are
 * recycled and would otherwise keep settings from an earlier order.
 */
package com.draratra.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.entity.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	Context context;
	List<Order> list;

	public OrderAdapter(Context context, List<Order> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Views are looked up only for a newly inflated row, then cached in its tag through
		// HolderView.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order_receiving, null);
			holderView = new HolderView();
			holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
			holderView.ll_phone = (LinearLayout) convertView.findViewById(R.id.ll_phone);
			holderView.tv_startPlace = (TextView) convertView.findViewById(R.id.tv_startPlace);
			holderView.tv_endPlace = (TextView) convertView.findViewById(R.id.tv_endPlace);
			holderView.tv_payStatus = (TextView) convertView.findViewById(R.id.tv_payStatus);
			holderView.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holderView.tv_thank_tip = (TextView) convertView.findViewById(R.id.tv_thank_tip);
			holderView.tv_finish = (TextView) convertView.findViewById(R.id.tv_finish);
			holderView.tv_yy_order = (TextView) convertView.findViewById(R.id.tv_yy_order);
			holderView.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
			convertView.setTag(holderView);
		}
		holderView = (HolderView) convertView.getTag();
		Order order = list.get(position);
		holderView.tv_time.setText(order.getTime());
		// Type codes 1, 2, 5, 6 and 7 each have a label; any other code, 3 and 4 included, shows
		// the error label.
		if (order.getO_type().equals("1")) {
			holderView.tv_order_type.setText("出租车");
		} else if (order.getO_type().equals("2")) {
			holderView.tv_order_type.setText("约租车");
		} else if (order.getO_type().equals("5")) {
			holderView.tv_order_type.setText("区间拼车");
		} else if (order.getO_type().equals("6")) {
			holderView.tv_order_type.setText("快递");
		} else if (order.getO_type().equals("7")) {
			holderView.tv_order_type.setText("代驾");
		} else {
			holderView.tv_order_type.setText("错误类型");
		}
		// Captured as a final local so that the listener made for this bind dials this order's
		// number.
		final String phone = order.getPhone();
		holderView.ll_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				context.startActivity(intent);
			}
		});
		holderView.tv_startPlace.setText(order.getStartPlace());
		holderView.tv_endPlace.setText(order.getEndPlace());
		holderView.tv_payStatus.setText("付款方式：" + order.getPayStatus());
		holderView.tv_money.setText("车费总额：" + order.getMoney() + "元");
		// The tip is compared as text, so only the exact string 0.00 hides the line; a value such
		// as 0 or 0.0 would still show as a tip of that amount.
		if (order.getThank_tip().equals("0.00")) {
			holderView.tv_thank_tip.setVisibility(View.GONE);
		} else {
			holderView.tv_thank_tip.setVisibility(View.VISIBLE);
			holderView.tv_thank_tip.setText("小费：" + order.getThank_tip() + "元");
		}
		// Status codes 6, 0 and -1 are final states shown in white, and every other code reads as
		// unfinished in orange.
		if (order.getStatus().equals("6")) {
			holderView.tv_finish.setText("已完成");
			holderView.tv_finish.setTextColor(context.getResources().getColor(R.color.white));
		} else if (order.getStatus().equals("0")) {
			holderView.tv_finish.setText("已取消");
			holderView.tv_finish.setTextColor(context.getResources().getColor(R.color.white));
		} else if (order.getStatus().equals("-1")) {
			holderView.tv_finish.setText("您已取消");
			holderView.tv_finish.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holderView.tv_finish.setText("未完成");
			holderView.tv_finish.setTextColor(context.getResources().getColor(R.color.orange1));
		}
		// The reservation tag shows only when the subscribe time is non-empty.
		if (order.getSubscribeTime().equals("")) {
			holderView.tv_yy_order.setVisibility(View.GONE);
		} else {
			holderView.tv_yy_order.setVisibility(View.VISIBLE);
		}
		// The choose mark follows the isChoose flag, which lives on the Order itself and not in
		// the adapter.
		if (order.isChoose()) {
			holderView.iv_choose.setVisibility(View.VISIBLE);
		} else {
			holderView.iv_choose.setVisibility(View.GONE);
		}
		return convertView;
	}

	class HolderView {
		TextView tv_time, tv_order_type, tv_startPlace, tv_endPlace, tv_payStatus, tv_money, tv_thank_tip, tv_finish,
				tv_yy_order;
		ImageView iv_choose;
		LinearLayout ll_phone;
	}
}
