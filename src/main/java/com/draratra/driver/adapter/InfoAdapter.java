/*
 * Feeds a list of Info records into rows inflated from item_order_send, one row per record. Each
 * row shows a label and icon picked from the record's type, the stored time reformatted for
 * display, the content, and a delete icon. The list is kept as the same reference passed in, and
 * deletion belongs to the MainFragment: the delete icon hands the row position back to
 * fragment.delectDB, so that position must still index the list the fragment edits.
 */
package com.draratra.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.entity.Info;
import com.draratra.driver.fragment.MainFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InfoAdapter extends BaseAdapter {
	Context context;
	List<Info> list;
	MainFragment fragment;

	public InfoAdapter(Context context, MainFragment fragment, List<Info> list) {
		this.context = context;
		this.fragment = fragment;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever an earlier row is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// The holder is built once per inflated row and kept in the view tag, so recycled rows
		// skip the view lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order_send, null);
			holderView = new HolderView();
			holderView.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holderView.iv_delect = (ImageView) convertView.findViewById(R.id.iv_delect);
			holderView.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(holderView);
		}
		holderView = (HolderView) convertView.getTag();
		Info info = list.get(position);
		// Only types 100 and 101 get their own label and icon; any other value falls back to the
		// generic label with the first icon.
		if (info.getType() == 100) {
			holderView.tv_type.setText("通知消息");
			holderView.iv_type.setImageResource(R.drawable.iconfont_inform_one);
		} else if (info.getType() == 101) {
			holderView.tv_type.setText("收款消息");
			holderView.iv_type.setImageResource(R.drawable.iconfont_inform_two);
		} else {
			holderView.tv_type.setText("消息");
			holderView.iv_type.setImageResource(R.drawable.iconfont_inform_one);
		}
		String time = info.getTime();
		// The stored time has to match yyyy-MM-dd HH:mm:ss to be parsed; other text is shown as stored.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = df.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Month and day without padding, plus 24-hour time. The two-digit year prefix is added
		// only when the parsed year differs from the current year, and with no parsed date this
		// pattern is never used.
		String moent = "M月d日 HH:mm";
		Date currenttime = new Date(System.currentTimeMillis());
		if (date != null && currenttime.getYear() != date.getYear()) {
			moent = "yy年" + moent;
		}
		SimpleDateFormat df1 = new SimpleDateFormat(moent);
		String time1 = date != null ? df1.format(date) : time;
		holderView.tv_time.setText(time1);
		holderView.tv_content.setText(info.getContent());
		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		holderView.iv_delect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.delectDB(position);
			}
		});
		return convertView;
	}

	class HolderView {
		TextView tv_time, tv_content, tv_type;
		ImageView iv_delect, iv_type;
	}
}
