/*
 * Builds the driver's home screen: a list of messages stored in the local SQLite "info" table,
 * with two header views above it. The first header is a dashboard showing the line, passenger
 * count and queue status; the second is a nested list of reservation orders. Six broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, keep the screen current: they
 * reload messages, ask RequestBusiness to refresh line or preference data, update the dashboard
 * counters, and add or remove reservation orders. The "user" preference allow_order decides which
 * service panels are shown, which request runs when the view opens, and which detail screen a
 * reservation opens. The database is opened in onCreateView and closed in onDestroyView, so
 * selectDB and delectDB must run only between those two calls.
 */
package com.draratra.driver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.DrivingActivity;
import com.draratra.driver.activity.ExpressBusInfoActivity;
import com.draratra.driver.activity.InformActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.QueueActivity;
import com.draratra.driver.activity.TaxiInfoActivity;
import com.draratra.driver.activity.WebActivity;
import com.draratra.driver.adapter.InfoAdapter;
import com.draratra.driver.adapter.YYOrederAdapter;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.entity.Info;
import com.draratra.driver.entity.Order;
import com.draratra.driver.util.PublicUtil;
import com.draratra.driver.util.Say;
import com.draratra.driver.view.SlideShowView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for the dashboard controls (onClick) and for the nested reservation
 * list (onItemClick); the message list uses its own anonymous listener.
 */
public class MainFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tv_order, tv_server, tv_deal, tv_money;

	/**
	 * Unlike the other views, these are public, so code outside this class can write to them
	 * directly.
	 */
	public TextView tv_number, tv_preference, tv_mileage, tv_server_taxi, tv_yy, tv_yytime;

	private TextView tv_jingsai, tv_miji, tv_zixun;

	private ImageView iv_plus, iv_minus;
	private Button btn_queue;
	private LinearLayout ll_swerve, ll_qujian, ll_zhuanche, ll_chuzu;

	private TextView tv_date, tv_degree;

	private TextView tv_startPlace, tv_endPlace;

	/**
	 * Opened from database in onCreateView and valid only until onDestroyView closes the helper.
	 */
	private SQLiteDatabase db;

	private DatabaseHelper database;

	/**
	 * Backs adapter with messages ordered newest first by _id; an index in this list is the
	 * ListView position minus the header count.
	 */
	private List<Info> list;

	private ListView listView, listView_yy;

	private InfoAdapter adapter;

	private InfoReceiver infoReceiver;
	private LineRefreshReceiver lineRefreshReceiver;
	private PeopleRefreshReceiver peopleRefreshReceiver;
	private SettingRefreshReceiver settingRefreshReceiver;
	private YYWarnReceiver yyWarnReceiver;
	private DelectYYWarnReceiver delectYYWarnReceiver;

	/**
	 * Shows the month and day followed by the full weekday name, formatted in the device's default
	 * locale.
	 */
	SimpleDateFormat format = new SimpleDateFormat("M月d日 EEEE");

	private YYOrederAdapter adapter_yy;

	/**
	 * Reservation orders are held only in memory. YYWarnReceiver adds them and
	 * DelectYYWarnReceiver removes them; the list starts empty each time the view is created.
	 */
	private ArrayList<Order> list_yy;

	private LinearLayout ll_number, ll_degree, ll_queue;

	private SharedPreferences sp;

	private View view_line;

	private RequestBusiness business;
	
	private SlideShowView slideshowView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every receiver created here is unregistered in onDestroy, so the six register calls
		// below and the six unregister calls there must stay paired.
		infoReceiver = new InfoReceiver();
		lineRefreshReceiver = new LineRefreshReceiver();
		peopleRefreshReceiver = new PeopleRefreshReceiver();
		settingRefreshReceiver = new SettingRefreshReceiver();
		yyWarnReceiver = new YYWarnReceiver();
		delectYYWarnReceiver = new DelectYYWarnReceiver();

		IntentFilter filter = new IntentFilter("com.draratra.driver.info");
		IntentFilter filter_lineRefresh = new IntentFilter(
				"com.draratra.driver.linerefresh");
		IntentFilter filter_peopleRefresh = new IntentFilter(
				"com.draratra.driver.peoplerefresh");
		IntentFilter filter_settingRefresh = new IntentFilter(
				"com.draratra.driver.settingrefresh");
		IntentFilter filter_yyWarn = new IntentFilter("com.draratra.driver.yywarn");
		IntentFilter filter_delect_yy = new IntentFilter("com.draratra.driver.delectyywarn");
		getActivity().registerReceiver(infoReceiver, filter);
		getActivity().registerReceiver(lineRefreshReceiver, filter_lineRefresh);
		getActivity().registerReceiver(peopleRefreshReceiver,
				filter_peopleRefresh);
		getActivity().registerReceiver(settingRefreshReceiver,
				filter_settingRefresh);
		getActivity().registerReceiver(yyWarnReceiver, filter_yyWarn);
		getActivity().registerReceiver(delectYYWarnReceiver, filter_delect_yy);

		// Holds the "user" preferences, which are read for allow_order and is_image; onCreateView
		// declares a local sp for "line" that shadows this field.
		sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(infoReceiver);
		getActivity().unregisterReceiver(lineRefreshReceiver);
		getActivity().unregisterReceiver(peopleRefreshReceiver);
		getActivity().unregisterReceiver(settingRefreshReceiver);
		getActivity().unregisterReceiver(yyWarnReceiver);
		getActivity().unregisterReceiver(delectYYWarnReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closing the helper makes db unusable, so nothing may query or delete after the view is
		// gone.
		database.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		database = new DatabaseHelper(getActivity());
		db = database.getReadableDatabase();

		View view = inflater.inflate(R.layout.fragment_main, null);
		listView = (ListView) view.findViewById(R.id.listView);
		list = new ArrayList<Info>();
		adapter = new InfoAdapter(getActivity(), this, list);
		// Fills list in place before the adapter is attached, so the rows are already present once
		// setAdapter runs.
		selectDB();

		View view_header = View.inflate(getActivity(),
				R.layout.item_main_fragment_header, null);

		// Inflates the same layout a second time only to get a separate ListView, which then
		// serves as a header holding the reservation orders.
		View view_foot = View.inflate(getActivity(), R.layout.fragment_main,
				null);
		listView_yy = (ListView) view_foot.findViewById(R.id.listView);
		list_yy = new ArrayList<Order>();
		adapter_yy = new YYOrederAdapter(getActivity(), list_yy);
		listView_yy.setAdapter(adapter_yy);
		listView_yy.setOnItemClickListener(this);

		// The dashboard header is added as non-selectable with no data, and the order of these two
		// calls fixes the dashboard at position 0 and the reservation list at position 1.
		listView.addHeaderView(view_header, null, false);
		listView.addHeaderView(view_foot);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// two header views precede the info rows
				Intent intent = new Intent(getActivity(), InformActivity.class);
				// Type 100 gets the notification title, 101 the payment title, and any other type
				// a generic one; for example, tapping position 3 opens list index 1, the
				// second-newest message.
				if (list.get(position - 2).getType() == 100) {
					intent.putExtra("title", "通知消息");
				} else if (list.get(position - 2).getType() == 101) {
					intent.putExtra("title", "付款消息");
				} else {
					intent.putExtra("title", "消息");
				}
				intent.putExtra("time", list.get(position - 2).getTime());
				intent.putExtra("content", list.get(position - 2).getContent());
				startActivity(intent);
			}
		});

		ll_qujian = (LinearLayout) view_header.findViewById(R.id.ll_qujian);
		ll_zhuanche = (LinearLayout) view_header
				.findViewById(R.id.ll_zhuanche);
		ll_chuzu = (LinearLayout) view_header.findViewById(R.id.ll_chuzu);
		// "3" keeps only ll_qujian, "2" only ll_zhuanche and "1" only ll_chuzu; any other value,
		// including empty, leaves all three panels visible.
		if (sp.getString("allow_order", "").equals("3")) {
			ll_zhuanche.setVisibility(View.GONE);
			ll_chuzu.setVisibility(View.GONE);
		} else if (sp.getString("allow_order", "").equals("2")) {
			ll_qujian.setVisibility(View.GONE);
			ll_chuzu.setVisibility(View.GONE);
		} else if (sp.getString("allow_order", "").equals("1")) {
			ll_qujian.setVisibility(View.GONE);
			ll_zhuanche.setVisibility(View.GONE);
		}

		iv_minus = (ImageView) view_header.findViewById(R.id.iv_minus);
		iv_plus = (ImageView) view_header.findViewById(R.id.iv_plus);
		ll_number = (LinearLayout) view_header.findViewById(R.id.ll_number);
		ll_degree = (LinearLayout) view_header.findViewById(R.id.ll_degree);
		ll_queue = (LinearLayout) view_header.findViewById(R.id.ll_queue);
		view_line = view_header.findViewById(R.id.view_line);

		// list_yy was created just above and is still empty, so the divider starts hidden; the
		// reservation receivers toggle it later.
		if (list_yy.size() == 0) {
			view_line.setVisibility(View.GONE);
		} else {
			view_line.setVisibility(View.VISIBLE);
		}

		business = new RequestBusiness(getActivity());

		slideshowView = (SlideShowView)view_header.findViewById(R.id.slideshowView);
		// The slideshow stays in its layout state unless is_image is exactly "1"; the default "0"
		// skips the image request.
		if (sp.getString("is_image", "0").equals("1")) {
			business.requestShowImage(slideshowView);
			slideshowView.setVisibility(View.VISIBLE);
		}
		
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);

		tv_number = (TextView) view_header.findViewById(R.id.tv_number);
		tv_order = (TextView) view_header.findViewById(R.id.tv_order);
		tv_server = (TextView) view_header.findViewById(R.id.tv_server);
		tv_deal = (TextView) view_header.findViewById(R.id.tv_deal);
		tv_money = (TextView) view_header.findViewById(R.id.tv_money);
		tv_preference = (TextView) view_header
				.findViewById(R.id.tv_preference);
		tv_mileage = (TextView) view_header.findViewById(R.id.tv_mileage);
		tv_server_taxi = (TextView) view_header.findViewById(R.id.tv_server_taxi);
		
		tv_yy = (TextView) view_header.findViewById(R.id.tv_yy);
		tv_yytime = (TextView) view_header.findViewById(R.id.tv_yytime);
		tv_date = (TextView) view_header.findViewById(R.id.tv_date);

		tv_jingsai = (TextView) view_header.findViewById(R.id.tv_jingsai);
		tv_miji = (TextView) view_header.findViewById(R.id.tv_miji);
		tv_zixun = (TextView) view_header.findViewById(R.id.tv_zixun);

		btn_queue = (Button) view_header.findViewById(R.id.btn_queue);

		btn_queue.setOnClickListener(this);
		tv_jingsai.setOnClickListener(this);
		tv_miji.setOnClickListener(this);
		tv_zixun.setOnClickListener(this);

		// Set once from the current time here, then refreshed whenever PeopleRefreshReceiver
		// fires.
		tv_date.setText(format.format(new Date(System.currentTimeMillis())));

		tv_degree = (TextView) view_header.findViewById(R.id.tv_degree);

		tv_startPlace = (TextView) view_header.findViewById(R.id.tv_startPlace);
		tv_endPlace = (TextView) view_header.findViewById(R.id.tv_endPlace);

		SharedPreferences sp = getActivity().getSharedPreferences("line",
				Context.MODE_PRIVATE);
		// A circuit_type of "1" uses the queue layout with position and car count; any other
		// non-empty value uses the plain line layout; an empty value skips setView, leaving the
		// header as inflated.
		if (sp.getString("circuit_type", "").equals("1")) {
			setView(sp.getString("number", ""), sp.getString("startPlace", ""),
					sp.getString("endPlace", ""), sp.getString("sort", ""),
					sp.getString("count", ""));
		} else {
			if(!sp.getString("circuit_type", "").equals("")){
			setView(sp.getString("number", ""), sp.getString("startPlace", ""),
					sp.getString("endPlace", ""));
			}
		}

		ll_swerve = (LinearLayout) view_header.findViewById(R.id.ll_swerve);
		ll_swerve.setOnClickListener(this);

		// this.sp is needed because the local "line" preferences shadow the field. "3" fetches
		// line data with this fragment as the target, "1" fetches preferences, and other values
		// issue no request.
		if (this.sp.getString("allow_order", "").equals("3")) {
			business.requestLine(this);
		} else if (this.sp.getString("allow_order", "").equals("1")) {
			business.requestPreference();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shows the queue rows and hides the passenger count row. Blank number and sort become "0" and
	 * blank places become "--"; count is not defaulted. If rl_work in MainActivity.instance is
	 * gone the driver is shown as off duty; sort "0" means taking orders and "-1" means on a trip.
	 * Otherwise, for example, sort "2" with count "5" gives "前面有:2 辆车(当前共5辆车)".
	 */
	public void setView(String number, String startPlace, String endPlace,
			String sort, String count) {
		ll_degree.setVisibility(View.VISIBLE);
		ll_queue.setVisibility(View.VISIBLE);
		ll_number.setVisibility(View.GONE);
		if (number.equals("")) {
			number = "0";
		}
		if (sort.equals("")) {
			sort = "0";
		}
		if (startPlace.equals("")) {
			startPlace = "--";
		}
		if (endPlace.equals("")) {
			endPlace = "--";
		}

		if (MainActivity.instance.rl_work.getVisibility() == View.GONE) {
			tv_degree.setText("您已下班");
		} else if (sort.equals("0")) {
			tv_degree.setText("您正在接单中(当前共" + count + "辆车)");
		} else if (sort.equals("-1")) {
			tv_degree.setText("正在行程中" + "(当前共" + count + "辆车)");
		} else {
			tv_degree.setText("前面有:" + sort + " 辆车" + "(当前共" + count + "辆车)");
		}

		tv_number.setText(number);
		tv_startPlace.setText(startPlace);
		tv_endPlace.setText(endPlace);
	}

	/**
	 * The reverse of the queue variant: it hides the queue rows, shows the count row, and fills
	 * blank places with "..." instead of "--".
	 */
	public void setView(String number, String startPlace, String endPlace) {
		ll_degree.setVisibility(View.GONE);
		ll_queue.setVisibility(View.GONE);
		ll_number.setVisibility(View.VISIBLE);
		if (number.equals("")) {
			number = "0";
		}
		if (startPlace.equals("")) {
			startPlace = "...";
		}
		if (endPlace.equals("")) {
			endPlace = "...";
		}

		tv_number.setText(number);
		tv_startPlace.setText(startPlace);
		tv_endPlace.setText(endPlace);
	}

	/**
	 * position is an index into list, not a ListView position. The row is deleted by its _id first
	 * and then removed from memory, so the table and the screen stay in step.
	 */
	public void delectDB(int position) {
		String sql = "delete from info where _id=" + list.get(position).get_id();
		db.execSQL(sql);
		list.remove(position);
		adapter.notifyDataSetChanged();
	}

	private void selectDB() {
		// Rows are appended without clearing list, so a reload must clear it first, as
		// InfoReceiver does. The loop is bounded by both getCount and moveToNext.
		Cursor c = db.rawQuery("select * from info order by _id desc", null);

		int nbRow = c.getCount();

		for (int i = 0; i < nbRow; i++) {
			if (c.moveToNext()) {
				int _id = c.getInt(c.getColumnIndex("_id"));
				int type = c.getInt(c.getColumnIndex("type"));
				String time = c.getString(c.getColumnIndex("time"));
				String content = c.getString(c.getColumnIndex("content"));

				Info info = new Info(_id, type, time, content);
				list.add(info);
			}
		}
		c.close();
		
		adapter.notifyDataSetChanged();
	}

	class InfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the whole list from the table, then speaks the "msg" extra.
			list.clear();
			selectDB();
			Say.startTTS(context, intent.getStringExtra("msg"));
		}
	}

	class LineRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The fragment is passed so the line response can update this screen.
			business.requestLine(MainFragment.this);

		}
	}

	class PeopleRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Expects the extras number, order_count, worktime, deal, water, sort and count. The
			// status logic mirrors the five-argument setView, but sort is not defaulted here, so
			// it must be present whenever the driver is on duty, because equals is called on it.
			tv_number.setText(intent.getStringExtra("number"));

			Date d = new Date(System.currentTimeMillis());
			tv_date.setText(format.format(d));
			tv_order.setText("今日已抢 " + intent.getStringExtra("order_count") + " 单");
			tv_server.setText("服务 " + intent.getStringExtra("worktime") + " 小时");
			tv_server_taxi.setText("服务时长：" + intent.getStringExtra("worktime") + "小时");
			tv_deal.setText("成交率 " + intent.getStringExtra("deal"));
			tv_money.setText("流水 " + intent.getStringExtra("water") + " 元");

			if (MainActivity.instance.rl_work.getVisibility() == View.GONE) {
				tv_degree.setText("您已下班");
			} else if (intent.getStringExtra("sort").equals("0")) {
				tv_degree.setText("您正在接单中(当前共"
						+ intent.getStringExtra("count") + "辆车)");
			} else if (intent.getStringExtra("sort").equals("-1")) {
				tv_degree.setText("正在行程中" + "(当前共"
						+ intent.getStringExtra("count") + "辆车)");
			} else {
				tv_degree.setText("前面有:" + intent.getStringExtra("sort")
						+ " 辆车" + "(当前共" + intent.getStringExtra("count")
						+ "辆车)");
			}
		}

	}

	class SettingRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only triggers the request; this receiver changes no view itself.
			business.requestPreference();

		}
	}

	class YYWarnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Speaks a fixed reminder before parsing the extras.
			Say.startTTS(context, "您有一个预约订单，请注意预约时间");

			String id = intent.getStringExtra("id");
			String yytime = intent.getStringExtra("yytime");
			String start_addr = intent.getStringExtra("start_addr");
			String end_addr = intent.getStringExtra("end_addr");
			String start_lonlat = intent.getStringExtra("start_lonlat");
			String end_lonlat = intent.getStringExtra("end_lonlat");

			// Each lonlat extra must hold at least two comma-separated parts: the first is kept as
			// latitude and the second as longitude, so "30.1,120.2" gives startLat "30.1" and
			// startLon "120.2". The Order constructor takes longitude before latitude.
			String startLat = start_lonlat.split(",")[0];
			String startLon = start_lonlat.split(",")[1];
			String endLat = end_lonlat.split(",")[0];
			String endLon = end_lonlat.split(",")[1];

			// Only the id, the addresses, yytime and the coordinates are filled; other fields are
			// empty strings and the flag is false. No duplicate check is made, so a repeated id
			// adds a second entry.
			Order order = new Order(id, "", "", start_addr, end_addr, "", "",
					"", "", "", "", "", yytime, "", startLon, startLat, endLon,
					endLat, "", "", "", "", false);

			list_yy.add(order);
			adapter_yy.notifyDataSetChanged();
			// Runs after every change to list_yy, both here and in DelectYYWarnReceiver.
			PublicUtil.setListViewHeightBasedOnChildren(listView_yy);

			if (list_yy.size() == 0) {
				view_line.setVisibility(View.GONE);
			} else {
				view_line.setVisibility(View.VISIBLE);
			}
		}
	}

	class DelectYYWarnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String id = intent.getStringExtra("id");

			// Removing through the iterator allows deletion during the loop, and every order whose
			// id matches is removed; a null id extra matches nothing.
			Iterator<Order> iterator = list_yy.iterator();
			while (iterator.hasNext()) {
				Order order = iterator.next();
				if (order.getId().equals(id)) {
					iterator.remove();
					adapter_yy.notifyDataSetChanged();
					PublicUtil.setListViewHeightBasedOnChildren(listView_yy);
				}
			}

			if (list_yy.size() == 0) {
				view_line.setVisibility(View.GONE);
			} else {
				view_line.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Swaps only the displayed start and end text; no preference or server state changes here.
	 */
	public void changeLine() {
		String place = tv_startPlace.getText().toString();

		tv_startPlace.setText(tv_endPlace.getText().toString());
		tv_endPlace.setText(place);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Brings an existing instance of the target activity to the front instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// Parsed before the switch, so every click, even on the queue and web buttons, requires
		// tv_number to hold an integer; setView turns a blank into "0".
		int number = Integer.parseInt(tv_number.getText().toString());
		switch (v.getId()) {
		case R.id.iv_minus:
			// The displayed count is not changed here; the requested value is passed as a string,
			// limited to 0 through 6. For example, pressing plus at 6 only shows a toast.
			if (number > 0) {
				business.requestChangePeople(MainFragment.this,
						(number - 1) + "");
			} else {
				Toast.makeText(getActivity(), "载客数不能少于0人!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_plus:
			if (number < 6) {
				business.requestChangePeople(MainFragment.this,
						(number + 1) + "");
			} else {
				Toast.makeText(getActivity(), "载客数最多为6人!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.ll_swerve:
			business.requestChangeLine(MainFragment.this);
			break;
		case R.id.btn_queue:
			intent.setClass(getActivity(), QueueActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.tv_jingsai:
			// The web screen receives its title and address as extras.
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("title", "竞赛");
			intent.putExtra("url",
					"https://driver-portal.example/xxxs/index.php/Sectiondr/Active/jingsai");
			getActivity().startActivity(intent);
			break;
		case R.id.tv_miji:
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("title", "秘籍");
			intent.putExtra("url",
					"https://driver-portal.example/xxxs/index.php/Sectiondr/Active/miji");
			getActivity().startActivity(intent);
			break;
		case R.id.tv_zixun:
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("title", "咨询");
			intent.putExtra("url",
					"https://driver-portal.example/xxxs/index.php/Sectiondr/Active/zixun");
			getActivity().startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// allow_order selects the detail screen for taxi, express bus or carpooling; an order
		// whose chartered_bus is "2" overrides that choice with DrivingActivity. listView_yy has
		// no headers, so position indexes list_yy directly.
		if (sp.getString("allow_order", "").equals("1")) {
			intent.setClass(getActivity(), TaxiInfoActivity.class);// 出租车订单详情
		} else if (sp.getString("allow_order", "").equals("2")) {
			intent.setClass(getActivity(), ExpressBusInfoActivity.class);// 快巴订单详情
		} else if (sp.getString("allow_order", "").equals("3")) {
			intent.setClass(getActivity(), CarPoolingInfoActivity.class);// 拼车订单详情
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Order order = list_yy.get(position);
		if (order.getChartered_bus().equals("2")) {
			intent.setClass(getActivity(), DrivingActivity.class);
		}

		intent.putExtra("order", order);
		startActivity(intent);

	}

}
