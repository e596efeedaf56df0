/*
 * Feeds MoneyInfo records into income rows inflated from item_income, each showing date, time,
 * amount, phone and status. The status text also picks the status colour. All binding runs inside
 * one try block, so an exception is printed and the row is returned filled only up to the step
 * that failed.
 */
package com.draratra.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.entity.MoneyInfo;

import java.util.List;

public class MoneyInfoAdapter extends BaseAdapter {
	private Context context;
	private List<MoneyInfo> list;

	public MoneyInfoAdapter(Context context, List<MoneyInfo> list) {
		this.context = context;
		this.list = list;
	}

	// 返回List的Item条目的个数
	public int getCount() {
		return list.size();
	}

	// 返回那个Item
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Position serves as the id, so the id is not tied to the record itself.
	 */
	public long getItemId(int position) {
		return position;
	}

	// 返回Item的视图
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_income, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			viewHolder.tv_hour = (TextView) convertView.findViewById(R.id.tv_hour);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewHolder);
		}
		try {
			// Both new and recycled rows take their holder from the tag here.
			viewHolder = (ViewHolder) convertView.getTag();
			MoneyInfo moneyInfo = list.get(position);
			String str = moneyInfo.getTime();
			// The time is expected as "date time" with a space between them. The first part goes
			// to tv_year and the second, if any, to tv_hour.
			String[] temp = str.split(" ");
			viewHolder.tv_year.setText(temp[0]);
			viewHolder.tv_hour.setText(temp.length > 1 ? temp[1] : "");
			viewHolder.tv_money.setText(moneyInfo.getMoney());
			viewHolder.tv_user.setText(moneyInfo.getPhone());
			viewHolder.tv_status.setText(moneyInfo.getStatus());
			// The status must equal this text exactly to get green, and any other text gets dark
			// blue. Both branches set a colour because a recycled row would otherwise keep the one
			// from its last bind.
			if (moneyInfo.getStatus().equals("待审核")) {
				viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.green));
			} else {
				viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.darkblue));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_year, tv_hour, tv_money, tv_user, tv_status;
	}
}
