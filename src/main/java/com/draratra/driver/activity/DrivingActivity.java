/*
 * Screen a driver uses while carrying out one order: it takes the Order from the launching intent,
 * asks RequestBusiness for fresh order data, and its public setText and setMetet fill the labels
 * and meter view from string values. setText picks the action button, the title and the map
 * content from status and p_status. The map shows a driving route to the pickup or to the
 * destination, or just start and end markers once the order is cancelled or done. Four broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, close the screen, forward trace
 * distances to metering and move the car marker. A trace distance query broadcasts on the meter
 * action, and MeterReceiver turns that into an ongoing or final meter request depending on isEnd.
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
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程中
 */

public class DrivingActivity extends Activity implements View.OnClickListener {
	/**
	 * Labels from tv_all_money1 through tv_time_money live in the separately inflated meter view;
	 * the rest come from the activity layout.
	 */
	private TextView tv_distance, tv_distance_money, tv_time, tv_all_time,
			tv_time_money, tv_start_place,
			tv_end_place,tv_award, tv_start_distance, tv_start_money, tv_people, tv_money,
			tv_remark,tv_title, tv_all_money1,tv_all_money2,tv_payStatus,tv_down,tv_more;
	private LinearLayout ll_award,ll_btn_group, ll_yy_group,ll_money, ll_people, ll_remark,ll_down,ll_cancel,ll_complain,ll_help;
	private FrameLayout rl_more;
	private ImageView iv_contact, tv_back,iv_down,iv_position;
	private Button btn_arrive, btn_already;
	/**
	 * view is the inflated meter layout, never added to the activity layout; currentPoint shows it
	 * in an InfoWindow above the car, and clicking it opens MeterInfoActivity.
	 */
	private View  view,view_cancel,view_help;
	/**
	 * True while routing to the pickup and false while routing to the destination;
	 * MyDrivingRouteOverlay reads it to choose the route's end icon.
	 */
	boolean useDefaultIcon=true;
	public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
	public static final String RESET_END_NODE = "resetEndNode";
	public static final String VOID_MODE = "voidMode";
	/**
	 * Extra key under which DemoRoutePlanListener passes the start node to StartGuideActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	/**
	 * Folder created under external storage and handed to the navigation SDK; mSDCardPath holds
	 * the storage root once initDirs succeeds.
	 */
	private static final String APP_FOLDER_NAME = "QuJianPinCheDriver";
	private String mSDCardPath = null;
	private PolylineOptions polylineOptions;
	private MapView mapview;
	private ShowMainActivityReceiver showMainActivityReceiver;
	private CancelOrderReceiver cancelOrderReceiver;
	private MeterReceiver meterReceiver;
	private LocationReceiver locationReceiver;
	/**
	 * Order being driven, required as the "order" extra; almost every method reads its fields, so
	 * a missing extra fails in onCreate.
	 */
	public Order order;
	private RequestBusiness business;
	private BaiduMap baidumap;
	/**
	 * Driver position copied by getLatLon; it is the start point for routeplanToNavi.
	 */
	private LatLng drivlatlon;
	/**
	 * marker is the single car marker replaced on each location broadcast; mMoveMarker sits on the
	 * first point of a drawn history track.
	 */
	private Marker marker, mMoveMarker;
	/**
	 * History track polyline; getAngle and getSlope read its points.
	 */
	private Polyline mVirtureRoad;
	private InfoWindow mInfoWindow;
	/**
	 * Loading dialog for in-app navigation, static so DemoRoutePlanListener and initSetting can
	 * dismiss it; onDestroy sets it back to null.
	 */
	public static Dialog dialog;
	public LocationClient mLocationClient;
	private SharedPreferences sp;
	RoutePlanSearch mSearch = null;
	/**
	 * Set when the driver ends metering; afterwards MeterReceiver sends a final meter request
	 * instead of an ongoing one.
	 */
	private boolean isEnd = false;
	/**
	 * The handler and runable below re-request the order; refreshOrder schedules the runable, and
	 * ending the trip or destroying the screen removes it.
	 */
	private Handler handler = new Handler();
	private Runnable runable = new Runnable() {

		@Override
		public void run() {
			business.requestOrder(order.getId());
		}
	};
	/**
	 * Whether the extra-information rows are expanded; toggled by the ll_down click.
	 */
	private boolean isShow = false;
	/**
	 * Page number for the history track query, 5000 points per page; historylist collects points
	 * across all pages.
	 */
	int pageIndex = 1;
	List<LatLng> historylist = new ArrayList<LatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_driving);
		// getSerializableExtra is cast straight to Order, and the next lines already dereference
		// it.
		order = (Order) getIntent().getSerializableExtra("order");
		// The "user" preferences supply the vehicle licence used as trace entity name and the
		// phone number dialled for complaints.
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// initView must run first: it creates mSearch and the map that the initial setText call
		// may already use to plan a route.
		initView();
		business = new RequestBusiness(this);
		business.requestOrder(order.getId());
		TApplication.getInstance().addActivity(this);
		// Each receiver listens for one app-wide action; all four are unregistered in onDestroy.
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter homeFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, homeFilter);
		PgyCrashManager.register(this);
		cancelOrderReceiver = new CancelOrderReceiver();
		IntentFilter cancelOrderFilter = new IntentFilter(
				"com.draratra.driver.cancelorder");
		registerReceiver(cancelOrderReceiver, cancelOrderFilter);
		meterReceiver = new MeterReceiver();
		IntentFilter meterFilter = new IntentFilter(
				"com.draratra.driver.meter");
		registerReceiver(meterReceiver, meterFilter);
		locationReceiver = new LocationReceiver();
		IntentFilter locationFilter = new IntentFilter(
				"com.draratra.driver.location");
		registerReceiver(locationReceiver, locationFilter);
	}

	@Override
	protected void onStart() {
		// Navigation is only initialised when the external storage folder exists or could be
		// created.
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
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initView() {
		// Inflated without a parent so it can later be handed to an InfoWindow.
		view = View.inflate(this, R.layout.item_meter, null);
		view.setOnClickListener(this);
		tv_all_money1=(TextView) view.findViewById(R.id.tv_all_money1);
		tv_all_money2=(TextView) view.findViewById(R.id.tv_all_money2);
		tv_start_distance = (TextView) view
				.findViewById(R.id.tv_start_distance);
		tv_start_money = (TextView) view
				.findViewById(R.id.tv_start_money);
		tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		tv_distance_money = (TextView) view
				.findViewById(R.id.tv_distance_money);
		tv_all_time = (TextView) view.findViewById(R.id.tv_all_time);
		tv_time_money = (TextView) view.findViewById(R.id.tv_time_money);
		btn_already = (Button) findViewById(R.id.btn_already);
		btn_arrive = (Button) findViewById(R.id.btn_arrive);
		tv_back = (ImageView) findViewById(R.id.tv_back);
		tv_start_place = (TextView) findViewById(R.id.tv_start_place);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_end_place = (TextView) findViewById(R.id.tv_end_place);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_contact = (ImageView) findViewById(R.id.iv_contact);
		tv_payStatus=(TextView) findViewById(R.id.tv_payStatus);
		tv_down=(TextView) findViewById(R.id.tv_down);
		tv_more=(TextView) findViewById(R.id.tv_more);
		tv_award=(TextView) findViewById(R.id.tv_award);
		ll_award=(LinearLayout) findViewById(R.id.ll_award);
		ll_btn_group=(LinearLayout) findViewById(R.id.ll_btn_group);
		ll_yy_group=(LinearLayout) findViewById(R.id.ll_yy_group);
		ll_money=(LinearLayout) findViewById(R.id.ll_money);
		ll_people=(LinearLayout) findViewById(R.id.ll_people);
		ll_remark=(LinearLayout) findViewById(R.id.ll_remark);
		rl_more=(FrameLayout) findViewById(R.id.rl_more);
		ll_down=(LinearLayout) findViewById(R.id.ll_down);
		ll_cancel=(LinearLayout) findViewById(R.id.ll_cancel);
		ll_complain=(LinearLayout) findViewById(R.id.ll_complain);
		ll_help=(LinearLayout) findViewById(R.id.ll_help);
		iv_down=(ImageView) findViewById(R.id.iv_down);
		iv_position=(ImageView) findViewById(R.id.iv_position);
		view_cancel=findViewById(R.id.view_cancel);
		view_help=findViewById(R.id.view_help);
		mapview = (MapView) findViewById(R.id.mapview);
		baidumap = mapview.getMap();
		baidumap.setTrafficEnabled(true);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(routeplan);
		mapview.showZoomControls(false);
		// Centres the map on MainActivity's last known location; MainActivity.instance must
		// already exist here.
		LatLng ll = new LatLng(MainActivity.instance.lat,
				MainActivity.instance.lon);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(ll).build());
		baidumap.setMapStatus(mMapStatusUpdate);
		// Initial fill from the stored order with empty time fields, so no distance query starts,
		// and "0.00" tip and award, so no tip text is added.
		setText(order.getStartPlace(), order.getEndPlace(), order.getPhone(),
				order.getPeople(), order.getStatus(), order.getMoney(),
				order.getPayStatus(), order.getRemark(),
				order.getSubscribeTime(), order.getP_status(),
				order.getYyStatus(), order.getChartered_bus(), "", "", "",
				"0.00", order.getOthers(), "0.00");

		btn_already.setOnClickListener(this);
		btn_arrive.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		iv_contact.setOnClickListener(this);
		iv_position.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		ll_down.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		ll_complain.setOnClickListener(this);
	}
  public void setDefaultMap(){
	    // Clears every overlay, including any route and car marker, then draws only the order's
	    // start and end.
	    baidumap.clear();
	    baidumap.setTrafficEnabled(false);
	  	BitmapDescriptor bitmp1 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_s);
		LatLng sll = new LatLng(Double.parseDouble(order.getStartLat()),
				Double.parseDouble(order.getStartLon()));
		// Order coordinates are stored as COMMON type and converted into the map's own coordinates
		// before placing markers; the same conversion is used wherever the order's points are
		// drawn.
		sll = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(sll)
				.convert();
		OverlayOptions option1 = new MarkerOptions().position(sll).icon(
				bitmp1);
		baidumap.addOverlay(option1);
		
		BitmapDescriptor bitmp2 = BitmapDescriptorFactory
                .fromResource(R.drawable.iconfont_e);
        LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()),
                Double.parseDouble(order.getEndLon()));
        ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell)
                .convert();
        OverlayOptions option2 = new MarkerOptions().position(ell).icon(
                bitmp2);
        baidumap.addOverlay(option2);
		
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).zoom(14)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// mMapStatusUpdate is only applied when it and the map are present.
		if (baidumap != null && mMapStatusUpdate != null) {
			baidumap.setMapStatus(mMapStatusUpdate);
		}
  }
	/**
	 * All values arrive as strings, and status, p_status and yy_status are compared as text, so
	 * "0" and 0 are not interchangeable here.
	 */
	public void setText(String start_place, String end_place, String phone,
			String people, String status, String money, String payStatus,
			String remark, String subscribeTime, String p_status,
			String yy_status, String chartered_bus, String time, String stime,
			String etime, String thank_tip, String others,String h_id) {
		tv_start_place.setText(start_place);
		tv_end_place.setText(end_place);
		tv_payStatus.setText(payStatus);
		// The award label always shows h_id in yuan; the row holding it only becomes visible
		// through the ll_down toggle when the order's H_id is not "0.00".
		tv_award.setText(h_id+"元");
		// Example: money "25" with thank_tip "5.00" shows "25元（小费5.00元）" at 14sp; with thank_tip
		// "0.00" it shows "25元" at 18sp.
		tv_money.setText(money+"元"+(thank_tip.equals("0.00")?"":"（小费"+thank_tip+"元）"));
		if (thank_tip.equals("0.00")) {
			tv_money.setTextSize(18f);
		}else {
			tv_money.setTextSize(14f);
		}
		// Example: remark "call me tel:123" splits into "call me " and "123" and is shown as "call
		// me (123)"; only then does tapping the row dial the number.
		if (remark.contains("tel:")) {
			String[] str = remark.split("tel:", -1);
			tv_remark.setText(str[0] + "(" + str[1] + ")");
			ll_remark.setOnClickListener(this);
		}
		tv_time.setText(subscribeTime);
		// Pickup phase: an order without subscribe time, or a booked one with yy_status "1", gets
		// the boarding button; a booked one with yy_status "0" must first be confirmed.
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
			// Trip phase: the end-metering button is shown, and a trace distance query runs only
			// when both start time and current time are given.
			setButtonStyle(3);
			if (!time.equals("") && !stime.equals("")) {
				getDistance(stime, time);
			}
		}else if (p_status.equals("2")) {
			// Order delivered: if the button still shows end metering, the driver just ended the
			// trip here and gets the complete button; otherwise the button group is hidden.
			if (btn_already.getText().toString().contains("乘客已送达目的地")) {
				setButtonStyle(4);
			}else {
				ll_btn_group.setVisibility(View.GONE);
			}
		}
		// Status "0" and "-1" are the states the contact button treats as cancelled; they override
		// the phase and fall back to the start and end markers.
		if (status.equals("0")||status.equals("-1")) {
			tv_title.setText(order.getO_type());
			iv_position.setVisibility(View.GONE);
			ll_cancel.setVisibility(View.GONE);
			ll_help.setVisibility(View.GONE);
			view_cancel.setVisibility(View.GONE);
			view_help.setVisibility(View.GONE);
			ll_btn_group.setVisibility(View.GONE);
			setDefaultMap();
		}else if (p_status.equals("0")) {
			// The title doubles as the current phase marker, so repeated refreshes in the same
			// phase do not clear the map and search the route again.
			if (!tv_title.getText().toString().equals("去接乘客")) {
				tv_title.setText("去接乘客");
				iv_position.setVisibility(View.VISIBLE);
				ll_cancel.setVisibility(View.VISIBLE);
				view_cancel.setVisibility(View.VISIBLE);
				ll_help.setVisibility(View.GONE);
				view_help.setVisibility(View.GONE);
				Driverlineg(0);
			}
		} else if (p_status.equals("1")) {
			if (!tv_title.getText().toString().equals("去送乘客")) {
				tv_title.setText("去送乘客");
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
	}

	/**
	 * Formats meter values, for example distance "3.2" becomes "（3.2公里）" and time_money "4"
	 * becomes "4元".
	 */
	public void setMetet(String all_money1, String all_money2, String start_distance,
			String start_money, String distance, String distance_money,
			String all_time, String time_money) {
		tv_all_money1.setText(all_money1);
		tv_all_money2.setText(all_money2);
		tv_start_distance.setText("（"+start_distance + "公里）");
		tv_start_money.setText(start_money + "元");
		tv_distance.setText("（"+distance + "公里）");
		tv_distance_money.setText(distance_money + "元");
		tv_all_time.setText("（"+all_time + "分钟）");
		tv_time_money.setText(time_money + "元");
	}

	/**
	 * stime and time are parsed with Integer.parseInt, so both must be numeric strings or a
	 * NumberFormatException is thrown before the query starts.
	 */
	public void getDistance(final String stime, final String time) {
		// 1.初始化轨迹服务客户端
		LBSTraceClient client = new LBSTraceClient(getApplicationContext());
		// 2.请求标识
		final long serviceId = 123292;
		// The trace entity is the vehicle licence from preferences, empty when none is stored.
		final String entityName = sp.getString("licence", "");
		// 3.查询里程回调接口实现，实现OnTrackListener事件监听器
		OnTrackListener trackListener = new OnTrackListener() {
			// 请求失败回调接口
			@Override
			public void onRequestFailedCallback(String arg0) {
				// The failure is only logged and a later order refresh is scheduled on the main
				// thread.
				System.out.println("track请求失败回调接口消息 : " + arg0);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 请求失败时由下一次订单刷新重新查询里程
						refreshOrder();
					}
				});
			}

			// 查询里程回调接口
			@Override
			public void onQueryDistanceCallback(String arg0) {
				// Status "0" carries the distance, which is broadcast on the meter action and
				// handled by MeterReceiver; status "2" shows the service message in a toast; any
				// other status is ignored.
				super.onQueryDistanceCallback(arg0);
				System.out.println("查询历史轨迹回调接口消息 : " + arg0);
				String status = JsonUtil.throughNameGetValue(
						DrivingActivity.this, arg0, "status");
				if (status.equals("0")) {
					String distance = JsonUtil.throughNameGetValue(
							DrivingActivity.this, arg0, "distance");
					Intent intent = new Intent(
							"com.draratra.driver.meter");
					intent.putExtra("distance", distance);
					DrivingActivity.this.sendBroadcast(intent);
				}else if (status.equals("2")) {
					final String message = JsonUtil.throughNameGetValue(
							DrivingActivity.this, arg0, "message");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(DrivingActivity.this, message+"，请联系客服", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		// 4.查询里程等信息，trackListener为OnTrackListener类的实现类
		client.queryDistance(serviceId, entityName,
				1, // unit,里程单位
						// 用于纠偏的参数，多个参数之间用逗号分隔
				"need_denoise=1,need_vacuate=1,need_mapmatch=0",
				"driving", Integer.parseInt(stime), Integer.parseInt(time),
				trackListener);
	}

	/**
	 * Fetches one page per call and calls itself for the next page, so the polyline is only drawn
	 * after the last page; both times must be numeric strings.
	 */
	public void getHistory(final String stime, final String etime) {
		// 1.初始化轨迹服务客户端
		LBSTraceClient client = new LBSTraceClient(getApplicationContext());
		// 2.请求标识
		final long serviceId = 123292;
		final String entityName = sp.getString("licence", "");
		// 3.查询历史轨迹回调接口实现，实现OnTrackListener事件监听器
		OnTrackListener trackListener = new OnTrackListener() {
			// 请求失败回调接口
			@Override
			public void onRequestFailedCallback(String arg0) {
				System.out.println("track请求失败回调接口消息 : " + arg0);
				// A failed query falls back to the plain start and end markers.
				setDefaultMap();
			}

			// 查询历史轨迹回调接口
			@Override
			public void onQueryHistoryTrackCallback(String arg0) {
				super.onQueryHistoryTrackCallback(arg0);
				try {
					String points = JsonUtil.throughNameGetValue(
							DrivingActivity.this, arg0, "points");
					String[] pointsArray = JsonUtil
							.jsonArrayToStringArray(points);
					for (int i = 0; i < pointsArray.length; i++) {
						String point = pointsArray[i];
						// Each point string has its first and last character stripped, then the
						// part before the comma is read as longitude and the part after it as
						// latitude.
						String split = point.substring(1, point.length() - 1);
						String lon = split.split(",")[0];
						String lat = split.split(",")[1];
						LatLng latLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
						historylist.add(latLng);
					}
					// Example with total 12000: page 1 gives 5000 points and 12000 > 5000 fetches
					// page 2, 12000 > 10000 fetches page 3, 12000 > 15000 is false and the track
					// is drawn.
					int total = new JSONObject(arg0).getInt("total");
					// 还有未取回的分页时继续查询下一页
					if (total > pageIndex * 5000) {
						pageIndex++;
						getHistory(stime, etime);
					} else if (historylist.size() < 2) {
						// 不足两个点时无轨迹可画
						setDefaultMap();
					} else {
						// Drawing happens on the main thread; reaching this branch guarantees at
						// least two points, which getAngle(0) needs.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								polylineOptions = new PolylineOptions()
										.points(historylist)
										.width(10)
										.color(getResources().getColor(
												R.color.theme_color));
								mVirtureRoad = (Polyline) baidumap
										.addOverlay(polylineOptions);
								// Flat marker centred on the first point and rotated to the
								// heading of the first track segment.
								OverlayOptions markerOptions = new MarkerOptions()
										.flat(true)
										.anchor(0.5f, 0.5f)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.icon_point))
										.position(historylist.get(0))
										.rotate((float) getAngle(0));
								mMoveMarker = (Marker) baidumap
										.addOverlay(markerOptions);
								// Adds start and end markers like setDefaultMap but without
								// clearing the map, so the track stays visible.
								baidumap.setTrafficEnabled(false);
								BitmapDescriptor bitmp1 = BitmapDescriptorFactory
										.fromResource(R.drawable.iconfont_s);
								LatLng sll = new LatLng(Double
										.parseDouble(order.getStartLat()),
										Double.parseDouble(order.getStartLon()));
								sll = new CoordinateConverter()
										.from(CoordinateConverter.CoordType.COMMON).coord(sll)
										.convert();
								OverlayOptions option1 = new MarkerOptions()
										.position(sll).icon(bitmp1);
								baidumap.addOverlay(option1);
								
								BitmapDescriptor bitmp2 = BitmapDescriptorFactory
				                        .fromResource(R.drawable.iconfont_e);
				                LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()),
				                        Double.parseDouble(order.getEndLon()));
				                ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell)
				                        .convert();
				                OverlayOptions option2 = new MarkerOptions().position(ell).icon(
				                        bitmp2);
				                baidumap.addOverlay(option2);
				                
								MapStatus mMapStatus = new MapStatus.Builder()
										.target(sll).zoom(14).build();
								MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
										.newMapStatus(mMapStatus);
								baidumap.setMapStatus(mMapStatusUpdate);
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					setDefaultMap();
				}
			}
		};
		// 4.查询历史轨迹请求，trackListener为OnTrackListener类的实现类
		client.queryHistoryTrack(serviceId, entityName,
				1, // simpleReturn,是否简单返回
				1, // processed,是否进行轨迹绑路处理
						// 用于纠偏的参数，多个参数之间用逗号分隔
				"need_denoise=1,need_vacuate=1,need_mapmatch=1",
				Integer.parseInt(stime), Integer.parseInt(etime),
				5000, // pageSize,每页返回的位置点(轨迹）总数
				pageIndex, // pageIndex,分页索引
				trackListener);
	}

	/**
	 * Heading of the segment from point startIndex to the next one; there must be a following
	 * point, otherwise a RuntimeException is thrown.
	 */
	private double getAngle(int startIndex) {
	    if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
	      throw new RuntimeException("index out of bonds");
	    }
	    LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
	    LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
	    return getAngle(startPoint, endPoint);
	  }
	/**
	 * Heading in degrees from the slope: a vertical segment gives 0 when moving north and 180 when
	 * moving south; otherwise atan(slope) in degrees, plus 180 when latitude change and slope have
	 * opposite signs, minus 90.
	 */
	private double getAngle(LatLng fromPoint, LatLng toPoint) {
	    double slope = getSlope(fromPoint, toPoint);
	    if (slope == Double.MAX_VALUE) {
	      if (toPoint.latitude > fromPoint.latitude) {
	        return 0;
	      } else {
	        return 180;
	      }
	    }
	    // Example: from (lat 0, lon 0) to (1, 1), slope 1 gives 45 − 90 = −45; to (−1, −1), slope
	    // 1 but latitude falls, so 45 + 180 − 90 = 135.
	    float deltAngle = 0;
	    if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
	      deltAngle = 180;
	    }
	    double radio = Math.atan(slope);
	    double angle = 180 * (radio / Math.PI) + deltAngle - 90;
	    return angle;
	  }
	/**
	 * Same bounds rule as getAngle(int).
	 */
	private double getSlope(int startIndex) {
	    if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
	      throw new RuntimeException("index out of bonds");
	    }
	    LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
	    LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
	    return getSlope(startPoint, endPoint);
	  }
	/**
	 * Latitude change over longitude change; equal longitudes return Double.MAX_VALUE as a
	 * vertical marker instead of dividing by zero.
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
	    if (toPoint.longitude == fromPoint.longitude) {
	      return Double.MAX_VALUE;
	    }
	    double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
	    return slope;
	  }
	/**
	 * Posts one order request 9 seconds later; each call posts another run, and removeCallbacks
	 * drops all pending ones.
	 */
	public void refreshOrder() {
		handler.postDelayed(runable, 9 * 1000);
	}

	/**
	 * onClick and setText both pick actions by searching the button text, so the texts set here
	 * must keep containing the phrases they look for.
	 */
	public void setButtonStyle(int num) {
		switch (num) {
		case 1:
			ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_already.setText("乘客已上车(开始计价)");
			btn_arrive.setVisibility(View.VISIBLE);
			break;
		case 2:
			ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_bg_orange);
			btn_already.setText("确定预约");
			btn_arrive.setVisibility(View.GONE);
			break;
		case 3:
			ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_arrive.setVisibility(View.GONE);
			btn_already.setText("乘客已送达目的地(结束计价)");
			break;
		case 4:
			ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_already.setText("完成订单");
			btn_arrive.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public Resources getResources() {// 禁止切换字体大小
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		// Asks the order list to refresh before this screen goes away.
		Intent intent=new Intent("com.draratra.driver.orderlistrefresh");
		sendBroadcast(intent);
		baidumap.clear();
		mSearch.destroy();
		mapview.onDestroy();
		// dialog 为静态变量，销毁时释放，不再持有本界面
		dialog = null;
		PgyCrashManager.unregister();
		// Stops any pending order refresh so no request runs after the screen is gone.
		handler.removeCallbacks(runable);
		unregisterReceiver(showMainActivityReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(locationReceiver);
		unregisterReceiver(meterReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by all branches; the reorder flag brings an existing instance of
		// the target activity to the front instead of stacking a new one.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The meter info view is matched by its id before the switch over the other views.
		if (v.getId() == view.getId()) {
			intent.setClass(DrivingActivity.this, MeterInfoActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		}else {
			switch (v.getId()) {
			case R.id.tv_back: // 返回
				finish();
				break;
			case R.id.tv_more: // 更多
				if (rl_more.getVisibility()==View.GONE) {
					rl_more.setVisibility(View.VISIBLE);
				}else {
					rl_more.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_already:
				// The action follows the button's current text: confirm booking, passenger boarded
				// (which also routes to the destination at once), end metering, or close the
				// screen.
				if (btn_already.getText().toString().contains("确定预约")) {
					business.requestChangeYYStatus(order.getId());
				} else if (btn_already.getText().toString().contains("乘客已上车")) {
					business.requestCatchGuest(order.getId());
					Driverlineg(1);
				} else if (btn_already.getText().toString()
						.contains("乘客已送达目的地")) {
					// Ending metering stops the refresh loop and requests the order again; the
					// next meter broadcast then goes to the final meter request.
					isEnd = true;
					handler.removeCallbacks(runable);
					business.requestOrder(order.getId());
				} else if (btn_already.getText().toString().contains("完成订单")) {
					finish();
				}
				break;
			case R.id.iv_position: // 导航
				intent.setClass(DrivingActivity.this, NavigationActivity.class);
				startActivityForResult(intent, 1063);
				break;
			case R.id.iv_contact:
				// Completed ("6") and cancelled ("0", "-1") orders block contacting the passenger.
				if (order.getStatus().equals("6")) {
					Toast.makeText(this, "订单已完成，如需联系乘客请拨打客服热线",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (order.getStatus().equals("0")) {
					Toast.makeText(this, "订单已取消，如需联系乘客请拨打客服热线",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (order.getStatus().equals("-1")) {
					Toast.makeText(this, "订单已取消，如需联系乘客请拨打客服热线",
							Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(DrivingActivity.this, ContactActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;

			case R.id.ll_remark:
				intent.setAction(Intent.ACTION_DIAL);
				if (order.getRemark().contains("tel:")) {
					// Same split as setText: the text after the first "tel:" becomes the number to
					// dial.
					String[] str = order.getRemark().split("tel:", -1);
					intent.setData(Uri.parse("tel:" + str[1]));
				}
				startActivity(intent);
				break;
			case R.id.ll_down:
				if (!isShow) {
					isShow=true;
					iv_down.setBackgroundResource(R.drawable.iconfont_up_one);
					tv_down.setText("隐藏更多信息");
					ll_money.setVisibility(View.VISIBLE);
					// Rows for remark, booking time and award only appear when they hold a value;
					// hiding removes all four rows.
					if (!order.getRemark().equals("")) {
						ll_remark.setVisibility(View.VISIBLE);
					}
					if (!order.getSubscribeTime().equals("")) {
						ll_yy_group.setVisibility(View.VISIBLE);
					}
					if (!order.getH_id().equals("0.00")) {
						ll_award.setVisibility(View.VISIBLE);
					}
		        }else {
		        	isShow=false;
		        	iv_down.setBackgroundResource(R.drawable.iconfont_down_one);
		        	tv_down.setText("查看更多信息");
		            ll_money.setVisibility(View.GONE);
		            ll_remark.setVisibility(View.GONE);
		            ll_yy_group.setVisibility(View.GONE);
		            ll_award.setVisibility(View.GONE);
		        }
				break;
			case R.id.btn_arrive: // 到达目的地
				business.requestArrive(order.getId());
				break;
			case R.id.ll_cancel:
				intent.setClass(this, CancelOrderActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			case R.id.ll_complain:
				intent.setAction(Intent.ACTION_DIAL);
				// Dials the police_phone number from preferences, empty if none is stored.
				intent.setData(Uri.parse("tel:"+ sp.getString("police_phone", "")));
				startActivity(intent);
				break;
			case R.id.ll_help:
				intent.setClass(this, HelpingActivity.class);
				intent.putExtra("or_id", order.getId());
				startActivity(intent);
				break;
			default:
				break;
			}
			// Any click other than the more button closes the more menu.
			if (rl_more.getVisibility()==View.VISIBLE&&v.getId()!=R.id.tv_more) {
				rl_more.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumed closes the more menu; returning false leaves the
		// event unhandled.
		if (rl_more.getVisibility()==View.VISIBLE) {
			rl_more.setVisibility(View.GONE);
		}
		return false;
	}
	/**
	 * Moves the car marker to MainActivity's current location, replacing the previous one, and
	 * recentres the map; with isMeter the meter view is shown 72 pixels above as an InfoWindow.
	 */
	public void currentPoint(boolean isMeter) {
		BitmapDescriptor bitmp = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_car);
		LatLng sll = new LatLng(MainActivity.instance.lat,
				MainActivity.instance.lon);
		OverlayOptions option = new MarkerOptions().position(sll).icon(
				bitmp);
		if (marker != null) {
			marker.remove();
		}
		if (isMeter) {
			mInfoWindow = new InfoWindow(view, sll, -72);
			baidumap.showInfoWindow(mInfoWindow);
		}
		marker = (Marker) baidumap.addOverlay(option);
		marker.setToTop();
		MapStatus mMapStatus = new MapStatus.Builder().target(sll)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		baidumap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * A latitude or longitude of exactly 0.0 counts as no fix yet; only a real fix is copied into
	 * drivlatlon and reported as true.
	 */
	public boolean getLatLon() {
		boolean isSuccess = false;
		if (MainActivity.instance.lon != 0.0
				&& MainActivity.instance.lat != 0.0) {
			drivlatlon = new LatLng(
					MainActivity.instance.lat,
					MainActivity.instance.lon);
			isSuccess = true;
		}
		return isSuccess;
	}

	public void FinishOrder() {
		business.requestFinishOrder(order.getId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1057 with result 1058 finishes the order on the server.
		if (requestCode == 1057
				&& resultCode == 1058) {
			FinishOrder();
		} else if (requestCode == 1063
				&& resultCode == 1064) {
			// Result 1064 from the NavigationActivity request (code 1063) starts in-app navigation
			// to the pickup when p_status is "0" or to the destination when it is "1", but only
			// with a location fix and an initialised navigation SDK.
			if (getLatLon()) {
				if (BaiduNaviManager.isNaviInited()) {
					double lat = 0;
					double lon = 0;
					if (order.getP_status().equals("0")) {
						lat = Double.valueOf(order.getStartLat());
						lon = Double.valueOf(order.getStartLon());
					} else if (order.getP_status().equals("1")) {
						lat = Double.valueOf(order.getEndLat());
						lon = Double.valueOf(order.getEndLon());
					}
					routeplanToNavi(new LatLng(lat, lon));
				}
			} else {
				Toast.makeText(this, "正在获取定位中，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1063
				&& resultCode == 1065) {
			// Result 1065 hands the same target to an external map app through PublicUtil, if that
			// app is installed.
			if (PublicUtil.isInstallByRead("com.autonavi.minimap")) {
				if (order.getP_status().equals("0")) {
					PublicUtil.goToNaviActivity(this, getPackageName(), null,
							order.getStartLat(), order.getStartLon(), "0", "2");
				} else if (order.getP_status().equals("1")) {
					PublicUtil.goToNaviActivity(this, getPackageName(), null,
							order.getEndLat(), order.getEndLon(), "0", "2");
				}
			} else {
				Toast.makeText(this, "您的手机中未发现高德地图", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Type 0 routes to the pickup, type 1 to the destination; the current location is used as is,
	 * and only the order point is converted.
	 */
	private void Driverlineg(int type) {
		baidumap.clear();
		if (MainActivity.instance!=null) {
			LatLng sll = new LatLng(MainActivity.instance.lat,MainActivity.instance.lon);
			LatLng ell=null;
			if (type==0) {
			    useDefaultIcon=true;
				ell = new LatLng(Double.parseDouble(order.getStartLat()),
						Double.parseDouble(order.getStartLon()));
			}else if (type==1) {
	            useDefaultIcon=false;
				ell = new LatLng(Double.parseDouble(order.getEndLat()),
						Double.parseDouble(order.getEndLon()));
			}
			ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell)
					.convert();
			PlanNode sNode = PlanNode.withLocation(sll);
			PlanNode eNode = PlanNode.withLocation(ell);
			// The search is asynchronous; its result arrives in routeplan.onGetDrivingRouteResult.
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(sNode).to(eNode));
		}else {
			Toast.makeText(this, "正在获取定位中，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	OnGetRoutePlanResultListener routeplan = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult arg0) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A missing or failed result only shows a toast and leaves the map cleared.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(DrivingActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				Log.e("-------result.error-------","-------result.error-------"+ result.error);
				final MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
						baidumap);
				baidumap.setOnMarkerClickListener(overlay);
				// Only the first returned route line is drawn.
				overlay.setData(result.getRouteLines().get(0));
				System.out.println(result.getRouteLines().get(0).getDistance());
				System.out.println(result.getRouteLines().get(0).getDuration());
				overlay.addToMap();
				overlay.zoomToSpan();
				// zoomToSpan is run again 2 seconds later on a new handler.
				Handler handler = new Handler();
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
		public void onGetBikingRouteResult(BikingRouteResult arg0) {

		}
	};

	/**
	 * False when external storage is not mounted or the folder cannot be created; an existing
	 * folder counts as success.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				if (!f.mkdir()) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void initNavi() {
		// On initSuccess the navigation settings are applied; the other callbacks do nothing.
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

							}
						});
					}

					@Override
					public void initSuccess() {
						initSetting();
					}

					@Override
					public void initStart() {

					}

					@Override
					public void initFailed() {

					}
				}, null, ttsHandler, null);
	}

	/**
	 * 内部TTS播报状态回传handler
	 */
	private Handler ttsHandler = new Handler() {
		// TTS state messages from navigation are received here; the switch has no cases, so every
		// message is ignored.
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			}
		}
	};

	/**
	 * Null when external storage is not mounted, which makes initDirs fail.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		/**
		 * Start node handed to StartGuideActivity once a route is calculated.
		 */
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// Route calculated: opens the guidance screen and closes the loading dialog.
			Log.e("-------------", "-------------算路成功");
			Intent intent = new Intent(DrivingActivity.this,
					StartGuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			startActivity(intent);
			if (dialog != null) {
				dialog.cancel();
			}
		}

		@Override
		public void onRoutePlanFailed() {
			// Calculation failed: shows a toast and closes the loading dialog.
			Toast.makeText(DrivingActivity.this, "算路失败", Toast.LENGTH_SHORT)
					.show();
			if (dialog != null) {
				dialog.cancel();
			}
		}

	}

	private void routeplanToNavi(LatLng destination) {
		// The dialog is stored in the static field so the route plan callbacks and initSetting can
		// close it.
		dialog = PublicUtil.createLoadingDialog(DrivingActivity.this, "导航加载中...");
		dialog.show();
		PlanNode stNode = PlanNode.withLocation(drivlatlon);
		LatLng lng = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
				.coord(destination).convert();
		PlanNode enNode = PlanNode.withLocation(lng);
		double d = DistanceUtil.getDistance(drivlatlon, lng);
		BigDecimal bg = new BigDecimal(d);
		// Distance in metres is rounded to two decimals; 49.994 becomes 49.99 and blocks
		// navigation, while 49.996 becomes 50.00 and continues.
		if (bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() < 50) {
			Toast.makeText(this, "距离目的地过近，无需导航", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		} else {
			// Both nodes take Baidu latitude and longitude, marked as BD09LL.
			BNRoutePlanNode sNode = new BNRoutePlanNode(stNode.getLocation().longitude,
					stNode.getLocation().latitude, "",
					null, BNRoutePlanNode.CoordinateType.BD09LL);
			BNRoutePlanNode eNode = new BNRoutePlanNode(enNode.getLocation().longitude,
					enNode.getLocation().latitude, "",
					null, BNRoutePlanNode.CoordinateType.BD09LL);
			if (stNode != null && enNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				BaiduNaviManager.getInstance().launchNavigator(this, list, 1,
						true, new DemoRoutePlanListener(sNode));// 算路设置起终点，算路方式，是否真实导航，算路回调
			}
		}
	}

	/**
	 * Applies the navigation settings once initialisation succeeds, then closes any open loading
	 * dialog.
	 */
	private void initSetting() {
		BNaviSettingManager.setDayNightMode(1);
		BNaviSettingManager
				.setShowTotalRoadConditionBar(1);
		BNaviSettingManager
				.setVoiceMode(0);
		BNaviSettingManager
				.setPowerSaveMode(1);
		BNaviSettingManager
				.setRealRoadCondition(1);
		if (dialog != null) {
			dialog.cancel();
		}
	}

	class MeterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The distance comes from the meter broadcast sent after a trace query; before the
			// trip is ended it feeds an ongoing meter request, afterwards refreshes stop and the
			// final meter request gets the whole order.
			if (!isEnd) {
				business.requestMeter(intent.getStringExtra("distance"),
						order.getId());
			}else {
				handler.removeCallbacks(runable);
				business.requestMeterEnd(intent.getStringExtra("distance"),order);
			}
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 closes the screen; a missing extra defaults to 0 and is ignored.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}
	}

	class CancelOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes only when the cancelled order id matches this screen's order.
			if (order != null) {
				String id = intent.getStringExtra("id");
				if (order.getId().equals(id)) {
					finish();
				}
			}
		}
	}

	class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each location broadcast moves the car marker unless status is "0"; the meter window
			// is shown only in the trip phase, and other phases change nothing.
			if (!order.getStatus().equals("0")) {
				if (order.getP_status().equals("0")) {
					currentPoint(false);
				} else if (order.getP_status().equals("1")) {
					currentPoint(true);
				}
			}
		}
	}

	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public int getLineColor() {
			return Color.rgb(18, 183, 246);
		}

		/**
		 * Both branches return the same start icon.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s);
			}
			return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			// 去接乘客时终点显示乘客图标
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_passenger);
			}
			// Destination icon while routing to the drop-off.
			return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_e);
		}
	}

}
