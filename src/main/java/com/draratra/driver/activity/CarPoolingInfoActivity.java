/*
 * Shows an accepted car-pool order on a map and moves the driver through its stages. onCreate
 * reads the Order extra, fills the screen through initView and setText, asks RequestBusiness for
 * the order by id, and registers three broadcast receivers that onDestroy unregisters. setText
 * picks the title, visible panels and main button label from the order's status, p_status and
 * yy_status strings. It then either draws fixed start and end markers (setDefaultMap) or starts a
 * driving route search (Driverlineg) whose listener draws the route. onClick dispatches on the
 * main button's label, and onActivityResult continues flows started with request codes 1054 and
 * 1063, including turn-by-turn navigation once onStart has initialised BaiduNaviManager.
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
import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;
import com.draratra.driver.util.DrivingRouteOverlay;
import com.draratra.driver.util.PublicUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 接单完成后页面(拼车界面)
 */

public class CarPoolingInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * The views from tv_all_money1 through tv_time_money belong to the separately inflated
	 * item_meter view, not to the activity layout.
	 */
	private TextView tv_start_place, tv_end_place, tv_people, tv_more, tv_money,
			tv_award, tv_payStatus, tv_remark, tv_time, tv_down, tv_all_money1,
			tv_all_money2, tv_start_distance, tv_start_money, tv_distance,
			tv_distance_money, tv_all_time, tv_time_money, tv_title;
	/**
	 * btn_already carries the stage-dependent main action; setText and onClick both read its text
	 * back to decide what stage the screen is in.
	 */
	private Button btn_arrive, btn_already;
	private ImageView iv_contact, iv_position, iv_down, tv_back;
	/**
	 * view is the inflated meter panel that currentPoint can show in an InfoWindow; onClick checks
	 * its id before the switch and opens MeterInfoActivity for it.
	 */
	private View view, view_cash, view_cancel, view_help;
	/**
	 * Car marker added by the last currentPoint call; it is removed before a new one is added, so
	 * at most one car icon is tracked.
	 */
	private Marker marker;
	/**
	 * ll_money, ll_people, ll_remark, ll_yy_group and ll_award are the optional detail rows
	 * toggled together by the ll_down click.
	 */
	private LinearLayout ll_btn_group, ll_yy_group, ll_money, ll_people,
			ll_remark, ll_award, ll_down, ll_complain, ll_cash, ll_cancel,
			ll_help;
	/**
	 * Dropdown opened and closed by tv_more; onTouchEvent and any other click in onClick hide it.
	 */
	private FrameLayout rl_more;
	private MapView mapview;
	private BaiduMap baidumap;
	/**
	 * The "user" preferences; only police_phone is read from them, for the complaint dial.
	 */
	private SharedPreferences sp;
	// 定位地图
	public LocationClient mLocationClient;
	
	/**
	 * Order passed in the "order" extra; onCreate and initView dereference it straight away, so
	 * the extra must be present.
	 */
	public Order order;
	/**
	 * Whether the optional detail rows are expanded; flipped by each ll_down click.
	 */
	private boolean isShow = false;
	/**
	 * Set by Driverlineg: true on the pickup leg, so the route's end marker is the passenger icon,
	 * and false on the drop-off leg, so it is the end icon.
	 */
	boolean useDefaultIcon = true;
	/**
	 * Driver position captured by getLatLon; routeplanToNavi starts navigation from it, so
	 * getLatLon must have returned true first.
	 */
	private LatLng drivlatlon;
	private RequestBusiness business;
	/**
	 * Loading dialog created by routeplanToNavi and cancelled by the route-plan callbacks, by
	 * initSetting, or directly when the target is too close.
	 */
	public static Dialog dialog;
	private CancelOrderReceiver cancelOrderReceiver;
	private ShowMainActivityReceiver showMainActivityReceiver;
	private LocationReceiver locationReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity layout must be set before initView, because initView looks its views up
		// with findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		order = (Order) getIntent().getSerializableExtra("order");
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// initView must run after order is read, because it passes the order's fields to setText;
		// it also reads MainActivity.instance for the initial map centre.
		initView();
		business = new RequestBusiness(this);
		business.requestOrder(order.getId());
		// 把本界面加入栈里
		TApplication.getInstance().addActivity(this);
		// Each receiver may close or refresh this screen: showmain with type 1 finishes it,
		// cancelorder with this order's id finishes it, and location redraws the car marker.
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
		// Registered here and unregistered in onDestroy, so the crash manager is bound to this
		// screen only while it exists.
		PgyCrashManager.register(this);
		cancelOrderReceiver = new CancelOrderReceiver();
		IntentFilter intentFilter1 = new IntentFilter("com.draratra.driver.cancelorder");
		registerReceiver(cancelOrderReceiver, intentFilter1);
		locationReceiver = new LocationReceiver();
		IntentFilter intentFilter3 = new IntentFilter("com.draratra.driver.location");
		registerReceiver(locationReceiver, intentFilter3);
	}

	@Override
	protected void onResume() {
		// MapView needs its lifecycle calls forwarded; onPause and onDestroy forward the matching
		// ones.
		mapview.onResume();
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		// The navigation engine is initialised on every start, but only when initDirs could find
		// or create its folder on external storage.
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

	/**
	 * 界面初始化
	 */
	private void initView() {
		// The meter view is inflated without a parent and never added to the layout; it only
		// appears when currentPoint wraps it in an InfoWindow.
		view = View.inflate(this, R.layout.item_meter, null);
		view.setOnClickListener(this);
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
		btn_already = (Button) findViewById(R.id.btn_already);
		tv_back = (ImageView) findViewById(R.id.tv_back);
		tv_start_place = (TextView) findViewById(R.id.tv_start_place);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_end_place = (TextView) findViewById(R.id.tv_end_place);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_more = (TextView) findViewById(R.id.tv_more);
		view_cash = findViewById(R.id.view_cash);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_award = (TextView) findViewById(R.id.tv_award);
		ll_award = (LinearLayout) findViewById(R.id.ll_award);
		ll_cash = (LinearLayout) findViewById(R.id.ll_cash);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_time = (TextView) findViewById(R.id.tv_time);
		btn_arrive = (Button) findViewById(R.id.btn_arrive);
		iv_contact = (ImageView) findViewById(R.id.iv_contact);
		tv_payStatus = (TextView) findViewById(R.id.tv_payStatus);
		tv_down = (TextView) findViewById(R.id.tv_down);
		ll_btn_group = (LinearLayout) findViewById(R.id.ll_btn_group);
		ll_yy_group = (LinearLayout) findViewById(R.id.ll_yy_group);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		ll_people = (LinearLayout) findViewById(R.id.ll_people);
		ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
		ll_down = (LinearLayout) findViewById(R.id.ll_down);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		rl_more = (FrameLayout) findViewById(R.id.rl_more);
		iv_position = (ImageView) findViewById(R.id.iv_position);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_complain = (LinearLayout) findViewById(R.id.ll_complain);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		view_cancel = findViewById(R.id.view_cancel);
		view_help = findViewById(R.id.view_help);
		mapview = (MapView) findViewById(R.id.mapview);
		baidumap = mapview.getMap();
		// The route search must exist and have its listener before setText runs below, since
		// setText may call Driverlineg, which starts a driving search.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(routeplan);
		mapview.showZoomControls(false);
		// 设置定位的中心点
		LatLng ll = new LatLng(MainActivity.instance.lat,
				MainActivity.instance.lon);

		// Centres the map on the driver's last known position first; setText may move it again
		// when it draws markers or a route.
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(ll).build());
		baidumap.setMapStatus(mMapStatusUpdate);

		// The first call passes "" for the three time arguments and "0.00" for h_id, so the award
		// row reads "0.00元" until setText is called with other values.
		setText(order.getStartPlace(), order.getEndPlace(), order.getPhone(),
				order.getPeople(), order.getStatus(), order.getMoney(),
				order.getPayStatus(), order.getRemark(),
				order.getSubscribeTime(), order.getP_status(),
				order.getYyStatus(), order.getChartered_bus(), "", "", "",
				order.getOthers(), "0.00");
		// 注册控件事件监听接口
		btn_already.setOnClickListener(this);
		// ll_remark is not wired here; setText attaches the click listener only when the remark
		// contains "tel:".
		tv_back.setOnClickListener(this);
		iv_contact.setOnClickListener(this);
		ll_down.setOnClickListener(this);
		iv_position.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		btn_arrive.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		ll_cash.setOnClickListener(this);
		ll_complain.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the dropdown; returning false leaves the
		// event unconsumed.
		if (rl_more.getVisibility() == View.VISIBLE) {
			rl_more.setVisibility(View.GONE);
		}
		return false;
	}

	public void setDefaultMap() {
		// Clearing removes every overlay, including the car marker and any drawn route, before the
		// start and end markers are placed again.
		baidumap.clear();
		BitmapDescriptor bitmp1 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_s);
		// Double.parseDouble throws NumberFormatException if the order's start or end coordinates
		// are not numeric strings.
		LatLng sll = new LatLng(Double.parseDouble(order.getStartLat()),
				Double.parseDouble(order.getStartLon()));
		// The order's coordinates are converted from CoordType.COMMON before use, as in
		// Driverlineg and routeplanToNavi, while the driver's own position is used as stored.
		sll = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(sll)
				.convert();
		OverlayOptions option1 = new MarkerOptions().position(sll).icon(bitmp1);
		baidumap.addOverlay(option1);
		BitmapDescriptor bitmp2 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_e);
		LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()),
				Double.parseDouble(order.getEndLon()));
		ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell)
				.convert();
		OverlayOptions option2 = new MarkerOptions().position(ell).icon(bitmp2);
		baidumap.addOverlay(option2);
		// 设定中心点坐标
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).zoom(14)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		if (baidumap != null && mMapStatusUpdate != null) {
			baidumap.setMapStatus(mMapStatusUpdate);
		}
	}

	/**
	 * 设置界面ui显示
	 * 
	 * @param start_place
	 *            起点
	 * @param end_place
	 *            终点
	 * @param phone
	 *            乘客电话
	 * @param people
	 *            人数
	 * @param status
	 *            订单状态
	 * @param money
	 *            金额
	 * @param payStatus
	 *            支付状态
	 * @param remark
	 *            备注，可含"tel:"电话
	 * @param subscribeTime
	 *            预约时间
	 * @param p_status
	 *            乘客状态
	 * @param yy_status
	 *            预约状态
	 * @param chartered_bus
	 *            包车，0不包车，1包车
	 * @param time
	 * @param stime
	 *            开始时间
	 * @param etime
	 *            结束时间
	 * @param others
	 * @param h_id
	 *            红包金额
	 */
	public void setText(String start_place, String end_place, String phone,
			String people, String status, String money, String payStatus,
			String remark, String subscribeTime, String p_status,
			String yy_status, String chartered_bus, String time, String stime,
			String etime, String others, String h_id) {

		tv_start_place.setText(start_place);
		tv_end_place.setText(end_place);
		// chartered_bus must not be null; for example people "3" with chartered_bus "1" gives
		// "3人(包车)", and any other value gives "3人".
		if (chartered_bus.equals("1")) {
			tv_people.setText(people + "人" + "(包车)");
		} else {
			tv_people.setText(people + "人");
		}
		tv_money.setText(money + "元");
		tv_award.setText(h_id + "元");
		tv_payStatus.setText(payStatus);
		// A remark such as "gate B tel:12345" splits into "gate B " and "12345" and shows as "gate
		// B (12345)"; the row becomes clickable and onClick dials the part after "tel:".
		if (remark.contains("tel:")) {
			String[] str = remark.split("tel:", -1);
			tv_remark.setText(str[0] + "(" + str[1] + ")");
			ll_remark.setOnClickListener(this);
		} else {
			tv_remark.setText(remark);
		}
		tv_time.setText(subscribeTime);
		// p_status "0" means before pickup: with no subscribe time the order is instant (style 1);
		// with one, yy_status "0" needs confirming (style 2) and "1" is instant again; any other
		// yy_status leaves the buttons unchanged.
		if (p_status.equals("0")) {
			if (subscribeTime.equals("")) {
				setButtonStyle(1);
			} else {
				// 判断是否是预约单的呼叫
				if (yy_status.equals("0")) {
					setButtonStyle(2);
				} else if (yy_status.equals("1")) {
					setButtonStyle(1);
				}
			}
		} else if (p_status.equals("1")) {
			setButtonStyle(3);
		} else if (p_status.equals("2")) {
			// For p_status "2" the result depends on the label left by the previous call: only
			// after style 3 does the button move on to "完成订单"; otherwise the whole button group is
			// hidden.
			if (this.btn_already.getText().toString()
					.contains("乘客已送达目的地")) {
				setButtonStyle(4);
			} else {
				this.ll_btn_group.setVisibility(View.GONE);
			}
		}
		// Status "0" and "-1" are the values for which the contact button reports a cancelled
		// order; they strip the screen to a static map with no actions.
		if (status.equals("0") || status.equals("-1")) {
			tv_title.setText("区间拼车");
			iv_position.setVisibility(View.GONE);
			ll_cancel.setVisibility(View.GONE);
			ll_help.setVisibility(View.GONE);
			view_cancel.setVisibility(View.GONE);
			view_help.setVisibility(View.GONE);
			ll_btn_group.setVisibility(View.GONE);
			setDefaultMap();
		} else {
			if (p_status.equals("0")) {
				// The title doubles as stage memory: a repeated call in the same stage skips the
				// map clear and new route search, so only a change of stage redraws the route.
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
				// Unlike the two stages above, the finished stage has no title guard, so every
				// call redraws the default map.
				tv_title.setText("区间拼车");
				iv_position.setVisibility(View.GONE);
				ll_cancel.setVisibility(View.GONE);
				ll_help.setVisibility(View.GONE);
				view_cancel.setVisibility(View.GONE);
				view_help.setVisibility(View.GONE);
				setDefaultMap();
			}
			// Status "5" reveals the cash-collection entry, whose click sends
			// requsetCashCollection.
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
	 * 设置按钮样式
	 * 
	 * @param style
	 */
	public void setButtonStyle(int style) {
		// The label set in each case is the exact text onClick and setText match on, so a label
		// change must be made in those checks too; a style outside 1 to 4 changes nothing.
		switch (style) {
		// 即时单
		case 1:
			this.ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_already.setText("乘客已上车");
			btn_arrive.setVisibility(View.VISIBLE);
			break;
		// 等待呼叫
		case 2:
			this.ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_bg_orange);
			btn_already.setText("确定预约");
			btn_arrive.setVisibility(View.GONE);
			break;
		case 3:
			this.ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_already.setText("乘客已送达目的地");
			btn_arrive.setVisibility(View.GONE);
			break;
		case 4:
			this.ll_btn_group.setVisibility(View.VISIBLE);
			btn_already.setBackgroundResource(R.drawable.btn_rectangle_theme);
			btn_already.setText("完成订单");
			btn_arrive.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public Resources getResources() {
		// On every lookup the resources are reset to a default Configuration, whose fontScale is
		// 1, so the system font-size setting does not change this screen's text.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		// Asks listeners of orderlistrefresh to refresh the order list whenever this screen
		// closes.
		Intent intent = new Intent(
				"com.draratra.driver.orderlistrefresh");
		sendBroadcast(intent);
		PgyCrashManager.unregister();
		// Overlays are cleared and the route search destroyed before the MapView itself is
		// destroyed.
		baidumap.clear();
		mSearch.destroy();
		mapview.onDestroy();
		// dialog is static: let go of the last loading dialog, and of this screen with it
		dialog = null;
		// All three receivers registered in onCreate are unregistered here, keeping register and
		// unregister calls paired.
		unregisterReceiver(showMainActivityReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(locationReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// One intent with FLAG_ACTIVITY_REORDER_TO_FRONT serves every branch, so a target activity
		// already in the task is brought forward instead of created again.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (v.getId() == view.getId()) {
			intent.setClass(this, MeterInfoActivity.class);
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
				// 判断目前是处于等待确认预约,即时单,去送乘客,去接乘客
				if (btn_already.getText().toString().contains("确定预约")) {
					business.requestChangeYYStatus(this.order.getId());
				} else if (btn_already.getText().toString().contains("乘客已上车")) {
					business.requestCatchGuest(this.order.getId());
				} else if (btn_already.getText().toString()
						.contains("乘客已送达目的地")) {
					// TransparencyDialog answers request 1054 with 1055 to finish the order or
					// 1056 to request cash collection; see onActivityResult.
					intent.setClass(this, TransparencyDialog.class);
					intent.putExtra("type", 0);
					intent.putExtra("other", this.order.getOthers());
					startActivityForResult(intent, 1054);
				} else if (btn_already.getText().toString().contains("完成订单")) {
					this.finish();
				}
				break;
			case R.id.iv_position:
				intent.setClass(this, NavigationActivity.class);
				// NavigationActivity answers request 1063 with 1064 for in-app navigation or 1065
				// for the external map app.
				startActivityForResult(intent, 1063);
				break;
			case R.id.iv_contact:
				// Status "6" gets the completed-order toast and "0" or "-1" the cancelled-order
				// toast; only other statuses open ContactActivity.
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
				intent.setClass(CarPoolingInfoActivity.this,
						ContactActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			case R.id.ll_remark:
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call; without "tel:" in the remark no data is set.
				intent.setAction(Intent.ACTION_DIAL);
				if (order.getRemark().contains("tel:")) {
					String[] str = order.getRemark().split("tel:", -1);
					intent.setData(Uri.parse("tel:" + str[1]));
				}
				startActivity(intent);
				break;
			case R.id.ll_down:
				// 更多内容的显示与隐藏
				if (!isShow) {
					isShow = true;
					iv_down.setBackgroundResource(R.drawable.iconfont_up_one);
					tv_down.setText("隐藏更多信息");
					ll_money.setVisibility(View.VISIBLE);
					ll_people.setVisibility(View.VISIBLE);
					// Optional rows are shown only when they have content; an H_id of exactly
					// "0.00" keeps the award row hidden, and getH_id must not return null.
					if (!order.getRemark().equals("")) {
						ll_remark.setVisibility(View.VISIBLE);
					}
					
					if (!order.getSubscribeTime().equals("")) {
						ll_yy_group.setVisibility(View.VISIBLE);
					}
					if (!order.getH_id().equals("0.00")) {
						ll_award.setVisibility(View.VISIBLE);
					}
				} else {
					isShow = false;
					iv_down.setBackgroundResource(R.drawable.iconfont_down_one);
					tv_down.setText("查看更多信息");
					ll_money.setVisibility(View.GONE);
					ll_people.setVisibility(View.GONE);
					ll_remark.setVisibility(View.GONE);
					ll_yy_group.setVisibility(View.GONE);
					ll_award.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_arrive:
				// btn_arrive is only visible in button style 1, the instant-order pickup stage.
				business.requestArrive(order.getId());
				break;
			case R.id.ll_cash:
				business.requsetCashCollection(order.getId());
				break;
			case R.id.ll_cancel:
				intent.setClass(this, CancelOrderActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			case R.id.ll_complain:
				intent.setAction(Intent.ACTION_DIAL);
				// If police_phone was never saved the default "" yields the bare URI "tel:" with
				// no number.
				intent.setData(Uri.parse("tel:" + sp.getString("police_phone", "")));
				startActivity(intent);
				break;
			case R.id.ll_help:
				intent.setClass(this, HelpingActivity.class);
				intent.putExtra("or_id", order.getId());
				startActivity(intent);
				break;
			}
			// Every click other than tv_more itself closes an open dropdown, so choosing one of
			// its items also dismisses it.
			if (rl_more.getVisibility() == View.VISIBLE
					&& v.getId() != R.id.tv_more) {
				rl_more.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 车辆实时标识
	 * 
	 * @param flag
	 *            true为跳表标识 false不跳表
	 */
	public void currentPoint(boolean flag) {
		BitmapDescriptor bitmp = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_car);
		// Uses the driver position stored in MainActivity as is, without coordinate conversion.
		LatLng sll = new LatLng(MainActivity.instance.lat,
				MainActivity.instance.lon);

		OverlayOptions option = new MarkerOptions().position(sll).icon(bitmp);

		// Only the previous car marker is removed; markers and routes drawn by other methods stay.
		if (marker != null) {
			marker.remove();
		}
		// 使用infowindow在marker上显示订单金额和里程
		if (flag) {
			// The meter panel floats above the car with a y offset of -72; LocationReceiver passes
			// false, so location updates never show it.
			InfoWindow mInfoWindow = new InfoWindow(view, sll, -72);
			// 显示InfoWindow
			baidumap.showInfoWindow(mInfoWindow);
		}
		marker = (Marker) baidumap.addOverlay(option);
		// Raising the marker keeps the car drawn above the route line.
		marker.setToTop();
	}


	/**
	 * Route overlay with a fixed line colour of rgb(18, 183, 246) and stage-dependent end icon.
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
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.iconfont_s);
			}
			return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			// useDefaultIcon is true on the pickup leg, so the route ends at a passenger icon; on
			// the drop-off leg it ends at the destination icon.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.iconfont_passenger);
			}
			return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_e);
		}
	}

	/**
	 * 判断定位是否成功
	 * 
	 * @return
	 */
	public boolean getLatLon() {
		// A coordinate of exactly 0.0 counts as no fix: lat 0.0 with lon 116.4 returns false and
		// leaves drivlatlon unchanged.
		boolean hasLocation = false;
		if (MainActivity.instance.lon != 0.0
				&& MainActivity.instance.lat != 0.0) {
			// 以定位的经纬度
			drivlatlon = new LatLng(MainActivity.instance.lat,
					MainActivity.instance.lon);

			hasLocation = true;
		}
		return hasLocation;
	}

	/**
	 * 收款成功，完成订单
	 */
	public void FinishOrder() {
		// Called when the confirmation dialog returns 1055 for request 1054.
		business.requestFinishOrder(order.getId());
	}

	

	// 绘制路线
	private void Driverlineg(int type) {
		// Clearing removes the car marker and any earlier route before the new search; the route
		// itself is drawn later by routeplan.onGetDrivingRouteResult.
		baidumap.clear();
		LatLng sll = new LatLng(MainActivity.instance.lat,
				MainActivity.instance.lon);
		// 坐标转换
		LatLng ell = null;
		// Type 0 routes to the order's start for pickup, type 1 to its end for drop-off; only the
		// target is converted from COMMON coordinates.
		if (type == 0) {
			useDefaultIcon = true;
			ell = new LatLng(Double.parseDouble(order.getStartLat()),
					Double.parseDouble(order.getStartLon()));
		} else if (type == 1) {
			useDefaultIcon = false;
			ell = new LatLng(Double.parseDouble(order.getEndLat()),
					Double.parseDouble(order.getEndLon()));
		}
		ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell)
				.convert();
		PlanNode sNode = PlanNode.withLocation(sll);
		PlanNode eNode = PlanNode.withLocation(ell);
		mSearch.drivingSearch(new DrivingRoutePlanOption().from(sNode)
				.to(eNode));
	}

	/**
	 * 获取路线结果
	 */
	OnGetRoutePlanResultListener routeplan = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult arg0) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result or any error code shows a "not found" toast and leaves the map cleared
			// by Driverlineg.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(CarPoolingInfoActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				Log.e("-------result.error-------",
						"-------result.error-------" + result.error);
				final MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
						baidumap);
				// The overlay is set as marker click listener and removed again right after
				// drawing, so route markers do not react to taps.
				baidumap.setOnMarkerClickListener(overlay);
				// Only the first returned route line is drawn.
				overlay.setData(result.getRouteLines().get(0));

				System.out.println(result.getRouteLines().get(0).getDistance());
				System.out.println(result.getRouteLines().get(0).getDuration());

				overlay.addToMap();
				overlay.zoomToSpan();

				// 延时再次缩放到路线范围
				Handler handler = new Handler();
				// The fit to the route is repeated 2000 ms later through a Handler on the calling
				// thread's looper.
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
	/* 导航 */
	private static final String APP_FOLDER_NAME = "QuJianPinCheDriver";
	/**
	 * External storage root found by initDirs; BaiduNaviManager.init receives it together with
	 * APP_FOLDER_NAME.
	 */
	private String mSDCardPath = null;

	/**
	 * Extra key under which onJumpToNavigator passes the start node to StartGuideActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
	public static final String RESET_END_NODE = "resetEndNode";
	public static final String VOID_MODE = "voidMode";

	/**
	 * Created in initView and destroyed in onDestroy; Driverlineg runs every driving search
	 * through it.
	 */
	RoutePlanSearch mSearch = null;

	/**
	 * Handed to BaiduNaviManager.init as its TTS handler; every message falls to an empty default
	 * branch.
	 */
	private Handler ttsHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			default:
				break;
			}
		}

	};

	
	/**
	 * Keeps the start node of a navigation request so a successful plan can pass it on to the
	 * guidance screen.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Log.e("-------------", "-------------算路成功");
			// Route planning succeeded: the guidance screen opens with the same reorder flag used
			// in onClick.
			Intent intent = new Intent(CarPoolingInfoActivity.this,
					StartGuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			startActivity(intent);
			// The dialog is static and created in routeplanToNavi before launchNavigator, so both
			// callbacks can cancel it whether route planning succeeds or fails, unless onDestroy
			// let go of it meanwhile.
			if (dialog != null) {
				dialog.cancel();
			}
		}

		@Override
		public void onRoutePlanFailed() {
			// Route planning failed: only a toast is shown and the loading dialog closed; the
			// driver stays on this screen.
			Toast.makeText(CarPoolingInfoActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.cancel();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1054 comes from TransparencyDialog and 1063 from NavigationActivity; unmatched
		// request or result codes are ignored.
		if (requestCode == 1054
				&& resultCode == 1055) {
			this.FinishOrder();
		} else if (requestCode == 1054
				&& resultCode == 1056) {
			business.requsetCashCollection(order.getId());
		} else if (requestCode == 1063 && resultCode == 1064) {
			// In-app navigation needs a fix first, because getLatLon also stores the start point
			// routeplanToNavi uses.
			if (!getLatLon()) {
				Toast.makeText(this, "正在获取定位中，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// If the navigation engine has not finished initialising, the request is dropped
			// without a message.
			if (BaiduNaviManager.isNaviInited()) {
				double lat = 0.0;
				double lon = 0.0;
				// The destination follows the leg: p_status "0" targets the order's start, "1" its
				// end; Double.valueOf throws on non-numeric coordinates.
				if (this.order.getP_status().equals("0")) {
					lat = Double.valueOf(this.order.getStartLat());
					lon = Double.valueOf(this.order.getStartLon());
				} else if (this.order.getP_status().equals("1")) {
					lat = Double.valueOf(this.order.getEndLat());
					lon = Double.valueOf(this.order.getEndLon());
				}
				this.routeplanToNavi(new LatLng(lat, lon));
			}
		} else if (requestCode == 1063 && resultCode == 1065) {
			// The external app is used only if PublicUtil.isInstallByRead finds its package; the
			// order's raw coordinates are passed along with the fixed arguments "0" and "2".
			if (PublicUtil.isInstallByRead("com.autonavi.minimap")) {
				if (this.order.getP_status().equals("0")) {
					PublicUtil.goToNaviActivity(this, this.getPackageName(),
							null, this.order.getStartLat(),
							this.order.getStartLon(), "0", "2");
				} else if (this.order.getP_status().equals("1")) {
					PublicUtil.goToNaviActivity(this, this.getPackageName(),
							null, this.order.getEndLat(),
							this.order.getEndLon(), "0", "2");
				}
			} else {
				Toast.makeText(this, "您的手机中未发现高德地图", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		// No mounted external storage means no folder, and onStart then skips navigation setup.
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		// An existing folder is accepted as is; a failed mkdir or an exception returns false.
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
		// Initialisation completes asynchronously; initSuccess applies the navigation settings,
		// while the start and failure callbacks do nothing.
		BaiduNaviManager.getInstance().init(
				this,
				mSDCardPath,
				APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// The auth result only posts an empty runnable to the UI thread, so status
						// and msg are not acted on.
						CarPoolingInfoActivity.this
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {
									}
								});

					}

					public void initSuccess() {
						initSetting();
					}

					public void initStart() {
					}

					public void initFailed() {
					}
				}, null, ttsHandler, null);

	}

	private String getSdcardDir() {
		// Returns the storage root only in the MEDIA_MOUNTED state, compared case-insensitively;
		// any other state gives null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	
	/**
	 * 导航
	 * 
	 * @param targetLatLon
	 */
	private void routeplanToNavi(LatLng targetLatLon) {
		// The dialog is shown before any work, and each branch below either cancels it directly or
		// leaves it to the route-plan callbacks.
		dialog = PublicUtil.createLoadingDialog(this, "导航加载中...");
		dialog.show();
		// 当前坐标
		PlanNode stNode = PlanNode.withLocation(drivlatlon);
		// 需要转化坐标
		LatLng lng = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
				.coord(targetLatLon).convert();
		PlanNode enNode = PlanNode.withLocation(lng);
		// 判断定位点与目的地的距离
		double distance = DistanceUtil.getDistance(drivlatlon, lng);
		BigDecimal distanceCopy = new BigDecimal(distance);
		// The distance in metres is rounded to two decimals before the 50 m test: 49.996 becomes
		// 50.00 and navigation starts, while 49.994 becomes 49.99 and shows the too-close toast.
		if (distanceCopy.setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue() < 50) {
			Toast.makeText(this, "距离目的地过近，无需导航", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		} else {
			// 转换成百度导航所需坐标
			BNRoutePlanNode sNode = new BNRoutePlanNode(
					stNode.getLocation().longitude, stNode.getLocation().latitude, "", null,
					BNRoutePlanNode.CoordinateType.BD09LL);
			BNRoutePlanNode eNode = new BNRoutePlanNode(
					enNode.getLocation().longitude, enNode.getLocation().latitude, "", null,
					BNRoutePlanNode.CoordinateType.BD09LL);
			if (stNode != null && enNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				// The list is ordered start then end; planning results come back through
				// DemoRoutePlanListener.
				BaiduNaviManager.getInstance().launchNavigator(
						CarPoolingInfoActivity.this, list, 1, true,
						new DemoRoutePlanListener(sNode) /* 开始导航回调 */);
			}
		}
	}

	
	private void initSetting() {

		// Navigation settings are applied once initialisation reports success, then any loading
		// dialog still open is closed.
		BNaviSettingManager.setDayNightMode(1);
		// 设置路况条显示
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		// 设置导航播报模式
		BNaviSettingManager.setVoiceMode(0);
		BNaviSettingManager.setPowerSaveMode(1);
		// 是否开启路况
		BNaviSettingManager.setRealRoadCondition(1);
		if (dialog != null) {
			dialog.cancel();
		}
	}
	class CancelOrderReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only when the broadcast's "id" extra equals this order's id; a missing
			// extra makes equals return false, so the screen stays.
			String id = intent.getStringExtra("id");
			if (order != null  && order.getId().equals(id)) {
				CarPoolingInfoActivity.this.finish();
			}
		}
	}
	/**
	 * 通知刷新地图
	 */
	class LocationReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Status "0" skips the refresh; otherwise the car marker is redrawn only on the pickup
			// and drop-off legs, and the finished stage ignores location updates.
			if (!order.getStatus().equals("0")) {
				if (order.getP_status().equals("0")) {
					currentPoint(false);
				} else if(order.getP_status().equals("1")){
					currentPoint(false);
				}
			}
		}
	}
	class ShowMainActivityReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The type extra defaults to 0, so only an explicit type 1 closes this screen.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				CarPoolingInfoActivity.this.finish();
			}
		}
	}
}
