/*
 * Shows one ride order to the driver and moves it through pick-up, the metered ride and
 * completion. The order comes from the launching intent or saved state and is fetched again
 * through RequestBusiness. setText turns the order's status fields into the button label, title,
 * visible rows and map content. Taps send RequestBusiness requests chosen by the current button
 * label, and location, meter, cancel and close broadcasts arrive through four receivers that
 * onCreate registers and onDestroy unregisters. Meter distance comes from the trace service and is
 * rebroadcast to requestMeter, or to requestMeterEnd once the driver ends the ride; turn-by-turn
 * navigation uses the SDK initialised in onStart.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnTrackListener;
import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;
import com.draratra.driver.util.DrivingRouteOverlay;
import com.draratra.driver.util.JsonUtil;
import com.draratra.driver.util.PublicUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExpressBusInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Public and static, so it is shared by every instance and reachable from other classes. Both
	 * the ride-end tap and routeplanToNavi assign it, each replacing the previous reference, and
	 * initSetting and the route-plan listener cancel whichever one it currently holds.
	 */
	public static Dialog dialog;
	private TextView tv_start_place, tv_end_place, tv_people, tv_money,
			tv_remark, tv_title, tv_time, tv_payStatus, tv_more, tv_down,
			tv_all_money1, tv_all_money2, tv_start_distance, tv_start_money,
			tv_distance, tv_distance_money, tv_all_time, tv_time_money,
			tv_award;
	private ImageView iv_contact, iv_position, tv_back, iv_down;
	private Button btn_already, btn_arrive;
	private LinearLayout ll_btn_group, ll_yy_group, ll_money, ll_cash,
			ll_people, ll_remark, ll_cancel, ll_complain, ll_down, ll_help,ll_award;
	public static final String VOID_MODE = "voidMode";
	boolean useDefaultIcon = true;
	private String mSDCardPath = null;
	private static final String APP_FOLDER_NAME = "QuJianPinCheDriver";
	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	public static final String RESET_END_NODE = "resetEndNode";

	public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
	private MapView mapview;
	private BaiduMap baidumap;
	private FrameLayout rl_more;
	public Order order;
	/**
	 * Set when the driver taps the end-ride button, so that MeterReceiver sends the next distance
	 * to requestMeterEnd instead of requestMeter. Nothing in this class sets it back to false.
	 */
	private boolean isEnd = false;
	private SharedPreferences sp;
	/**
	 * Created during field initialisation, so it posts to the thread that builds the activity (the
	 * main thread). It carries only the delayed order refresh, which onDestroy and the end-ride
	 * path cancel through removeCallbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * One delayed order refresh. It reads the order id when it runs, not when it is posted, so it
	 * always asks for the current order.
	 */
	private Runnable runable = new Runnable() {

		@Override
		public void run() {
			business.requestOrder(order.getId());
		}
	};
	private View view, view_cancel, view_help, view_cash;
	private ShowMainActivityReceiver showMainActivityReceiver;
	private LocationReceiver locationReceiver;
	private CancelOrderReceiver cancelOrderReceiver;
	private MeterReceiver meterReceiver;
	private Marker marker;
	private InfoWindow mInfoWindow;
	public LocationClient mLocationClient;
	/**
	 * Driver position captured by getLatLon. routeplanToNavi uses it as the route start, so
	 * getLatLon must have returned true first.
	 */
	private LatLng drivlatlon;
	private RequestBusiness business;
	/**
	 * Whether the extra-info rows are expanded. The ll_down tap toggles it and picks the arrow
	 * icon and label from it.
	 */
	private boolean isShow = false;
	RoutePlanSearch mSearch = null;
	private Handler ttsHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			}
		}
	};

	OnGetRoutePlanResultListener routeplan = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult arg0) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null or failed search only shows a toast; the map keeps whatever Driverlineg's
			// clear left, which is an empty map.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ExpressBusInfoActivity.this, "\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				Log.e("-------result.error-------", "-------result.error-------"
						+ result.error);
				MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
						baidumap);
				baidumap.setOnMarkerClickListener(overlay);
				// Only the first route line of the result is drawn, even if the search returned
				// several alternatives.
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				// zoom again once the map has finished laying out the route
				Handler handler = new Handler();
				// Fires once, 2000 ms later, on a new Handler created on the thread that delivered
				// the result. The overlay stays reachable from the runnable after this method
				// returns.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						overlay.zoomToSpan();
					}
				}, 2000);
				baidumap.removeMarkerClickListener(overlay);
			}

		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_express_bus);
		// After a process restart the order comes back from onSaveInstanceState. On a fresh launch
		// it must be present as the "order" extra, or the next line throws a NullPointerException.
		if (savedInstanceState != null) {
			order = (Order) savedInstanceState.getSerializable("order");
		} else {
			order = (Order) getIntent().getSerializableExtra("order");
		}
		// Blanks the order type before initView, so the first title built in setText has nothing
		// between its brackets until a fetched order replaces this object's data.
		order.setO_type("");
		sp = getSharedPreferences("user", MODE_PRIVATE);
		initView();
		business = new RequestBusiness(this);
		// This request is sent right after initView has filled the screen from the extra. initView
		// must run first because it creates the views that later results write into.
		business.requestOrder(order.getId());
		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter showMainFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		// Each of the four receivers registered here is matched by an unregisterReceiver call in
		// onDestroy. Adding a receiver needs both calls, or the activity leaks it.
		registerReceiver(showMainActivityReceiver, showMainFilter);
		PgyCrashManager.register(this);
		cancelOrderReceiver = new CancelOrderReceiver();
		IntentFilter cancelOrderFilter = new IntentFilter(
				"com.draratra.driver.cancelorder");
		registerReceiver(cancelOrderReceiver, cancelOrderFilter);
		meterReceiver = new MeterReceiver();
		IntentFilter meterFilter = new IntentFilter("com.draratra.driver.meter");
		registerReceiver(meterReceiver, meterFilter);
		locationReceiver = new LocationReceiver();
		IntentFilter locationFilter = new IntentFilter(
				"com.draratra.driver.location");
		registerReceiver(locationReceiver, locationFilter);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole Order is stored as a Serializable, so onCreate can rebuild the screen without
		// the original intent.
		outState.putSerializable("order", order);
	}

	@Override
	protected void onStart() {

		// Navigation is initialised only when the external storage folder exists or could be
		// created, because the SDK is given that folder as its working directory.
		if (initDirs()) {
			initNavi();
		}

		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapview.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mapview.onResume();
		// Writes a public static flag on MainActivity. Nothing in this class clears it.
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initView() {
		// The meter layout is inflated detached from the window. It is only shown as the map info
		// window in currentPoint(true), and a tap on it opens MeterInfoActivity through the first
		// branch of onClick.
		view = View.inflate(this, R.layout.item_meter, null);
		view.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_start_place = (TextView) findViewById(R.id.tv_start_place);
		tv_end_place = (TextView) findViewById(R.id.tv_end_place);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_payStatus = (TextView) findViewById(R.id.tv_payStatus);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_contact = (ImageView) findViewById(R.id.iv_contact);
		tv_back = (ImageView) findViewById(R.id.tv_back);
		btn_already = (Button) findViewById(R.id.btn_already);
		btn_arrive = (Button) findViewById(R.id.btn_arrive);
		tv_more = (TextView) findViewById(R.id.tv_more);
		ll_yy_group = (LinearLayout) findViewById(R.id.ll_yy_group);
		ll_btn_group = (LinearLayout) findViewById(R.id.ll_btn_group);
		rl_more = (FrameLayout) findViewById(R.id.rl_more);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_cash = (LinearLayout) findViewById(R.id.ll_cash);
		ll_people = (LinearLayout) findViewById(R.id.ll_people);
		ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
		ll_complain = (LinearLayout) findViewById(R.id.ll_complain);
		ll_down = (LinearLayout) findViewById(R.id.ll_down);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		tv_down = (TextView) findViewById(R.id.tv_down);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		iv_position = (ImageView) findViewById(R.id.iv_position);
		tv_all_money1 = (TextView) view.findViewById(R.id.tv_all_money1);
		tv_all_money2 = (TextView) view.findViewById(R.id.tv_all_money2);
		tv_start_distance = (TextView) view
				.findViewById(R.id.tv_start_distance);
		tv_start_money = (TextView) view.findViewById(R.id.tv_start_money);
		tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		tv_distance_money = (TextView) view
				.findViewById(R.id.tv_distance_money);
		tv_all_time = (TextView) view.findViewById(R.id.tv_all_time);
		tv_time_money = (TextView) view.findViewById(R.id.tv_time_money);
		view_cancel = findViewById(R.id.view_cancel);
		view_help = findViewById(R.id.view_help);
		view_cash = findViewById(R.id.view_cash);
		tv_award = (TextView) findViewById(R.id.tv_award);
		ll_award = (LinearLayout) findViewById(R.id.ll_award);
		mapview = (MapView) findViewById(R.id.mapview);
		baidumap = mapview.getMap();
		baidumap.setTrafficEnabled(true);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(routeplan);
		mapview.showZoomControls(false);
		// Centres the map on the last position MainActivity holds. This needs
		// MainActivity.instance to be non-null, or opening this screen throws here.
		LatLng ll = new LatLng(MainActivity.instance.lat,
				MainActivity.instance.lon);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(ll).build());
		baidumap.setMapStatus(mMapStatusUpdate);

		// First render from the intent's order. The trip, start and end times are empty, which
		// keeps setText from querying distance, and the tip is "0.00", which hides the tip suffix.
		// The award value is "0".
		setText(order.getStartPlace(), order.getEndPlace(), order.getPhone(),
				order.getPeople(), order.getStatus(), order.getMoney(),
				order.getPayStatus(), order.getRemark(),
				order.getSubscribeTime(), order.getP_status(),
				order.getYyStatus(), order.getChartered_bus(), "", "", "",
				"0.00", order.getOthers(),"0");

		btn_already.setOnClickListener(this);
		btn_arrive.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		iv_contact.setOnClickListener(this);
		ll_cash.setOnClickListener(this);
		iv_position.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		ll_down.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		ll_complain.setOnClickListener(this);

	}

	/**
	 * Shows only the start and end markers of the order, without a route.
	 */
	public void setDefaultMap() {
		baidumap.clear();
		baidumap.setTrafficEnabled(false);
		BitmapDescriptor startIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_s);
		// Start and end coordinates are parsed from strings. An empty or non-numeric value throws
		// NumberFormatException. Both points are converted from COMMON coordinates before their
		// markers are placed.
		LatLng sll = new LatLng(Double.parseDouble(order.getStartLat()),
				Double.parseDouble(order.getStartLon()));
		sll=new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(sll).convert();
		OverlayOptions option1 = new MarkerOptions().position(sll).icon(
				startIcon);
		baidumap.addOverlay(option1);
		BitmapDescriptor endIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_e);
		LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()),
				Double.parseDouble(order.getEndLon()));
		ell=new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell).convert();
		OverlayOptions option2 = new MarkerOptions().position(ell).icon(
				endIcon);
		baidumap.addOverlay(option2);
		// The view is centred on the start point at zoom 14 and is not fitted to both markers, so
		// a far destination can be off screen.
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).zoom(14f)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		if (baidumap != null && mMapStatusUpdate != null)
			baidumap.setMapStatus(mMapStatusUpdate);

	}

	/**
	 * Fills in the order details and updates buttons, title and map for the
	 * current order state.
	 */
	public void setText(String start_place, String end_place, String phone,
			String people, String status, String money, String payStatus,
			String remark, String subscribeTime, String p_status,
			String yy_status, String chartered_bus, String time, String stime,
			String etime, String thank_tip,String others,String h_id) {
		tv_start_place.setText(start_place);
		tv_end_place.setText(end_place);
		tv_payStatus.setText(payStatus);
		tv_award.setText(h_id+"\u5143");
		// The tip suffix appears only for a value other than exactly "0.00". For example "5.00"
		// gives the money, the currency suffix and a bracketed tip, in 14 sp text; "0" also counts
		// as a tip, because only the exact string "0.00" is skipped.
		tv_money.setText(money + "\u5143"
				+ (thank_tip.equals("0.00") ? "" : "\uff08\u5c0f\u8d39" + thank_tip + "\u5143\uff09"));
		if (thank_tip.equals("0.00")) {
			tv_money.setTextSize(18.0f);
		} else {
			tv_money.setTextSize(14.0f);
		}
		// With the limit -1, split keeps empty trailing parts. So "call me tel:123" becomes "call
		// me " and "123", shown as "call me (123)", and a remark ending in "tel:" gives an empty
		// bracket. Only the text between the first and second "tel:" appears in the brackets.
		if (remark.contains("tel:")) {
			String[] str = remark.split("tel:", -1);
			tv_remark.setText(str[0] + "(" + str[1] + ")");
			// The remark row becomes tappable only after a remark with "tel:" has been shown. The
			// listener stays attached even if a later refresh brings a remark without it.
			ll_remark.setOnClickListener(this);
		} else {
			tv_remark.setText(remark);
		}
		tv_time.setText(subscribeTime);
		// The button layout follows p_status. For "0", no booking time gives style 1. With a
		// booking time, yy_status "0" gives style 2 and "1" gives style 1, and any other yy_status
		// leaves the buttons unchanged.
		if (p_status.equals("0")) {
			if (subscribeTime.equals("")) {
				setButtonStyle(1);
			} else {
				if (yy_status.equals("0")) {
					setButtonStyle(2);
				} else if (yy_status.equals("1")) {
					setButtonStyle(1);
				}
			}
		} else if (p_status.equals("1")) {
			setButtonStyle(3);
			// Distance is queried only when both trip times are present. getDistance parses them
			// with Integer.parseInt, so they must be whole-number strings.
			if (!time.equals("") && !stime.equals("")) {
				getDistance(stime, time);
			}
		} else if (p_status.equals("2")) {
			// Compares against the start of the label that style 3 sets. So style 4 appears only
			// when this screen has already shown the ride in progress; otherwise the whole button
			// bar is hidden.
			if (btn_already.getText().toString().contains("\u4e58\u5ba2\u5df2\u9001\u8fbe\u76ee\u7684\u5730")) {
				setButtonStyle(4);
			} else {
				ll_btn_group.setVisibility(View.GONE);
			}

		}
		// Status "0" and "-1" take this branch no matter what p_status is. They get the plain
		// title, no action controls and only the start and end markers.
		if (status.equals("0") || status.equals("-1")) {
			tv_title.setText(order.getO_type());
			iv_position.setVisibility(View.GONE);
			ll_cancel.setVisibility(View.GONE);
			ll_help.setVisibility(View.GONE);
			view_cancel.setVisibility(View.GONE);
			view_help.setVisibility(View.GONE);
			ll_btn_group.setVisibility(View.GONE);
			setDefaultMap();
		} else {
			if (p_status.equals("0")) {
				// The title doubles as a phase marker. Driverlineg clears the map and starts a new
				// route search only when the title changes, so repeated refreshes in the same
				// phase keep the drawn route and don't search again.
				if (!tv_title.getText().toString()
						.equals("\u53bb\u63a5\u4e58\u5ba2\uff08" + order.getO_type() + "\uff09")) {
					tv_title.setText("\u53bb\u63a5\u4e58\u5ba2\uff08" + order.getO_type() + "\uff09");
					iv_position.setVisibility(View.VISIBLE);
					ll_cancel.setVisibility(View.VISIBLE);
					view_cancel.setVisibility(View.VISIBLE);
					ll_help.setVisibility(View.GONE);
					view_help.setVisibility(View.GONE);
					Driverlineg(0);
				}

			} else if (p_status.equals("1")) {
				if (!tv_title.getText().toString()
						.equals("\u53bb\u9001\u4e58\u5ba2\uff08" + order.getO_type() + "\uff09")) {
					tv_title.setText("\u53bb\u9001\u4e58\u5ba2\uff08" + order.getO_type() + "\uff09");
					iv_position.setVisibility(View.VISIBLE);
					ll_cancel.setVisibility(View.GONE);
					view_cancel.setVisibility(View.GONE);
					ll_help.setVisibility(View.VISIBLE);
					view_help.setVisibility(View.VISIBLE);
					Driverlineg(1);
				}
			} else if (p_status.equals("2")) {
				tv_title.setText(order.getO_type());
				iv_position.setVisibility(View.GONE);
				ll_cancel.setVisibility(View.GONE);
				ll_help.setVisibility(View.GONE);
				view_cancel.setVisibility(View.GONE);
				view_help.setVisibility(View.GONE);
				setDefaultMap();
			}
			// The cash row is shown only for status "5", and only on this branch, so status "0" or
			// "-1" leaves it as it was.
			if (status.equals("5")) {
				ll_cash.setVisibility(View.VISIBLE);
				view_cash.setVisibility(View.VISIBLE);
			} else {
				ll_cash.setVisibility(View.GONE);
				view_cash.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills in the meter info window.
	 */
	public void setMetet(String all_money1, String all_money2,
			String start_distance, String start_money, String distance,
			String distance_money, String all_time, String time_money) {
		// Fills the detached meter view. The changes show the next time currentPoint(true)
		// attaches that view as an info window.
		tv_all_money1.setText(all_money1);
		tv_all_money2.setText(all_money2);
		tv_start_distance.setText("\uff08" + start_distance + "\u516c\u91cc\uff09");
		tv_start_money.setText(start_money + "\u5143");
		tv_distance.setText("\uff08" + distance + "\u516c\u91cc\uff09");
		tv_distance_money.setText(distance_money + "\u5143");
		tv_all_time.setText("\uff08" + all_time + "\u5206\u949f\uff09");
		tv_time_money.setText(time_money + "\u5143");
	}

	/**
	 * Queries the driven distance from the trace service and broadcasts it to
	 * the meter receiver.
	 */
	public void getDistance(final String stime, final String time) {
		LBSTraceClient client = new LBSTraceClient(getApplicationContext());
		// Baidu trace service id
		long serviceId = 0;
		// The trace entity is the "licence" value from the "user" preferences. An empty string is
		// sent when that value is missing.
		String entityName = sp.getString("licence", "");
		OnTrackListener trackListener = new OnTrackListener() {

			@Override
			public void onRequestFailedCallback(String arg0) {
				System.out.println("track\u8bf7\u6c42\u5931\u8d25\u56de\u8c03\u63a5\u53e3\u6d88\u606f : "

				+ arg0);
				// The track callback may arrive off the main thread. The retry goes through
				// runOnUiThread so the refresh is posted from the main thread and fires on the
				// activity's handler 9 s later.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// the next order refresh queries the distance again
						refreshOrder();
					}
				});
			}

			public void onQueryDistanceCallback(String arg0) {
				super.onQueryDistanceCallback(arg0);
				System.out.println("\u67e5\u8be2\u5386\u53f2\u8f68\u8ff9\u56de\u8c03\u63a5\u53e3\u6d88\u606f : "

				+ arg0);
				String status = JsonUtil.throughNameGetValue(
						ExpressBusInfoActivity.this, arg0, "status");
				// Status "0" goes out as a broadcast instead of a direct call, so the distance
				// reaches MeterReceiver, which picks the running or final meter request from
				// isEnd. Status "2" shows the server message, and any other status is dropped
				// without feedback.
				if (status.equals("0")) {
					String distance = JsonUtil.throughNameGetValue(
							ExpressBusInfoActivity.this, arg0, "distance");
					Intent intent = new Intent("com.draratra.driver.meter");
					intent.putExtra("distance", distance);
					sendBroadcast(intent);

				} else if (status.equals("2")) {
					final String message = JsonUtil.throughNameGetValue(
							ExpressBusInfoActivity.this, arg0, "message");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ExpressBusInfoActivity.this,
									message + "\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d", Toast.LENGTH_SHORT)
									.show();
						}
					});

				}
			}
		};
		// Arguments, in order: the service id, the entity, 1, the processing options (denoise,
		// vacuate, map-match), driving mode, and the start and end times parsed from the strings
		// passed in.
		client.queryDistance(serviceId, entityName, 1,
				"need_denoise=1,need_vacuate=1,need_mapmatch=1", "driving",
				Integer.parseInt(stime), Integer.parseInt(time), trackListener);

	}

	/**
	 * Schedules the next order status request.
	 */
	public void refreshOrder() {
		// Posts a single refresh 9000 ms later. Repeated polling needs another call for each
		// round, and the end-ride tap and onDestroy cancel any refresh still pending.
		handler.postDelayed(runable, 9000);
	}

	/**
	 * Style 1 shows the main button with btn_arrive. Styles 2 to 4 show only the main button, each
	 * with its own label and background. The label set here is what onClick reads to decide what a
	 * tap does, so labels and onClick checks must change together.
	 */
	public void setButtonStyle(int style) {
		switch (style) {
		case 1:
			ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_already.setText("\u4e58\u5ba2\u5df2\u4e0a\u8f66(\u5f00\u59cb\u8ba1\u4ef7)");
			btn_arrive.setVisibility(View.VISIBLE);
			break;
		case 2:
			ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_bg_orange);
			btn_already.setText("\u786e\u5b9a\u9884\u7ea6");
			btn_arrive.setVisibility(View.GONE);
			break;
		case 3:
			ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_arrive.setVisibility(View.GONE);
			btn_already.setText("\u4e58\u5ba2\u5df2\u9001\u8fbe\u76ee\u7684\u5730(\u7ed3\u675f\u8ba1\u4ef7)");
			break;
		case 4:
			ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_already.setText("\u5b8c\u6210\u8ba2\u5355");
			btn_arrive.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Each call resets the configuration to defaults, which sets font scale to 1.0, and
		// applies it to the shared Resources. The sp text sizes set in setText therefore ignore
		// the system font-size setting.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		// Tells the order list to reload when this screen closes, whatever way it closes.
		Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
		sendBroadcast(intent);
		baidumap.clear();
		mSearch.destroy();
		mapview.onDestroy();
		PgyCrashManager.unregister();
		// Removes the pending refresh so the runnable doesn't fire after the activity and its
		// views are gone.
		handler.removeCallbacks(runable);
		unregisterReceiver(showMainActivityReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(locationReceiver);
		unregisterReceiver(meterReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// One intent is prepared up front and filled per branch. REORDER_TO_FRONT brings an
		// existing instance of the target activity forward instead of stacking a new one.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (v.getId() == view.getId()) {
			intent.setClass(ExpressBusInfoActivity.this, MeterInfoActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_more:
				if (rl_more.getVisibility() == View.GONE) {
					rl_more.setVisibility(View.VISIBLE);
				} else {
					rl_more.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_already:
				// The action is chosen from the current label, which setButtonStyle sets. If
				// setText left the label unchanged, an old label still decides what the tap does.
				if (btn_already.getText().toString().contains("\u786e\u5b9a\u9884\u7ea6")) {
					business.requestChangeYYStatus(order.getId());
				} else if (btn_already.getText().toString().contains("\u4e58\u5ba2\u5df2\u4e0a\u8f66")) {
					business.requestCatchGuest(order.getId());
					// The new route toward the destination is drawn right away, without waiting
					// for the catch-guest request's result.
					Driverlineg(1);
				} else if (btn_already.getText().toString()
						.contains("\u4e58\u5ba2\u5df2\u9001\u8fbe\u76ee\u7684\u5730")) {
					dialog = PublicUtil.createLoadingDialog(this, "\u6b63\u5728\u8bf7\u6c42...");
					dialog.show();
					// Ending the ride turns on the final-meter mode, cancels the pending periodic
					// refresh and fetches the order at once. The distance broadcast that follows
					// then goes to requestMeterEnd. The loading dialog is stored in the shared
					// field.
					isEnd = true;
					handler.removeCallbacks(runable);
					business.requestOrder(order.getId());
				} else if (btn_already.getText().toString().contains("\u5b8c\u6210\u8ba2\u5355")) {
					finish();
				}
				break;
			case R.id.iv_position:
				intent.setClass(ExpressBusInfoActivity.this,
						NavigationActivity.class);
				// NavigationActivity answers with result code 1064 for built-in navigation or 1065
				// for the external map app, and onActivityResult handles both.
				startActivityForResult(intent, 1063);
				break;
			case R.id.iv_contact:
				// Completed (status "6") and cancelled ("0" or "-1") orders show a toast and
				// return early. That return also skips closing the more menu at the end of this
				// method.
				if (order.getStatus().equals("6")) {
					Toast.makeText(this, "\u8ba2\u5355\u5df2\u5b8c\u6210\uff0c\u5982\u9700\u8054\u7cfb\u4e58\u5ba2\u8bf7\u62e8\u6253\u5ba2\u670d\u70ed\u7ebf", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (order.getStatus().equals("0")) {
					Toast.makeText(this, "\u8ba2\u5355\u5df2\u53d6\u6d88\uff0c\u5982\u9700\u8054\u7cfb\u4e58\u5ba2\u8bf7\u62e8\u6253\u5ba2\u670d\u70ed\u7ebf", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (order.getStatus().equals("-1")) {
					Toast.makeText(this, "\u8ba2\u5355\u5df2\u53d6\u6d88\uff0c\u5982\u9700\u8054\u7cfb\u4e58\u5ba2\u8bf7\u62e8\u6253\u5ba2\u670d\u70ed\u7ebf", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				intent.setClass(ExpressBusInfoActivity.this, ContactActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			case R.id.ll_remark:
				intent.setAction(Intent.ACTION_DIAL);
				// Without "tel:" in the remark, the dial intent is started with no number.
				if (order.getRemark().contains("tel:")) {
					String[] str = order.getRemark().split("tel:", -1);
					intent.setData(Uri.parse("tel:" + str[1]));
				}
				startActivity(intent);
				break;
			case R.id.ll_down:
				if (!isShow) {
					isShow = true;
					iv_down.setBackgroundResource(R.drawable.iconfont_up_one);
					tv_down.setText("\u9690\u85cf\u66f4\u591a\u4fe1\u606f");
					ll_money.setVisibility(View.VISIBLE);
					// Expanding shows the money row always. The remark, booking and award rows
					// appear only when their values are non-empty, and for the award not exactly
					// "0.00". Collapsing hides all four.
					if (!order.getRemark().equals("")) {
						ll_remark.setVisibility(View.VISIBLE);
					}
					if (!order.getSubscribeTime().equals("")) {
						ll_yy_group.setVisibility(View.VISIBLE);
					}
					if(!order.getH_id().equals("0.00")){
						ll_award.setVisibility(View.VISIBLE);
					}

				} else {
					isShow = false;
					iv_down.setBackgroundResource(R.drawable.iconfont_down_one);
					tv_down.setText("\u67e5\u770b\u66f4\u591a\u4fe1\u606f");
					ll_money.setVisibility(View.GONE);
					ll_remark.setVisibility(View.GONE);
					ll_yy_group.setVisibility(View.GONE);
					ll_award.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_arrive:
				business.requestArrive(order.getId());
				break;
			case R.id.ll_cash:
				business.requestExpressBusCharge(order.getId());
				break;
			case R.id.ll_cancel:
				intent.setClass(ExpressBusInfoActivity.this,
						CancelOrderActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			case R.id.ll_complain:
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ sp.getString("police_phone", "")));
				startActivity(intent);
				break;
			case R.id.ll_help:
				intent.setClass(ExpressBusInfoActivity.this, HelpingActivity.class);
				intent.putExtra("or_id", order.getId());
				startActivity(intent);
				break;
			default:
				break;
			}
			// Any tap other than the more button closes an open more menu. Tapping tv_more itself
			// only toggles it.
			if (rl_more.getVisibility() == View.VISIBLE
					&& v.getId() != R.id.tv_more)
				rl_more.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity (not consumed by a child view) also close the more menu.
		// Returning false leaves the event unhandled.
		if (rl_more.getVisibility() == View.VISIBLE) {
			rl_more.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * Draws the car marker at MainActivity's last position and removes the previous marker first,
	 * so at most one car marker stays. With isMeter, the meter view is shown as an info window 72
	 * px above that point. The map is then centred there.
	 */
	public void currentPoint(boolean isMeter) {
		BitmapDescriptor carIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_car);
		LatLng sll = new LatLng(MainActivity.instance.lat,
				MainActivity.instance.lon);
		OverlayOptions option = new MarkerOptions().position(sll).icon(carIcon);
		if (marker != null)
			marker.remove();
		if (isMeter) {
			mInfoWindow = new InfoWindow(view, sll, -72);
			baidumap.showInfoWindow(mInfoWindow);
		}
		marker = (Marker) baidumap.addOverlay(option);
		marker.setToTop();
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		baidumap.setMapStatus(mMapStatusUpdate);
	}

	public boolean getLatLon() {
		boolean hasLocation = false;
		// A zero latitude or longitude counts as no fix. For example (31.2, 0) returns false and
		// leaves drivlatlon unchanged.
		if (MainActivity.instance.lon != 0 && MainActivity.instance.lat != 0) {
			drivlatlon = new LatLng(MainActivity.instance.lat,
					MainActivity.instance.lon);
			hasLocation = true;
		}
		return hasLocation;
	}

	public void FinishOrder() {
		business.requestFinishOrder(order.getId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code pairs: request 1057 with result 1058 finishes the order. Request 1063 comes from
		// the position button, with result 1064 for built-in navigation and 1065 for the external
		// app.
		if (requestCode == 1057 && resultCode == 1058) {
			FinishOrder();
		} else if (requestCode == 1063 && resultCode == 1064) {
			if (!getLatLon()) {
				Toast.makeText(ExpressBusInfoActivity.this, "\u6b63\u5728\u83b7\u53d6\u5b9a\u4f4d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_SHORT).show();
			} else {
				// If the navigation SDK hasn't finished initialising, the result is ignored with
				// no message.
				if (BaiduNaviManager.isNaviInited()) {
					double lat = 0.0;
					double lon = 0.0;
					// The target follows the phase: the pick-up point while p_status is "0", the
					// destination while it is "1".
					if(order.getP_status().equals("0")){
						lat = Double.valueOf(order.getStartLat());
						lon = Double.valueOf(order.getStartLon());
					}else if(order.getP_status().equals("1")) {
						lat =  Double.valueOf(order.getEndLat());
						lon =  Double.valueOf(order.getEndLon());
					}

					routeplanToNavi(new LatLng(lat,lon));
				}
			}
		} else if (requestCode == 1063 && resultCode == 1065) {
			// The external app is found by package name and given the same phase-dependent target
			// as the built-in branch.
			if (PublicUtil.isInstallByRead("com.autonavi.minimap")) {
				if(order.getP_status().equals("0")){
					PublicUtil.goToNaviActivity(ExpressBusInfoActivity.this,
							getPackageName(), null, order.getStartLat(),order.getStartLon(),"0", "2");
				}else if(order.getP_status().equals("1")) {
					PublicUtil.goToNaviActivity(ExpressBusInfoActivity.this,
							getPackageName(), null, order.getEndLat(),order.getEndLon(),"0", "2");
				}
			} else {
				Toast.makeText(ExpressBusInfoActivity.this, "\u60a8\u7684\u624b\u673a\u4e2d\u672a\u53d1\u73b0\u9ad8\u5fb7\u5730\u56fe",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Plans a driving route from the current position to the pick-up point
	 * (type 0) or the destination (type 1).
	 */
	private void Driverlineg(int type) {
		// The map is cleared before the asynchronous search starts, so old routes and markers
		// disappear even if the search later fails.
		baidumap.clear();
		if (MainActivity.instance != null) {
			LatLng sll = new LatLng(MainActivity.instance.lat, MainActivity.instance.lon);
			LatLng ell = null;
			if (type == 0) {
				// useDefaultIcon is read by the overlay when the search result arrives, where it
				// chooses the passenger icon for pick-up routes and the end icon for destination
				// routes. A second call made before the first result arrives changes the icon used
				// for that earlier route.
				useDefaultIcon = true;
				ell = new LatLng(Double.parseDouble(order.getStartLat()),
						Double.parseDouble(order.getStartLon()));

			} else if (type == 1) {
				useDefaultIcon = false;
				ell = new LatLng(Double.parseDouble(order.getEndLat()),
						Double.parseDouble(order.getEndLon()));
			}
			// Only the order point is converted from COMMON coordinates. The driver position from
			// MainActivity is passed to the search as is.
			ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell)
					.convert();
			PlanNode sNode = PlanNode.withLocation(sll);
			PlanNode eNode = PlanNode.withLocation(ell);
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(sNode).to(
					eNode));
		} else {
			Toast.makeText(this, "\u6b63\u5728\u83b7\u53d6\u5b9a\u4f4d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns true when external storage is mounted and the app folder already exists or was just
	 * created. It returns false when storage is unavailable, when mkdir fails, or when mkdir
	 * throws.
	 */
	private boolean initDirs() {
		boolean created = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					if (!f.mkdir()) {
						return created;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return created;
				}
			}
			created = true;
		}
		return created;
	}

	private void initNavi() {
		// On success the listener applies initSetting. The TTS handler passed here is ttsHandler.
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						ExpressBusInfoActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					public void initStart() {
					}

					public void initSuccess() {
						initSetting();
					}

					public void initFailed() {
					}
				}, null, ttsHandler, null);

	}

	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Starts turn-by-turn navigation from the driver's position to the given
	 * target, unless the target is closer than 50 metres.
	 */
	private void routeplanToNavi(LatLng targetLatLon) {
		// The loading dialog goes into the shared static field, so the route-plan listener, or the
		// too-close branch below, can cancel it.
		dialog = PublicUtil.createLoadingDialog(this, "\u5bfc\u822a\u52a0\u8f7d\u4e2d...");
		dialog.show();
		PlanNode stNode = PlanNode.withLocation(drivlatlon);
		// The target is converted from COMMON coordinates before the distance check, so the
		// distance is measured between points in the same coordinate system.
		LatLng lng=new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(targetLatLon).convert();
		PlanNode enNode = PlanNode.withLocation(lng);
		// Distance in metres, rounded half-up to two decimals before the comparison. For example
		// 49.996 rounds to 50.00 and still navigates, while 49.994 becomes 49.99 and only shows
		// the too-close toast.
		double distanceValue=DistanceUtil.getDistance(drivlatlon, lng);
		BigDecimal bDecimal=new BigDecimal(distanceValue);
		bDecimal=bDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
		distanceValue=bDecimal.doubleValue();
		if(distanceValue<50){
			Toast.makeText(ExpressBusInfoActivity.this,
					"\u8ddd\u79bb\u76ee\u7684\u5730\u8fc7\u8fd1\uff0c\u65e0\u9700\u5bfc\u822a", Toast.LENGTH_SHORT)
					.show();
			dialog.cancel();
		}else {
			// Both navigation nodes are built from BD09LL coordinates, the map coordinates used
			// for the driver position and the converted target.
			BNRoutePlanNode sNode = new BNRoutePlanNode(stNode.getLocation().longitude,
					stNode.getLocation().latitude, "", null,
					BNRoutePlanNode.CoordinateType.BD09LL);
			BNRoutePlanNode eNode = new BNRoutePlanNode(enNode.getLocation().longitude,
					enNode.getLocation().latitude, "", null,
					BNRoutePlanNode.CoordinateType.BD09LL);
			if (stNode != null && enNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				// Start and end are passed as a two-element list. The listener keeps the start
				// node so the guide screen gets it when route planning succeeds.
				BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
						new DemoRoutePlanListener(sNode));
			}
		}

	}

	/**
	 * Fixed navigation preferences applied after each successful SDK initialisation, followed by
	 * closing any loading dialog still showing.
	 */
	private void initSetting() {
		BNaviSettingManager.setDayNightMode(1);
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		BNaviSettingManager.setVoiceMode(0);
		BNaviSettingManager.setPowerSaveMode(1);
		BNaviSettingManager.setRealRoadCondition(1);
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
	}

	/**
	 * Receives the result of launchNavigator. It opens the guide screen on success or shows a
	 * toast on failure, and cancels the shared loading dialog in both cases.
	 */
	public class DemoRoutePlanListener implements
			BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Log.e("-------------", "-------------\u7b97\u8def\u6210\u529f");
			Intent intent = new Intent(ExpressBusInfoActivity.this,
					StartGuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The guide screen reads the start node under the ROUTE_PLAN_NODE key.
			intent.putExtra(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			startActivity(intent);
			dialog.cancel();
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(ExpressBusInfoActivity.this, "\u7b97\u8def\u5931\u8d25", Toast.LENGTH_SHORT)
					.show();
			dialog.cancel();
		}

	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen only when the int extra "type" is 1. A missing extra counts as 0
			// and is ignored.
			if (intent.getIntExtra("type", 0) == 1) {

				ExpressBusInfoActivity.this.finish();
			}
		}

	}

	class CancelOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a cancellation whose "id" extra equals this order's id closes the screen. A
			// missing extra never matches.
			if (order != null
					&& order.getId().equals(intent.getStringExtra("id"))) {
				ExpressBusInfoActivity.this.finish();
			}
		}

	}

	class MeterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Before the end tap, each distance updates the running fare. After it, the pending
			// refresh is cancelled first so no further poll competes with the final meter request,
			// which gets the whole order.
			if (!isEnd) {
				business.requestMeter(intent.getStringExtra("distance"), order
						.getId());
			} else {
				handler.removeCallbacks(runable);
				business.requestMeterEnd(intent.getStringExtra("distance"),
						order);
			}

		}
	}

	class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cancelled orders (status "0") ignore location updates. During pick-up the car marker
			// moves without the meter; during the ride the meter window follows it. Other p_status
			// values draw nothing.
			if (!order.getStatus().equals("0")) {
				if (order.getP_status().equals("0")) {
					currentPoint(false);
				} else if (order.getP_status().equals("1")) {
					currentPoint(true);
				}
			}

		}

	}

	/**
	 * Route overlay drawn for Driverlineg's searches. It draws a light-blue line (RGB 18, 183,
	 * 246), and the end marker depends on useDefaultIcon as it is when the result arrives.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public int getLineColor() {
			return Color.rgb(18, 183, 246);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_s) : BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_s);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_passenger)
					: BitmapDescriptorFactory
							.fromResource(R.drawable.iconfont_e);
		}
	}

}
