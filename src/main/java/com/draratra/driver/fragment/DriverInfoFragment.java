/*
 * Shows a driver's profile header (name, phone, balance, daily and monthly figures, ranking, star
 * level) above a paged, pull-to-refresh order list. onCreateView first fills the header from the
 * "info" preferences, then asks RequestBusiness for fresh profile data and order page 1, passing
 * this fragment. The public setView, setList, addList, setLoadingEnd and setLoadingMore methods
 * are the entry points for filling the screen. A long click can mark up to five orders into
 * planList, which the start and end buttons send to PlanActivity. A broadcast with action
 * "com.draratra.driver.orderlistrefresh" repeats the profile and page-1 requests.
 */
package com.draratra.driver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.DrivingActivity;
import com.draratra.driver.activity.ExpressBusInfoActivity;
import com.draratra.driver.activity.HeadImageActivity;
import com.draratra.driver.activity.InformationActivity;
import com.draratra.driver.activity.MoneyInfoActivity;
import com.draratra.driver.activity.PlanActivity;
import com.draratra.driver.activity.TaxiInfoActivity;
import com.draratra.driver.adapter.OrderAdapter;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

/**
 * The click handlers treat list positions 0 and 1 as non-order rows and position list.size() + 2
 * as a trailing row, so adapter position p maps to list index p - 2 (position 2 is list.get(0)).
 */
public class DriverInfoFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, IXListViewListener {

	private LinearLayout ll_income;
	private XListView listView;
	private ArrayList<Order> list;
	private OrderAdapter adapter;
	/**
	 * The last page number requested. onLoadMore moves it forward, and setList and the refresh
	 * broadcast set it back to 1.
	 */
	public int currentPage;
	private RatingBar ratingBar;
	private RequestBusiness business;
	private TextView tv_name, tv_phone, tv_money, tv_new_counts, tv_old_counts,
			tv_new_amount, tv_old_amount, tv_new_rate, tv_old_rate,
			tv_new_route, tv_old_route, tv_new_deal, tv_old_deal, tv_ranking;
	public ImageView im_head;
	private LinearLayout ll_header;
	private LinearLayout ll_down;
	private LinearLayout ll_down_more;
	private LinearLayout ll_down_more1;
	private LinearLayout ll_line;
	private LinearLayout ll_line1;
	private ImageView iv_down;
	private RelativeLayout rl_choose_start;
	private RelativeLayout rl_choose_end;
	private OrderListRefreshReceiver orderListRefreshReceiver;
	/**
	 * The "user" preferences, read in onItemLongClick for "allow_order". The local sp in
	 * onCreateView hides this field.
	 */
	private SharedPreferences sp;
	/**
	 * 规划线路时选中的订单
	 */
	private List<Order> planList;
	/**
	 * 已经选了几个订单准备规划线路
	 */
	private int chooseIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sp=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.fragment_driver_info, null);
		listView = (XListView) view.findViewById(R.id.listView);
		list = new ArrayList<Order>();
		planList = new ArrayList<Order>();
		adapter = new OrderAdapter(getActivity(), list);
		View header = View.inflate(getActivity(),
				R.layout.item_driver_info_fragment_header, null);
		tv_name = (TextView) header.findViewById(R.id.tv_name);
		im_head = (ImageView) header.findViewById(R.id.im_head);
		im_head.setOnClickListener(this);

		ll_income = (LinearLayout) header.findViewById(R.id.ll_income);
		ll_income.setOnClickListener(this);
		tv_phone = (TextView) header.findViewById(R.id.tv_phone);
		tv_money = (TextView) header.findViewById(R.id.tv_money);
		ll_header = (LinearLayout) header.findViewById(R.id.ll_header);
		ll_header.setOnClickListener(this);
		ll_down = (LinearLayout) header.findViewById(R.id.ll_down);
		rl_choose_start = (RelativeLayout) view
				.findViewById(R.id.rl_choose_start);
		rl_choose_start.setOnClickListener(this);
		rl_choose_end = (RelativeLayout) view.findViewById(R.id.rl_choose_end);
		rl_choose_end.setOnClickListener(this);

		ll_down_more = (LinearLayout) header.findViewById(R.id.ll_down_more);
		ll_down_more1 = (LinearLayout) header.findViewById(R.id.ll_down_more1);
		ll_line = (LinearLayout) header.findViewById(R.id.ll_line);
		ll_line1 = (LinearLayout) header.findViewById(R.id.ll_line1);
		iv_down = (ImageView) header.findViewById(R.id.iv_down);
		iv_down.setOnClickListener(this);

		tv_new_counts = (TextView) header.findViewById(R.id.tv_new_counts);
		tv_old_counts = (TextView) header.findViewById(R.id.tv_old_counts);

		tv_new_amount = (TextView) header.findViewById(R.id.tv_new_amount);
		tv_old_amount = (TextView) header.findViewById(R.id.tv_old_amount);

		tv_new_rate = (TextView) header.findViewById(R.id.tv_new_rate);
		tv_old_rate = (TextView) header.findViewById(R.id.tv_old_rate);

		tv_new_route = (TextView) header.findViewById(R.id.tv_new_route);
		tv_old_route = (TextView) header.findViewById(R.id.tv_old_route);

		tv_new_deal = (TextView) header.findViewById(R.id.tv_new_deal);
		tv_old_deal = (TextView) header.findViewById(R.id.tv_old_deal);

		tv_ranking = (TextView) header.findViewById(R.id.tv_ranking);

		ratingBar = (RatingBar) header.findViewById(R.id.ratingBar);

		// Cached values let the header show something before the network answers. A missing key
		// comes back as "", which setView accepts.
		SharedPreferences sp = getActivity().getSharedPreferences("info",
				Context.MODE_PRIVATE);
		setView(sp.getString("name", ""), sp.getString("phone", ""),
				sp.getString("money", ""), sp.getString("new_counts", ""),
				sp.getString("old_counts", ""), sp.getString("new_amount", ""),
				sp.getString("old_amount", ""), sp.getString("rate", ""),
				sp.getString("ranking", ""), sp.getString("level", ""),
				sp.getString("ratem", ""), sp.getString("lasttrip", ""),
				sp.getString("nowtrip", ""), sp.getString("lastrate", ""),
				sp.getString("nowrate", ""));
		// The header is added before setAdapter, which older Android versions require.
		// isSelectable false keeps it from acting as an order row.
		listView.addHeaderView(header, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		SharedPreferences sp1 = getActivity().getSharedPreferences("list",
				Context.MODE_PRIVATE);
		// Shows the refresh time that onRefresh last saved. On first run the key is missing, so
		// the time is "".
		listView.setRefreshTime(sp1.getString("time", ""));
		// Page 1 is requested directly, so the next onLoadMore asks for page 2.
		currentPage = 1;
		business = new RequestBusiness(getActivity());
		business.requestInfo(this);
		business.requestOrderList(this, 1);
		IntentFilter filter = new IntentFilter(
				"com.draratra.driver.orderlistrefresh");
		orderListRefreshReceiver = new OrderListRefreshReceiver();
		// Registered on the activity, so onDestroyView must unregister the same receiver instance.
		getActivity().registerReceiver(orderListRefreshReceiver, filter);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Uses the receiver instance registered in onCreateView; a new instance here could not be
		// unregistered.
		getActivity().unregisterReceiver(orderListRefreshReceiver);
	}

	/**
	 * Appends the unit or "yesterday"/"last month" labels to each value, so an empty money value
	 * still shows "元". level must be an integer string or "". For example, "3" sets the rating bar
	 * progress to 3, and "" sets it to 0.
	 */
	public void setView(String name, String phone, String money,
			String new_counts, String old_counts, String new_amount,
			String old_amount, String rate, String ranking, String level,
			String ratem, String lasttrip, String nowtrip, String lastrate,
			String nowrate) {
		tv_name.setText(name);
		tv_phone.setText(phone);
		tv_money.setText(money + "元");
		tv_new_counts.setText(new_counts + "单");
		tv_old_counts.setText("(昨日：" + old_counts + "单)");

		tv_new_amount.setText(new_amount + "元");
		tv_old_amount.setText("(昨日：" + old_amount + "元)");

		tv_new_rate.setText(rate);
		tv_old_rate.setText("(上月：" + ratem + ")");

		tv_new_route.setText(nowtrip + "次");
		tv_old_route.setText("(上月：" + lasttrip + "次)");

		tv_new_deal.setText(nowrate);
		tv_old_deal.setText("(上月：" + lastrate + ")");

		tv_ranking.setText(ranking + "名");
		if (!level.equals("")) {
			ratingBar.setProgress(Integer.parseInt(level));
		} else {
			ratingBar.setProgress(0);
		}

	}

	/**
	 * Shows the extra statistic rows and their dividers, and switches the arrow to the up icon.
	 * onClick reads ll_down_more visibility to choose between down and up.
	 */
	public void down() {
		ll_down_more.setVisibility(View.VISIBLE);
		ll_down_more1.setVisibility(View.VISIBLE);
		iv_down.setBackgroundResource(R.drawable.iconfont_up);
		ll_line.setVisibility(View.VISIBLE);
		ll_line1.setVisibility(View.VISIBLE);
	}

	public void up() {
		ll_down_more.setVisibility(View.GONE);
		ll_down_more1.setVisibility(View.GONE);
		iv_down.setBackgroundResource(R.drawable.iconfont_down);
		ll_line.setVisibility(View.GONE);
		ll_line1.setVisibility(View.GONE);
	}

	/**
	 * Replacing the list also drops any route-planning selection and hides both plan buttons,
	 * because planList could still point at orders no longer shown.
	 */
	public void setList(Order[] orders) {
		chooseIndex = 0;
		planList.clear();
		rl_choose_start.setVisibility(View.GONE);
		rl_choose_end.setVisibility(View.GONE);

		list.clear();
		currentPage = 1;
		for (int i = 0; i < orders.length; i++) {
			list.add(orders[i]);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends a further page and leaves the planning selection and currentPage as they are.
	 */
	public void addList(Order[] orders) {
		for (int i = 0; i < orders.length; i++) {
			list.add(orders[i]);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 1) {
			view.setBackgroundResource(R.color.white_0);
		}
		// Header rows and the trailing row open nothing. For any other position, p - 2 indexes
		// into list.
		if (position != 0 && position != 1
				&& position != list.size() + 2) {
			Intent intent = new Intent();
			Order order = list.get(position - 2);
			// Order type "1" opens TaxiInfoActivity, "2" opens ExpressBusInfoActivity, "5" opens
			// CarPoolingInfoActivity and "7" opens DrivingActivity. Any other type shows an error
			// toast and returns before an activity is started.
			if (order.getO_type().equals("1")) {
				intent.setClass(getActivity(), TaxiInfoActivity.class);
			} else if (order.getO_type().equals("2")) {
				intent.setClass(getActivity(), ExpressBusInfoActivity.class);
			} else if (order.getO_type().equals("5")) {
				intent.setClass(getActivity(), CarPoolingInfoActivity.class);
			} else if (order.getO_type().equals("7")) {
				intent.setClass(getActivity(), DrivingActivity.class);
			} else {
				Toast.makeText(getActivity(), "订单类型出错", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// REORDER_TO_FRONT brings an existing instance of the target activity forward instead
			// of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("order", order);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		business.requestInfo(this);
		business.requestOrderList(this, 1);

		// After a fixed 2000 ms the indicators stop and the time is saved, whether or not either
		// request has finished.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				long time = System.currentTimeMillis();
				// The timestamp is stored under "time" in the "list" preferences, which
				// onCreateView reads next time.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(time);// 获取当前时间
				String str = formatter.format(curDate);
				SharedPreferences sp = listView.getContext().getSharedPreferences(
						"list", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("time", str);
				editor.commit();
				listView.setRefreshTime(str);
			}
		}, 2000);
	}

	public void setLoadingEnd() {
		listView.loadingEnd();
	}

	public void setLoadingMore() {
		listView.stopLoadMore();
	}

	/**
	 * Pre-increment: with currentPage 1, this requests page 2 and leaves currentPage at 2.
	 */
	@Override
	public void onLoadMore() {
		business.requestOrderList(this, ++currentPage);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		switch (v.getId()) {
		case R.id.im_head:
			intent.setClass(getActivity(), HeadImageActivity.class);
			// Assumes the head image drawable is a BitmapDrawable. The Bitmap is passed as a
			// Parcelable extra.
			intent.putExtra("draw", ((BitmapDrawable) im_head.getDrawable())
					.getBitmap());
			startActivity(intent);
			break;
		case R.id.ll_header:
			intent.setClass(getActivity(), InformationActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_down:
			// A single icon toggles the extra rows. GONE means they are collapsed, so this expands
			// them.
			if (ll_down_more.getVisibility() == View.GONE) {
				down();
			} else {
				up();
			}
			break;
		case R.id.rl_choose_start:
			intent.setClass(getActivity(), PlanActivity.class);
			// planList is an ArrayList, so the Serializable cast holds. "type" tells PlanActivity
			// whether the start or the end point is being chosen.
			intent.putExtra("list", (Serializable) planList);
			intent.putExtra("type", "start");
			startActivity(intent);
			break;
		case R.id.rl_choose_end:
			intent.setClass(getActivity(), PlanActivity.class);
			intent.putExtra("list", (Serializable) planList);
			intent.putExtra("type", "end");
			startActivity(intent);
			break;
		case R.id.ll_income:
			intent.setClass(getActivity(), MoneyInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only an "allow_order" value of "3" may plan routes. Any other value, including a missing
		// one, shows a toast and consumes the long click.
		if(!sp.getString("allow_order", "").equals("3")){
			Toast.makeText(getActivity(), "该功能仅限区间拼车司机使用", Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		
		// Same two-row offset and skipped rows as in onItemClick.
		if (position == 0 || position == 1 || position == list.size() + 2)
			return false;
		// Status "6" (completed) and "0" or "-1" (cancelled) are refused. Returning true consumes
		// the long click so no other click handling follows.
		Order order = list.get(position - 2);
		if (order.getStatus().equals("6")) {
			Toast.makeText(getActivity(), "该订单已完成，无须规划线路", Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		if(order.getStatus().equals("0")||order.getStatus().equals("-1")){
			Toast.makeText(getActivity(), "该订单已取消，无须规划线路",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		// Toggles the order's flag and keeps planList and chooseIndex in step. A sixth new
		// selection is refused while five are held.
		if (order.isChoose()) {
			order.setChoose(false);
			planList.remove(order);
			chooseIndex--;
		} else {
			if (chooseIndex == 5) {
				Toast.makeText(getActivity(), "最多可规划5个订单的线路", Toast.LENGTH_SHORT)
						.show();
				return true;
			}
			order.setChoose(true);
			planList.add(order);
			chooseIndex++;
		}
		// Redraws the list so the changed choose flag appears on its row.
		adapter.notifyDataSetChanged();
		// The plan buttons show only while at least one order is selected. Clearing planList at
		// zero keeps it empty alongside chooseIndex.
		if (chooseIndex > 0) {
			rl_choose_start.setVisibility(View.VISIBLE);
			rl_choose_end.setVisibility(View.VISIBLE);
		} else {
			rl_choose_start.setVisibility(View.GONE);
			rl_choose_end.setVisibility(View.GONE);
			planList.clear();
		}
		return true;
	}

	/**
	 * Handles the "com.draratra.driver.orderlistrefresh" broadcast: it resets paging and reloads
	 * the profile and page 1.
	 */
	class OrderListRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the page counter is reset here. The list and selection stay until setList
			// replaces them.
			currentPage = 1;
			business.requestInfo(DriverInfoFragment.this);
			business.requestOrderList(DriverInfoFragment.this, 1);
		}

	}
}
