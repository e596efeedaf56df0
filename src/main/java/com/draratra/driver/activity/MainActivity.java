/*
 * Runs the driver's main screen: a three-page ViewPager, the on-duty and carrying toggles, a map,
 * and a panel that offers incoming orders one at a time with a spoken summary and a countdown.
 * Pending orders live in the SQLite table neworder; NewOrderReceiver triggers newOrder, which
 * reloads them into list through selectDB, pops the head into order and hands it to showOrder,
 * whose changeTime thread counts down and then grabs, opens a detail screen or requeues it.
 * grabOrder, orderFail, giveUpOrder and the cancel, robbed and update receivers (when they hit the
 * current order) clear order and call continueShowOrder, which rebroadcasts the new-order action
 * 1.5 s later to fetch the next one. The fields order, list and isPause are shared between the UI
 * thread and worker threads, which coordinate by synchronizing and waiting on the activity object
 * itself. Location fixes report the position, keep the MQTT link alive and switch the city topic.
 */
package com.draratra.driver.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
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
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;
import com.draratra.driver.R;
import com.draratra.driver.adapter.ViewPagerAdapter;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.entity.Order;
import com.draratra.driver.fragment.DriverInfoFragment;
import com.draratra.driver.fragment.MainFragment;
import com.draratra.driver.fragment.MoreFragment;
import com.draratra.driver.service.LocationService;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.DrivingRouteOverlay;
import com.draratra.driver.util.PublicUtil;
import com.draratra.driver.util.Say;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		 View.OnTouchListener{

	/**
	 * Queue of orders waiting to be shown, rebuilt from the neworder table by selectDB and
	 * consumed from index 0; the order on screen is kept out of it. Worker threads and the UI
	 * thread both touch it, and a Vector synchronizes each single call.
	 */
	private List<Order> list;
	private TextView tv_inform, tv_internet, tv_chat;
	private LinearLayout ll_internet, ll_inform, ll_chat;
	private TextView tv_title, tv_time, tv_hint, tv_distance, tv_number,
			tv_startPlace, tv_endPlace, tv_appointment, tv_remark, tv_grab,
			tv_award, tv_back_left, tv_back_right, tv_circle, tv_me, tv_more,
			tv_share;
	/**
	 * sp holds the "user" preferences (mode, duty state, range, licence) and sp2 the "setting"
	 * preferences (speech and screen options).
	 */
	private SharedPreferences sp, sp2;
	private LinearLayout ll_grab, ll_order_bg, ll_check_map, ll_hidden_map,
			ll_hidden_order, ll_back_order;
	private RelativeLayout rl_quit, rl_close, rl_award, rl_circle,
			rl_route, rl_share, include_rl;
	public RelativeLayout rl_work;
	private ImageView im_mark;
	private RequestBusiness business;
	/**
	 * Set while a grab or give-up is being handled; the countdown thread and UpdateOrderReceiver
	 * threads then wait on the activity's monitor until notifyContinue clears it and wakes them.
	 */
	private boolean isPause = false;
	private ChatReceiver chatReceiver;
	private DriverInfoFragment driverInfoFragment;
	public MainFragment mainFragment;
	private MoreFragment moreFragment;
	private ViewPager viewpager;
	private Animation animation;
	private WorkReceiver workReceiver;
	private CancelOrderReceiver cancelOrderReceiver;
	private RemoteLoginReceiver remoteLoginReceiver;
	private ForegroundReceiver foregroundReceiver;
	private NewOrderReceiver newOrderReceiver;
	private RobbedOfReceiver robbedOfReceiver;
	private UpdateOrderReceiver updateOrderReceiver;
	private InformReceiver informReceiver;
	private DatabaseHelper dataBase;
	private SQLiteDatabase db;
	/**
	 * Last position from mListener, in the bd09ll system requested in initLocation; both stay 0
	 * until the first fix, and work and diswork report them as they are.
	 */
	public double lon = 0, lat = 0;
	public float direction = 0f;
	/**
	 * cityCode names the city MQTT topic currently subscribed; it starts empty so the first fix
	 * always counts as a change.
	 */
	public String city, addr, cityCode = "";
	/**
	 * The order currently shown in the panel, or null when none is; most actions test it and set
	 * it back to null to move on to the next one.
	 */
	public Order order;
	// 地图相关
	private BaiduMap baidumap;
	private MapView mapview;
	private RoutePlanSearch mSearch;
	boolean useDefaultIcon = false;
	// 轨迹相关
	private long serviceId;
	private String entityName;
	private LBSTraceClient client;
	private Trace trace;
	/**
	 * Vehicle state sent by the route button: "1" while empty and "0" while carrying, kept in step
	 * by work, route, disroute and diswork.
	 */
	private String route = "1";
	/**
	 * Static handle to the running activity, set near the end of onCreate.
	 */
	public static MainActivity instance;
	public Handler handler;
	/**
	 * isShow is cleared in onResume; whenever some other component has set it, isTopDialog also
	 * launches ReceivingOrderDialogActivity for the offer.
	 */
	public static boolean isShow;
	private PowerManager.WakeLock wakeLock;
	/**
	 * p1 is the driver's last position from mListener and p2 the converted pickup point of the
	 * last order measured in showOrder(Order).
	 */
	public LatLng p1;
	public LatLng p2;

	/**
	 * The track callbacks have empty bodies, so start and stop results of the track service are
	 * not acted on.
	 */
	private OnStartTraceListener startTraceListener = new OnStartTraceListener() {

		public void onTraceCallback(int status, String message) {
		}

		public void onTracePushCallback(byte type, String message) {
		}
	};

	private OnStopTraceListener stopTraceListener = new OnStopTraceListener() {

		@Override
		public void onStopTraceSuccess() {
		}

		@Override
		public void onStopTraceFailed(int errorNo, String message) {
		}
	};

	/**
	 * lock is the monitor that InformReceiver threads wait on while informWait is true; the banner
	 * timer in inform notifies it when a banner hides, so notices show one after another.
	 */
	public String lock = "";
	public boolean informWait = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Lets this window appear over the lock screen and turn the screen on, so an incoming
		// order is visible without unlocking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_main);
		// Starts the speech engine with a short punctuation-only text before any order summary is
		// spoken.
		Say.startTTS(this, "。。");
		initLocation();
		list = new Vector<Order>();
		// initTrace and initView must run before the work call below, because work uses client,
		// trace, the views and business that they create.
		initTrace();
		initView();
		// A stored "work" of "0" means on duty, so the screen reopens in that state; the
		// isBroadcast extra, true when absent, decides whether work plays the start sound and
		// toast.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		if (sp.getString("work", "").equals("0")) {
			if(this.getIntent().getBooleanExtra("isBroadcast", true))
				work(true);
			else
				work(false);
		}
		// allow_order picks the service mode: "1" taxi, "2" booked car and "3" inter-area carpool,
		// going by the titles set here; each mode subscribes to its own MQTT notice topic, and any
		// other value leaves both unchanged.
		if (sp.getString("allow_order", "").equals("1")) {
			tv_title.setText("出租车");
			MqttService.addTopic("$dispatch.example/driver/notice/taxi");
		} else if (sp.getString("allow_order", "").equals("2")) {
			tv_title.setText("约租车");
			if("$dispatch.example".equals("$partner.example"))
				tv_title.setText("幸福专车");
			MqttService.addTopic("$dispatch.example/driver/notice/yue");
		} else if (sp.getString("allow_order", "").equals("3")) {
			tv_title.setText("区间拼车");
			MqttService.addTopic("$dispatch.example/driver/notice/sec");
		}
		// One database handle is kept for the activity's lifetime and used for both the queries
		// and the deletes in this class.
		dataBase = new DatabaseHelper(this);
		db = dataBase.getReadableDatabase();
		newOrderReceiver = new NewOrderReceiver();
		cancelOrderReceiver = new CancelOrderReceiver();
		remoteLoginReceiver = new RemoteLoginReceiver();
		foregroundReceiver = new ForegroundReceiver();
		workReceiver = new WorkReceiver();
		robbedOfReceiver = new RobbedOfReceiver();
		informReceiver = new InformReceiver();
		updateOrderReceiver = new UpdateOrderReceiver();
		chatReceiver = new ChatReceiver();
		// Each receiver listens for one app-internal action; all nine, plus mTimeReceiver and
		// internetReceiver, are unregistered in onDestroy.
		IntentFilter filter1 = new IntentFilter("com.draratra.driver.neworder");
		IntentFilter filter2 = new IntentFilter("com.draratra.driver.cancelorder");
		IntentFilter filter3 = new IntentFilter("com.draratra.driver.remotelogin");
		IntentFilter filter4 = new IntentFilter("com.draratra.driver.foreground");
		IntentFilter filter5 = new IntentFilter("com.draratra.driver.work");
		IntentFilter filter6 = new IntentFilter("com.draratra.driver.robbedof");
		IntentFilter filter7 = new IntentFilter("com.draratra.driver.updateorder");
		IntentFilter filter8 = new IntentFilter("com.draratra.driver.inform");
		IntentFilter filter9 = new IntentFilter("com.draratra.driver.chat");
		registerReceiver(newOrderReceiver, filter1);
		registerReceiver(cancelOrderReceiver, filter2);
		registerReceiver(remoteLoginReceiver, filter3);
		registerReceiver(foregroundReceiver, filter4);
		registerReceiver(workReceiver, filter5);
		registerReceiver(robbedOfReceiver, filter6);
		registerReceiver(updateOrderReceiver, filter7);
		registerReceiver(informReceiver, filter8);
		registerReceiver(chatReceiver, filter9);
		// TIME_TICK arrives once a minute and drives the banner and service restarts in
		// mTimeReceiver.
		registerReceiver(mTimeReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
		registerReceiver(internetReceiver, new IntentFilter("com.draratra.driver.internet"));
		TApplication.getInstance().addActivity(this);
		// After five seconds the stored queue is loaded and continueShowOrder fires the new-order
		// broadcast 1.5 s later, so orders saved before the screen opened are offered once setup
		// has finished.
		Handler handler = new Handler();
		// 五秒后查询订单
		handler.postDelayed(new Runnable() {
			public void run() {
				selectDB();
				continueShowOrder();
			}
		}, 5000);
		instance = this;
		// business is created inside initView, so these requests have to stay after that call.
		business.requsetVersions();
		business.requestUnfinished();
		PgyCrashManager.register(this);
		sp2 = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// isLight, on by default, keeps the screen bright through acquireWakeLock until onDestroy
		// releases it.
		if (sp2.getBoolean("isLight", true))
			acquireWakeLock();
		// Opens GPSDialog whenever PublicUtil.cheakGPS returns false.
		if (!PublicUtil.cheakGPS(this)) {
			Intent intent = new Intent(this, GPSDialog.class);
			this.startActivity(intent);
		}
	}

	/**
	 * Saves nothing, not even the superclass state, so a recreated activity builds its fragments
	 * and order panel fresh instead of restoring them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onResume() {
		// Clearing isShow keeps isTopDialog from opening the separate dialog while this screen is
		// in front; locationService.start is called on every resume as well as in initLocation.
		isShow = false;
		locationService.start();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Binds the views, wires the click handlers, builds the three pages and the map search; it
	 * also creates business, which the rest of onCreate relies on.
	 */
	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.ViewPager);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_circle = (TextView) findViewById(R.id.tv_circle);
		tv_me = (TextView) findViewById(R.id.tv_me);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_back_left = (TextView) findViewById(R.id.tv_back_left);
		tv_back_right = (TextView) findViewById(R.id.tv_back_right);
		rl_work = (RelativeLayout) findViewById(R.id.rl_work);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		tv_share = (TextView) findViewById(R.id.tv_share);
		ll_inform = (LinearLayout) findViewById(R.id.ll_inform);
		tv_inform = (TextView) findViewById(R.id.tv_inform);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		tv_chat = (TextView) findViewById(R.id.tv_chat);
		rl_route = (RelativeLayout) findViewById(R.id.rl_route);
		rl_circle = (RelativeLayout) findViewById(R.id.rl_circle);
		include_rl = (RelativeLayout) findViewById(R.id.include_rl);
		ll_internet = (LinearLayout) findViewById(R.id.ll_internet);
		tv_internet = (TextView) findViewById(R.id.tv_internet);
		// The order panel consumes touches through onTouch so taps on it do not reach the pages or
		// map underneath.
		include_rl.setOnTouchListener(this);
		tv_time = (TextView) include_rl.findViewById(R.id.tv_time);
		tv_distance = (TextView) include_rl.findViewById(R.id.tv_distance);
		tv_number = (TextView) include_rl.findViewById(R.id.tv_number);
		tv_startPlace = (TextView) include_rl
				.findViewById(R.id.tv_startPlace);
		tv_endPlace = (TextView) include_rl.findViewById(R.id.tv_endPlace);
		im_mark = (ImageView) include_rl.findViewById(R.id.im_mark);
		tv_appointment = (TextView) include_rl
				.findViewById(R.id.tv_appointment);
		tv_remark = (TextView) include_rl.findViewById(R.id.tv_remark);
		tv_hint = (TextView) include_rl.findViewById(R.id.tv_hint);
		tv_grab = (TextView) include_rl.findViewById(R.id.tv_grab);
		ll_grab = (LinearLayout) include_rl.findViewById(R.id.ll_grab);
		ll_order_bg = (LinearLayout) include_rl.findViewById(R.id.ll_order_bg);
		rl_quit = (RelativeLayout) include_rl.findViewById(R.id.rl_quit);
		rl_close = (RelativeLayout) include_rl.findViewById(R.id.rl_close);
		rl_award = (RelativeLayout) include_rl.findViewById(R.id.rl_award);
		tv_award = (TextView) include_rl.findViewById(R.id.tv_award);
		ll_check_map = (LinearLayout) include_rl
				.findViewById(R.id.ll_check_map);
		ll_hidden_map = (LinearLayout) include_rl
				.findViewById(R.id.ll_hidden_map);
		ll_back_order = (LinearLayout) include_rl
				.findViewById(R.id.ll_back_order);
		ll_hidden_order = (LinearLayout) include_rl
				.findViewById(R.id.ll_hidden_order);
		ll_back_order.setOnClickListener(this);
		ll_check_map.setOnClickListener(this);
		ll_hidden_map.setOnClickListener(this);
		ll_hidden_order.setOnClickListener(this);
		ll_grab.setOnClickListener(this);
		rl_quit.setOnClickListener(this);
		rl_close.setOnClickListener(this);
		rl_work.setOnClickListener(this);
		rl_route.setOnClickListener(this);
		rl_circle.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_me.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		tv_back_left.setOnClickListener(this);
		tv_back_right.setOnClickListener(this);
		ll_chat.setOnClickListener(this);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		mainFragment = new MainFragment();
		driverInfoFragment = new DriverInfoFragment();
		moreFragment = new MoreFragment();
		// Page 0 is driver info, page 1 the main page and page 2 the more page; an offscreen limit
		// of 2 keeps all three alive, and the screen opens on the middle one.
		Fragment[] fragments = { driverInfoFragment, mainFragment, moreFragment };
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewpager.setAdapter(adapter);
		viewpager.setOffscreenPageLimit(2);
		viewpager.setCurrentItem(1);
		business = new RequestBusiness(this);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the header buttons in step with the page, matching what onClick sets for
				// taps; selecting page 0 also broadcasts the orderlistrefresh action.
				switch (arg0) {
				case 0:
					Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
					sendBroadcast(intent);
					tv_me.setVisibility(View.INVISIBLE);
					tv_more.setVisibility(View.GONE);
					tv_back_right.setVisibility(View.VISIBLE);
					break;
				case 1:
					tv_me.setVisibility(View.VISIBLE);
					tv_more.setVisibility(View.VISIBLE);
					tv_back_left.setVisibility(View.GONE);
					tv_back_right.setVisibility(View.GONE);
					break;
				case 2:
					tv_me.setVisibility(View.GONE);
					tv_more.setVisibility(View.INVISIBLE);
					tv_back_left.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mapview = (MapView) findViewById(R.id.mapview);
		baidumap = mapview.getMap();
		// mSearch serves Driverlineg; its results go to routeplan, which draws the route on the
		// map.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(routeplan);
		mapview.showZoomControls(false);
	}

	/**
	 * Runs the countdown on its own thread, starting from the number in tv_time; showOrder runs on
	 * the UI thread, where setTextView's runOnUiThread executes at once, so tv_time already holds
	 * the new value. Example: a start of 30 shows 29 down to 0 over about 30 s.
	 */
	private void changeTime() {
		new Thread() {
			public void run() {
				int time = Integer.parseInt(tv_time.getText().toString());
				// The loop also ends early once order becomes null, which happens when the offer
				// is grabbed, given up or removed by a receiver.
				while (time > 0 && order != null) {
					time--;
					setTextView(time);
					// Pauses are checked both before and after the one-second sleep, so a grab
					// started mid-second freezes the count until notifyContinue wakes this thread.
					if (isPause)
						synchronized (MainActivity.this) {
							try {
								MainActivity.this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					try {
						sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (isPause)
						synchronized (MainActivity.this) {
							try {
								MainActivity.this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
				}
				// Speech is stopped whether or not the order is still present.
				Say.stopTTS();
				// 判断方式
				if (order != null) {
					// With isAuto set and outside taxi mode, an expired offer triggers a grab
					// request on the UI thread, which also sets isPause; this thread does not wait
					// for it and carries on with the checks below.
					if (getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("isAuto",
							false)
							&& !sp.getString("allow_order", "").equals("1")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isPause = true;
								if (order != null)
									business.requestGrabOrder(MainActivity.this,
											order.getId(), order
													.getChartered_bus().equals(
															"2"));
							}
						});
					}
					// A real-time order (empty subscribe time) that needs a detail screen is not
					// requeued: in carpool mode, booked-car mode, and for taxi orders with
					// chartered_bus "2", its detail activity opens, the offer is dropped locally
					// and the thread ends.
					if (order.getSubscribeTime().equals("")) {
						if (sp.getString("allow_order", "").equals("3")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (order != null) {
										Intent intent = new Intent(
												MainActivity.this,
												CarPoolingInfoActivity.class);

										intent.putExtra("order", order);
										startActivity(intent);
										giveUpOrder(false);
									}
								}
							});
							return;
						} else if (sp.getString("allow_order", "").equals("2") && !"$dispatch.example".equals("$partner.example")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (order != null) {
										Intent intent = new Intent(
												MainActivity.this,
												ExpressBusInfoActivity.class);
										// Booked-car orders with chartered_bus "2" go to
										// DrivingActivity instead of ExpressBusInfoActivity, the
										// same choice grabOrder makes.
										if (order.getChartered_bus().equals("2"))
											intent.setClass(MainActivity.this,
													DrivingActivity.class);
										intent.putExtra("order", order);
										startActivity(intent);
										giveUpOrder(false);
									}
								}
							});
							return;
						} else if (sp.getString("allow_order", "").equals("1")
								&& order.getChartered_bus().equals("2")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (order != null) {
										Intent intent = new Intent(
												MainActivity.this,
												DrivingActivity.class);
										intent.putExtra("order", order);
										startActivity(intent);
										giveUpOrder(false);
									}
								}
							});
							return;
						}
					}
					// Every other expired offer closes any open TransparencyDialog, hides the
					// panel and, after a 1.5 s gap and a pause check, is requeued.
					if (TransparencyDialog.instance != null) {
						TransparencyDialog.instance.finish();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							clearMap();
							include_rl.setVisibility(View.GONE);
						}
					});
					if (order != null) {
						try {
							sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (isPause)
							synchronized (MainActivity.this) {
								try {
									MainActivity.this.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						if (order != null) {
							// The expired order is appended to the queue's end and the head is
							// popped, so each pending order gets its turn; with an otherwise empty
							// queue the same order is offered again.
							list.add(order);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									synchronized (MainActivity.this) {
										if (list.size() > 0) {
											order = list.remove(0);
											SharedPreferences settins = getSharedPreferences(
													"setting", Context.MODE_PRIVATE);
											// distance_mode 0 uses straight-line distance; mode 1
											// asks for a driving route from the current position
											// to the pickup and falls back to the straight-line
											// version when the search fails or returns nothing.
											if (settins.getInt("distance_mode", 0) == 0) {
												showOrder(order);
											} else if (settins.getInt(
													"distance_mode", 0) == 1) {
												RoutePlanSearch search = RoutePlanSearch
														.newInstance();
												OnGetRoutePlanResultListener routeplan = new OnGetRoutePlanResultListener() {
													public void onGetWalkingRouteResult(
															WalkingRouteResult walkingRouteResult) {
													}

													public void onGetTransitRouteResult(
															TransitRouteResult transitRouteResult) {
													}

													public void onGetDrivingRouteResult(
															final DrivingRouteResult routeResult) {
														if (routeResult == null
																|| routeResult.error != SearchResult.ERRORNO.NO_ERROR) {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	if (order != null)
																		showOrder(order);
																}
															});
														}
														if (routeResult != null && routeResult.error == SearchResult.ERRORNO.NO_ERROR) {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	// getDistance is in metres, so dividing by 1000
																	// gives kilometres, e.g. 4250 m becomes 4.25 km.
																	if (order != null)
																		showOrder(
																				order,
																				(double) routeResult
																						.getRouteLines()
																						.get(0)
																						.getDistance() / 1000);
																}
															});
														}
													}

													public void onGetBikingRouteResult(
															BikingRouteResult bikingRouteResult) {
													}
												};
												search.setOnGetRoutePlanResultListener(routeplan);
												PlanNode sNode = PlanNode
														.withLocation(new LatLng(
																lat, lon));
												PlanNode eNode = PlanNode
														.withLocation(new LatLng(
																Double.parseDouble(order
																		.getStartLat()),
																Double.parseDouble(order
																		.getStartLon())));
												search.drivingSearch((new DrivingRoutePlanOption())
														.from(sNode).to(eNode));
											}
										}
									}
								}
							});
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Posts the countdown text to the UI thread so the countdown thread can update tv_time; when
	 * called on the UI thread it runs at once.
	 */
	protected void setTextView(final int time) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_time.setText("" + time);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the track client and the Trace for this driver, with service id 0 and the entity
	 * keyed by the stored licence value.
	 */
	private void initTrace() {
		client = new LBSTraceClient(getApplicationContext());
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		int time;
		// maptime is the gather interval in seconds; a stored literal "null" falls back to 3, and
		// packing uses twice the gather time, e.g. "5" gives 5 and 10.
		if (!sp.getString("maptime", "3").equals("null"))
			time = Integer.parseInt(sp.getString("maptime", "3"));
		else
			time = 3;
		client.setInterval(time, time*2);
		serviceId = 0L; // 轨迹服务ID
		entityName = sp.getString("licence", "");
		int traceType = 2;
		trace = new Trace(getApplicationContext(), serviceId, entityName,
				traceType);
	}

	// 抢单
	@SuppressWarnings("deprecation")
	public void grabOrder() {
		// Finishes a successful grab: opens the detail screen for the mode (DrivingActivity for
		// chartered_bus "2" in taxi and booked-car modes), plays the success sound, deletes the
		// order's row and moves on to the next offer. REORDER_TO_FRONT brings an existing instance
		// of that activity forward instead of stacking a new one.
		if (order != null) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (sp.getString("allow_order", "").equals("1")) {
				intent.setClass(MainActivity.this, TaxiInfoActivity.class);
				if (order.getChartered_bus().equals("2"))
					intent.setClass(MainActivity.this, DrivingActivity.class);
			} else if (sp.getString("allow_order", "").equals("2")) {
				intent.setClass(MainActivity.this, ExpressBusInfoActivity.class);
				if (order.getChartered_bus().equals("2"))
					intent.setClass(MainActivity.this, DrivingActivity.class);

			} else if (sp.getString("allow_order", "").equals("3"))
				intent.setClass(MainActivity.this, CarPoolingInfoActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			Say.stopTTS();
			Say.playMedia(MainActivity.this, "grab_successed.m4a");
			clearMap();
			include_rl.setVisibility(View.GONE);
			if (order != null)
				delectOrderDB(order.getId());
			order = null;
			continueShowOrder();
		}
	}

	/**
	 * Removes the current offer without any speech: stops talking, hides the panel, deletes the
	 * row and requests the next order.
	 */
	public void orderFail() {
		Say.stopTTS();
		clearMap();
		include_rl.setVisibility(View.GONE);
		if (order != null)
			delectOrderDB(order.getId());
		order = null;
		continueShowOrder();
	}

	/**
	 * Wakes every thread waiting on the activity's monitor and clears isPause; every path that
	 * sets isPause needs this call afterwards, or the countdown and UpdateOrderReceiver threads
	 * stay blocked.
	 */
	public void notifyContinue() {
		synchronized (MainActivity.this) {
			MainActivity.this.notifyAll();
			isPause = false;
		}
	}

	// 继续抢单
	public void continueShowOrder() {
		// Instead of popping the queue directly, rebroadcasts the new-order action after 1.5 s so
		// the next order goes through NewOrderReceiver and newOrder, which reload the table first.
		// new Handler() needs a Looper, so this must be called on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent("com.draratra.driver.neworder");
				sendBroadcast(intent);
			}
		}, 1500);
	}

	/**
	 * Drops the offer locally: speaks the cancel confirmation only when isBroadcast is true, hides
	 * the panel, deletes the row and asks for the next order; no request goes to the server here.
	 */
	public void giveUpOrder(boolean isBroadcast) {
		Say.stopTTS();
		if (isBroadcast)
			Say.startTTS(this, "取消成功");
		clearMap();
		include_rl.setVisibility(View.GONE);
		if (order != null) {
			delectOrderDB(order.getId());
			order = null;
		}
		continueShowOrder();
	}

	/**
	 * Removes every map overlay and resets the panel to its order view, showing the check-map
	 * button again.
	 */
	public void clearMap() {
		baidumap.clear();
		ll_hidden_order.setVisibility(View.VISIBLE);
		ll_hidden_map.setVisibility(View.GONE);
	}

	// 监听
	public void onClick(View v) {
		// intent is shared by the cases that start an activity; the other cases leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		// The header buttons switch pages and set the same visibilities as onPageSelected.
		case R.id.tv_more:
			viewpager.setCurrentItem(2);
			tv_me.setVisibility(View.GONE);
			tv_more.setVisibility(View.INVISIBLE);
			tv_back_left.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_me:
			viewpager.setCurrentItem(0);
			tv_me.setVisibility(View.INVISIBLE);
			tv_more.setVisibility(View.GONE);
			tv_back_right.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_back_left:
			viewpager.setCurrentItem(1);
			tv_me.setVisibility(View.VISIBLE);
			tv_more.setVisibility(View.VISIBLE);
			tv_back_left.setVisibility(View.GONE);
			break;
		case R.id.tv_back_right:
			viewpager.setCurrentItem(1);
			tv_me.setVisibility(View.VISIBLE);
			tv_more.setVisibility(View.VISIBLE);
			tv_back_right.setVisibility(View.GONE);
			break;
		case R.id.rl_route:
			// Sends the current route value to the server; the local state changes only when route
			// or disroute is called, for example from WorkReceiver.
			if (route.equals("1")) {
				business.requestRount(this, "1");
				break;
			} else if (route.equals("0")) {
				business.requestRount(this, "0");
				break;
			}
			break;
		case R.id.rl_circle:
			// The circle only puts the driver on duty, and only while the off-duty state hides
			// rl_work.
			if (rl_work.getVisibility() == View.GONE)
				business.requestChangeWorkStatus(this, "0");
			break;
		case R.id.rl_work:
			// Going off duty is refused while an offer is on screen or still queued.
			if (order == null && list.size() <= 0)
				business.requestChangeWorkStatus(this, "1");
			else
				Toast.makeText(this, "您有订单未接，不能下班", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_share:
			intent.setClass(this, ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_check_map:
			ll_hidden_order.setVisibility(View.GONE);
			ll_hidden_map.setVisibility(View.VISIBLE);
			Driverlineg();
			break;
		case R.id.ll_back_order:
			clearMap();
			break;
		case R.id.ll_grab:
			// isPause is set first so the countdown thread stops ticking while the choice is
			// handled.
			isPause = true;
			// Booked orders (non-empty subscribe time) are always grabbed through the server;
			// real-time carpool, booked-car and taxi chartered_bus "2" orders open their detail
			// screen at once and wake the countdown thread, which then finds order null and ends;
			// the rest are grabbed through the server.
			if (!order.getSubscribeTime().equals(""))
				business.requestGrabOrder(MainActivity.this, order.getId(),
						order.getChartered_bus().equals("2"));
			else if (sp.getString("allow_order", "").equals("3")) {
				intent.setClass(this, CarPoolingInfoActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				giveUpOrder(false);
				notifyContinue();
			} else if (sp.getString("allow_order", "").equals("2") && !"$dispatch.example".equals("$partner.example")) {
				if (order.getChartered_bus().equals("2"))
					intent.setClass(this, DrivingActivity.class);
				else
					intent.setClass(this, ExpressBusInfoActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				giveUpOrder(false);
				notifyContinue();
			} else if (sp.getString("allow_order", "").equals("1")
					&& order.getChartered_bus().equals("2")) {
				intent.setClass(this, DrivingActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				giveUpOrder(false);
				notifyContinue();
			} else
				business.requestGrabOrder(MainActivity.this, order.getId(),
						order.getChartered_bus().equals("2"));
			break;
		case R.id.rl_quit:
			// Opens TransparencyDialog as type 1; onActivityResult handles its reply under request
			// code 1052.
			intent.setClass(MainActivity.this, TransparencyDialog.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 1052);
			break;
		case R.id.rl_close:
			// Close gives up locally and then wakes the countdown thread, which exits because
			// order is now null.
			isPause = true;
			giveUpOrder(false);
			notifyContinue();
			break;
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never finishes the activity: with an offer shown, taxi orders other than
		// chartered_bus "2" are dropped at once and the rest ask for a reason through
		// TransparencyDialog; with no offer the task is moved to the background.
		boolean boo = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (include_rl.getVisibility() == View.VISIBLE) {
				if (sp.getString("allow_order", "").equals("1")
						&& !order.getChartered_bus().equals("2")) {
					giveUpOrder(false);
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, TransparencyDialog.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 1052);
				}
			} else
				moveTaskToBack(false);
		} else {
			boo = super.onKeyDown(keyCode, event);
		}
		return boo;
	}

	// 上班
	@SuppressWarnings("deprecation")
	public void work(boolean isBroadcast) {
		// With isBroadcast the start sound and toast play; in every case the screen switches to
		// the listening state with the animated circle, the track starts and the position is
		// reported.
		if (isBroadcast) {
			Say.playMedia(this, "start_order.m4a");
			Toast.makeText(this, "上班成功", Toast.LENGTH_SHORT).show();
		}
		rl_work.setVisibility(View.VISIBLE);
		rl_circle.setBackgroundResource(R.drawable.btn_circle_animation);
		rl_circle.startAnimation(animation);
		tv_circle.setText("听单中");
		tv_circle.setTextColor(getResources().getColor(R.color.theme_color));
		// The route button appears only in taxi mode, and going on duty resets it to empty.
		if (sp.getString("allow_order", "").equals("1")) {
			rl_route.setVisibility(View.VISIBLE);
			route = "1";
		}
		rl_route.setBackgroundResource(R.drawable.iconfont_bg_kongche);
		client.startTrace(trace, startTraceListener);
		// lon and lat are still 0 until the first fix, so an early call reports 0,0.
		business.requestLonlat(lon + "", lat + "");
	}

	// 载客
	public void route(boolean isBroadcast) {
		// With isBroadcast, switching to carrying is refused while an offer is on screen;
		// WorkReceiver passes false and so always switches.
		if (isBroadcast) {
			if (order != null) {
				Toast.makeText(this, "请先处理新订单", Toast.LENGTH_SHORT).show();
				return;
			}
			Say.startTTS(this, "载客中");
		}
		rl_route.setBackgroundResource(R.drawable.iconfont_bg_zaike);
		route = "0";
	}

	// 空车
	public void disroute(boolean isBroadcast) {
		if (isBroadcast)
			Say.startTTS(this, "空车");
		rl_route.setBackgroundResource(R.drawable.iconfont_bg_kongche);
		route = "1";
	}

	// 下班
	@SuppressWarnings("deprecation")
	public void diswork(boolean isBroadcast) {
		// Reverses work: stops the animation, hides the on-duty, share and route buttons, resets
		// route to "1", stops the track and reports the position.
		if (isBroadcast) {
			Say.playMedia(this, "stop_order.m4a");
			Toast.makeText(this, "下班成功", Toast.LENGTH_SHORT).show();
		}
		rl_circle.setBackgroundResource(R.drawable.btn_circle_order);
		rl_circle.clearAnimation();
		tv_circle.setText("接单");
		tv_circle.setTextColor(getResources().getColor(R.color.white));
		rl_work.setVisibility(View.GONE);
		rl_share.setVisibility(View.GONE);
		rl_route.setVisibility(View.GONE);
		route = "1";
		rl_route.setBackgroundResource(R.drawable.iconfont_bg_kongche);
		client.stopTrace(trace, stopTraceListener);
		business.requestLonlat(lon + "", lat + "");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for include_rl consumes the touch, so taps on the panel do not fall
		// through to the views beneath; other views keep their normal handling.
		boolean boo = false;
		switch (v.getId()) {
		case R.id.include_rl:
			boo = true;
			break;
		}
		return boo;
	}

	// 判断是否在最上面
	@SuppressWarnings("deprecation")
	public void isTopDialog(String message) {
		// Shows the offer panel with a countdown taken from the spoken text, one second per three
		// characters rounded down: a 95-character message gives 31 s, and the dialog, when isShow
		// is set, gets 31000 ms. The plain background set here is replaced by showOrder afterwards
		// for tipped or phone-dispatched orders.
		if (isShow) {
			Intent intent = new Intent(getApplicationContext(),
					ReceivingOrderDialogActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("time", (message.length() / 3) * 1000);
			startActivity(intent);
		}
		ll_order_bg.setBackgroundResource(R.drawable.bg_order_ll);
		ll_grab.setEnabled(true);
		rl_quit.setEnabled(true);
		setTextView(message.length() / 3);
		include_rl.setVisibility(View.VISIBLE);
		tv_number.setVisibility(View.VISIBLE);
	}

	// 显示订单信息
	public synchronized void showOrder(Order order) {
		// 是否过期
		if (isOutTime(order.getTime())
				&& !sp.getString("allow_order", "").equals("1"))
			business.requestGiveUpOrder(this, order.getId(), "长时间未接");
		else {
			// 计算距离
			double startLat = Double.valueOf(order.getStartLat());
			// The pickup is converted from common coordinates to the map's system before measuring
			// from p1, the last fix; the metres become kilometres rounded half up to two places,
			// e.g. 3456.7 m gives 3.46 km.
			double startLon = Double.valueOf(order.getStartLon());
			p2 = new LatLng(startLat, startLon);
			//转换坐标
			p2 = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(p2).convert();
			double distance = DistanceUtil.getDistance(p1, p2);
			distance = distance / 1000;
			BigDecimal b = new BigDecimal(distance);
			distance = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// In taxi mode a real-time order farther than the stored range (default 5 km, "0"
			// meaning no limit) is dropped without being shown, e.g. 7.2 km against 5; it deletes
			// this.order, which callers set to the same order they pass.
			if (sp.getString("allow_order", "").equals("1")
					&& !sp.getString("range", "5").equals("0")
					&& distance > Double
							.parseDouble(sp.getString("range", "5"))
					&& order.getSubscribeTime().equals("")) {
				delectOrderDB(this.order.getId());
				this.order = null;
				continueShowOrder();
			} else {
				// The alert sound is skipped during a phone call; the spoken summary below is
				// skipped then too, and also when isBroadcast is off in the settings.
				if (!PublicUtil.isTelephonyCalling(this))
					Say.playMedia(getApplicationContext(), "short_didi.m4a");
				// Carpool mode: real-time orders show only a view button with no close or quit,
				// while booked orders get quit and a grab button.
				if (sp.getString("allow_order", "").equals("3")) {
					rl_close.setVisibility(View.GONE);
					rl_quit.setVisibility(View.GONE);
					tv_grab.setText("查看");
					if (!order.getSubscribeTime().equals("")) {
						rl_close.setVisibility(View.GONE);
						rl_quit.setVisibility(View.VISIBLE);
						tv_grab.setText("抢单");
					}
					tv_hint.setVisibility(View.VISIBLE);
					im_mark.setImageResource(R.drawable.im_pinche);
					// The head count is labelled as chartered when chartered_bus is "1" and as
					// shared otherwise, with the phone-dispatch label appended when others is "1".
					String chartered_bus = "";
					if (order.getChartered_bus().equals("1"))
						chartered_bus = "包车,人数" + order.getPeople() + "人";
					else
						chartered_bus = "拼车人数" + order.getPeople() + "人";
					if(order.getOthers().equals("1")) {
						if(chartered_bus.equals(""))
							chartered_bus = "电召";
						else
							chartered_bus += ",电召";
					}
					// Example for a real-time shared order of 2 people: 实时，距离3.46公里，拼车人数2人,从A到B,
					// with the remark appended when present; this exact text is spoken and also
					// sets the countdown length.
					String meassage = (order.getSubscribeTime().equals("") ? "实时，"
							: "预约订单，")
							+ (order.getSubscribeTime().equals("") ? "距离"
									+ distance + "公里，" : "预约时间："
									+ order.getSubscribeTime())
							+ chartered_bus
							+ ",从"
							+ order.getStartPlace()
							+ "到"
							+ order.getEndPlace()
							+ (order.getRemark().equals("") ? "" : "，备注："
									+ order.getRemark());
					isTopDialog(meassage);
					tv_distance.setText("距离" + distance + "公里");
					if (order.getChartered_bus().equals("1"))
						tv_number.setText("包车,人数" + order.getPeople() + "人");
					else
						tv_number.setText("拼车人数" + order.getPeople() + "人");
					tv_startPlace.setText(order.getStartPlace());
					tv_endPlace.setText(order.getEndPlace());
					if (order.getSubscribeTime().equals(""))
						tv_appointment.setVisibility(View.INVISIBLE);
					else {
						tv_appointment.setVisibility(View.VISIBLE);
						tv_appointment.setText("预约：" + order.getSubscribeTime());
					}
					if (order.getRemark().equals(""))
						tv_remark.setVisibility(View.INVISIBLE);
					else {
						tv_remark.setVisibility(View.VISIBLE);
						tv_remark.setText("备注：" + order.getRemark());
					}
					if(sp2.getBoolean("isBroadcast", true) && !PublicUtil.isTelephonyCalling(this))
						Say.startTTS(this, meassage);
				} else if (sp.getString("allow_order", "").equals("2")) {
					rl_close.setVisibility(View.GONE);
					rl_quit.setVisibility(View.GONE);
					tv_grab.setText("查看");
					if (!order.getSubscribeTime().equals("") || "$dispatch.example".equals("$partner.example")) {
						rl_close.setVisibility(View.GONE);
						rl_quit.setVisibility(View.VISIBLE);
						tv_grab.setText("抢单");
					}
					tv_hint.setVisibility(View.VISIBLE);
					im_mark.setImageResource(R.drawable.im_zhuanche);// 图标
					String thank_tip = "";
					if (order.getThank_tip().equals("0"))
						thank_tip = "";
					else
						thank_tip = "小费" + order.getThank_tip() + "元";
					if (order.getChartered_bus().equals("2")) {
						im_mark.setImageResource(R.drawable.im_daijia);
					} else if (order.getChartered_bus().equals("3")) {
						im_mark.setImageResource(R.drawable.im_jieji);
					} else if (order.getChartered_bus().equals("4")) {
						im_mark.setImageResource(R.drawable.im_songji);
					}
					if(order.getOthers().equals("1")) {
						if(thank_tip.equals(""))
							thank_tip = "电召";
						else
							thank_tip += ",电召";
					}
					// Example: tip "5", others "1" and h_id "3" give 平台奖励3,小费5元,电召, and
					// chartered_bus "2" prefixes that with 代驾，.
					String tipAndAward = thank_tip;
					if (!order.getH_id().equals("0"))
						tipAndAward = "平台奖励" + order.getH_id() + "," + thank_tip;
					String chartered_bus = tipAndAward;
					if (order.getChartered_bus().equals("2")) {
						chartered_bus = "代驾，" + tipAndAward;
					} else if (order.getChartered_bus().equals("3")) {
						chartered_bus = "接机，" + tipAndAward;
					} else if (order.getChartered_bus().equals("4")) {
						chartered_bus = "送机，" + tipAndAward;
					}
					// The three trailing spaces add exactly one second to the countdown, since the
					// length grows by 3 before dividing by 3.
					String meassage = (order.getSubscribeTime().equals("") ? "实时，"
							: "预约订单，")
							+ (order.getSubscribeTime().equals("") ? "距离"
									+ distance + "公里，" : "预约时间："
									+ order.getSubscribeTime())
							+ chartered_bus
							+ ","
							+ "从"
							+ order.getStartPlace()
							+ "到"
							+ order.getEndPlace()
							+ (order.getRemark().equals("") ? "" : "，备注："
									+ order.getRemark()) + "   ";
					isTopDialog(meassage);
					tv_distance.setText("距离" + distance + "公里");// 距离
					if (thank_tip.equals(""))
						tv_number.setVisibility(View.INVISIBLE);
					else {
						tv_number.setVisibility(View.VISIBLE);
						tv_number.setText(thank_tip);
					}
					tv_startPlace.setText(order.getStartPlace());
					tv_endPlace.setText(order.getEndPlace());
					if (order.getSubscribeTime().equals(""))
						tv_appointment.setVisibility(View.INVISIBLE);
					else {
						tv_appointment.setVisibility(View.VISIBLE);
						tv_appointment.setText("预约：" + order.getSubscribeTime()); // 预约时间
					}
					if (order.getRemark().equals(""))
						tv_remark.setVisibility(View.INVISIBLE);
					else {
						tv_remark.setVisibility(View.VISIBLE);
						tv_remark.setText("备注：" + order.getRemark());
					}
					if(sp2.getBoolean("isBroadcast", true) && !PublicUtil.isTelephonyCalling(this))
						Say.startTTS(this, meassage);
				} else if (sp.getString("allow_order", "").equals("1")) {
					tv_hint.setVisibility(View.INVISIBLE);
					im_mark.setImageResource(R.drawable.im_chuzu);
					if (order.getChartered_bus().equals("2")) {
						rl_close.setVisibility(View.GONE);
						rl_quit.setVisibility(View.GONE);
						tv_grab.setText("查看");
					} else {
						rl_close.setVisibility(View.VISIBLE);
						rl_quit.setVisibility(View.GONE);
						tv_grab.setText("抢单");
					}
					if (order.getChartered_bus().equals("2")) {
						im_mark.setImageResource(R.drawable.im_daijia);
					} else if (order.getChartered_bus().equals("3")) {
						im_mark.setImageResource(R.drawable.im_jieji);
					} else if (order.getChartered_bus().equals("4")) {
						im_mark.setImageResource(R.drawable.im_songji);
					}
					String thank_tip = "";
					if (order.getThank_tip().equals("0"))
						thank_tip = "";
					else
						thank_tip = "小费" + order.getThank_tip() + "元";
					if(order.getOthers().equals("1")) {
						if(thank_tip.equals(""))
							thank_tip = "电召";
						else
							thank_tip += ",电召";
					}
					String tipAndAward = thank_tip;
					if (!order.getH_id().equals("0"))
						tipAndAward = "平台奖励" + order.getH_id() + "," + thank_tip;
					String chartered_bus = tipAndAward;
					if (order.getChartered_bus().equals("2")) {
						chartered_bus = "代驾，" + tipAndAward;
					} else if (order.getChartered_bus().equals("3")) {
						chartered_bus = "接机，" + tipAndAward;
					} else if (order.getChartered_bus().equals("4")) {
						chartered_bus = "送机，" + tipAndAward;
					}
					String meassage = (order.getSubscribeTime().equals("") ? "实时，"
							: "预约订单，")
							+ (order.getSubscribeTime().equals("") ? "距离"
									+ distance + "公里，" : "预约时间："
									+ order.getSubscribeTime())
							+ chartered_bus
							+ (order.getPeople().equals("0") ? ""
									: ",拼车" + order.getPeople() + "人")// 乘坐人数
							+ ","
							+ "从"
							+ order.getStartPlace()
							+ "到"
							+ order.getEndPlace()
							+ (order.getRemark().equals("") ? "" : "，备注："
									+ order.getRemark()) + "   ";
					isTopDialog(meassage);
					tv_distance.setText("距离" + distance + "公里");
					// tv_number joins the tip text and head count with a comma only when both
					// exist, e.g. 小费5元,拼车2人 or just 拼车2人, and is hidden when both are empty.
					if ((thank_tip + (order.getPeople().equals("0") ? "" : ",拼车"
							+ order.getPeople() + "人")).equals(""))
						tv_number.setVisibility(View.INVISIBLE);
					else {
						tv_number.setVisibility(View.VISIBLE);
						tv_number
								.setText(thank_tip
										+ (order.getPeople().equals("0") ? ""
												: (thank_tip.equals("") ? "拼车"
														: ",拼车")
														+ order.getPeople()
														+ "人"));
					}
					tv_startPlace.setText(order.getStartPlace());
					tv_endPlace.setText(order.getEndPlace());
					if (order.getSubscribeTime().equals(""))
						tv_appointment.setVisibility(View.INVISIBLE);
					else {
						tv_appointment.setVisibility(View.VISIBLE);
						tv_appointment.setText("预约：" + order.getSubscribeTime());
					}
					if (order.getRemark().equals(""))
						tv_remark.setVisibility(View.INVISIBLE);
					else {
						tv_remark.setVisibility(View.VISIBLE);
						tv_remark.setText("备注：" + order.getRemark());
					}
					if(sp2.getBoolean("isBroadcast", true) && !PublicUtil.isTelephonyCalling(this))
						Say.startTTS(this, meassage);
				}
				// h_id of "0" hides the reward badge; any other value is shown as it is.
				if (order.getH_id().equals("0"))
					rl_award.setVisibility(View.INVISIBLE);
				else {
					rl_award.setVisibility(View.VISIBLE);
					tv_award.setText(order.getH_id());
				}
				// Background priority: a tip wins over phone dispatch, which wins over the plain
				// background.
				if (!order.getThank_tip().equals("0"))
					ll_order_bg
							.setBackgroundResource(R.drawable.bg_order_ll_cancle);
				else if (order.getOthers().equals("1"))
					ll_order_bg
							.setBackgroundResource(R.drawable.bg_order_ll_call);
				else
					ll_order_bg.setBackgroundResource(R.drawable.bg_order_ll);
				// changeTime reads tv_time, which isTopDialog set above, so it has to start after
				// the panel is filled.
				changeTime();
			}
		}
	}

	// 显示订单信息
	public synchronized void showOrder(Order order, double distance) {
		// 是否过期
		if (isOutTime(order.getTime())
				&& !sp.getString("allow_order", "").equals("1"))
			business.requestGiveUpOrder(this, order.getId(), "长时间未接");
		else {
			// Same flow as showOrder(Order) but with a driving distance already in kilometres from
			// the route search; only the rounding happens here, e.g. 4.257 becomes 4.26.
			BigDecimal b = new BigDecimal(distance);
			distance = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// In taxi mode the range filter compares the driving distance, not the straight line,
			// with the stored range.
			if (sp.getString("allow_order", "").equals("1")
					&& !sp.getString("range", "5").equals("0")
					&& distance > Double
							.parseDouble(sp.getString("range", "5"))
					&& order.getSubscribeTime().equals("")) {
				delectOrderDB(this.order.getId());
				this.order = null;
				continueShowOrder();
			} else {
				if (!PublicUtil.isTelephonyCalling(this))
					Say.playMedia(getApplicationContext(), "short_didi.m4a");
				// Carpool layout, identical to the one in showOrder(Order).
				if (sp.getString("allow_order", "").equals("3")) {
					rl_close.setVisibility(View.GONE);
					rl_quit.setVisibility(View.GONE);
					tv_grab.setText("查看");
					if (!order.getSubscribeTime().equals("")) {
						rl_close.setVisibility(View.GONE);
						rl_quit.setVisibility(View.VISIBLE);
						tv_grab.setText("抢单");
					}
					tv_hint.setVisibility(View.VISIBLE);
					im_mark.setImageResource(R.drawable.im_pinche);
					String chartered_bus = "";
					if (order.getChartered_bus().equals("1"))
						chartered_bus = "包车,人数" + order.getPeople() + "人";
					else
						chartered_bus = "拼车人数" + order.getPeople() + "人";
					if(order.getOthers().equals("1")) {
						if(chartered_bus.equals(""))
							chartered_bus = "电召";
						else
							chartered_bus += ",电召";
					}
					String meassage = (order.getSubscribeTime().equals("") ? "实时，"
							: "预约订单，")
							+ (order.getSubscribeTime().equals("") ? "距离"
									+ distance + "公里，" : "预约时间："
									+ order.getSubscribeTime())
							+ chartered_bus
							+ ",从"
							+ order.getStartPlace()
							+ "到"
							+ order.getEndPlace()
							+ (order.getRemark().equals("") ? "" : "，备注："
									+ order.getRemark());
					isTopDialog(meassage);
					tv_distance.setText("距离" + distance + "公里");
					if (order.getChartered_bus().equals("1"))
						tv_number.setText("包车,人数" + order.getPeople() + "人");
					else
						tv_number.setText("拼车人数" + order.getPeople() + "人");
					tv_startPlace.setText(order.getStartPlace());
					tv_endPlace.setText(order.getEndPlace());
					if (order.getSubscribeTime().equals(""))
						tv_appointment.setVisibility(View.INVISIBLE);
					else {
						tv_appointment.setVisibility(View.VISIBLE);
						tv_appointment.setText("预约：" + order.getSubscribeTime());
					}
					if (order.getRemark().equals(""))
						tv_remark.setVisibility(View.INVISIBLE);
					else {
						tv_remark.setVisibility(View.VISIBLE);
						tv_remark.setText("备注：" + order.getRemark());
					}
					if(sp2.getBoolean("isBroadcast", true) && !PublicUtil.isTelephonyCalling(this))
						Say.startTTS(this, meassage);
				} else if (sp.getString("allow_order", "").equals("2")) {
					rl_close.setVisibility(View.GONE);
					rl_quit.setVisibility(View.GONE);
					tv_grab.setText("查看");
					if (!order.getSubscribeTime().equals("") || "$dispatch.example".equals("$partner.example")) {
						rl_close.setVisibility(View.GONE);
						rl_quit.setVisibility(View.VISIBLE);
						tv_grab.setText("抢单");
					}
					tv_hint.setVisibility(View.VISIBLE);
					im_mark.setImageResource(R.drawable.im_zhuanche);// 图标
					String thank_tip = "";
					if (order.getThank_tip().equals("0"))
						thank_tip = "";
					else
						thank_tip = "小费" + order.getThank_tip() + "元";
					if (order.getChartered_bus().equals("2")) {
						im_mark.setImageResource(R.drawable.im_daijia);
					} else if (order.getChartered_bus().equals("3")) {
						im_mark.setImageResource(R.drawable.im_jieji);
					} else if (order.getChartered_bus().equals("4")) {
						im_mark.setImageResource(R.drawable.im_songji);
					}
					if(order.getOthers().equals("1")) {
						if(thank_tip.equals(""))
							thank_tip = "电召";
						else
							thank_tip += ",电召";
					}
					String tipAndAward = thank_tip;
					if (!order.getH_id().equals("0"))
						tipAndAward = "平台奖励" + order.getH_id() + "," + thank_tip;
					String chartered_bus = tipAndAward;
					if (order.getChartered_bus().equals("2")) {
						chartered_bus = "代驾，" + tipAndAward;
					} else if (order.getChartered_bus().equals("3")) {
						chartered_bus = "接机，" + tipAndAward;
					} else if (order.getChartered_bus().equals("4")) {
						chartered_bus = "送机，" + tipAndAward;
					}
					String meassage = (order.getSubscribeTime().equals("") ? "实时，"
							: "预约订单，")
							+ (order.getSubscribeTime().equals("") ? "距离"
									+ distance + "公里，" : "预约时间："
									+ order.getSubscribeTime())
							+ chartered_bus
							+ ","
							+ "从"
							+ order.getStartPlace()
							+ "到"
							+ order.getEndPlace()
							+ (order.getRemark().equals("") ? "" : "，备注："
									+ order.getRemark()) + "   ";
					isTopDialog(meassage);
					tv_distance.setText("距离" + distance + "公里");// 距离
					if (thank_tip.equals(""))
						tv_number.setVisibility(View.INVISIBLE);
					else {
						tv_number.setVisibility(View.VISIBLE);
						tv_number.setText(thank_tip);
					}
					tv_startPlace.setText(order.getStartPlace());
					tv_endPlace.setText(order.getEndPlace());
					if (order.getSubscribeTime().equals(""))
						tv_appointment.setVisibility(View.INVISIBLE);
					else {
						tv_appointment.setVisibility(View.VISIBLE);
						tv_appointment.setText("预约：" + order.getSubscribeTime()); // 预约时间
					}
					if (order.getRemark().equals(""))
						tv_remark.setVisibility(View.INVISIBLE);
					else {
						tv_remark.setVisibility(View.VISIBLE);
						tv_remark.setText("备注：" + order.getRemark());
					}
					if(sp2.getBoolean("isBroadcast", true) && !PublicUtil.isTelephonyCalling(this))
						Say.startTTS(this, meassage);
				} else if (sp.getString("allow_order", "").equals("1")) {
					tv_hint.setVisibility(View.INVISIBLE);
					im_mark.setImageResource(R.drawable.im_chuzu);
					if (order.getChartered_bus().equals("2")) {
						rl_close.setVisibility(View.GONE);
						rl_quit.setVisibility(View.GONE);
						tv_grab.setText("查看");
					} else {
						rl_close.setVisibility(View.VISIBLE);
						rl_quit.setVisibility(View.GONE);
						tv_grab.setText("抢单");
					}
					if (order.getChartered_bus().equals("2")) {
						im_mark.setImageResource(R.drawable.im_daijia);
					} else if (order.getChartered_bus().equals("3")) {
						im_mark.setImageResource(R.drawable.im_jieji);
					} else if (order.getChartered_bus().equals("4")) {
						im_mark.setImageResource(R.drawable.im_songji);
					}
					String thank_tip = "";
					if (order.getThank_tip().equals("0"))
						thank_tip = "";
					else
						thank_tip = "小费" + order.getThank_tip() + "元";
					if(order.getOthers().equals("1")) {
						if(thank_tip.equals(""))
							thank_tip = "电召";
						else
							thank_tip += ",电召";
					}
					String tipAndAward = thank_tip;
					if (!order.getH_id().equals("0"))
						tipAndAward = "平台奖励" + order.getH_id() + "," + thank_tip;
					String chartered_bus = tipAndAward;
					if (order.getChartered_bus().equals("2")) {
						chartered_bus = "代驾，" + tipAndAward;
					} else if (order.getChartered_bus().equals("3")) {
						chartered_bus = "接机，" + tipAndAward;
					} else if (order.getChartered_bus().equals("4")) {
						chartered_bus = "送机，" + tipAndAward;
					}
					String meassage = (order.getSubscribeTime().equals("") ? "实时，"
							: "预约订单，")
							+ (order.getSubscribeTime().equals("") ? "距离"
									+ distance + "公里，" : "预约时间："
									+ order.getSubscribeTime())
							+ chartered_bus
							+ (order.getPeople().equals("0") ? ""
									: ",拼车" + order.getPeople() + "人")// 乘坐人数
							+ ","
							+ "从"
							+ order.getStartPlace()
							+ "到"
							+ order.getEndPlace()
							+ (order.getRemark().equals("") ? "" : "，备注："
									+ order.getRemark()) + "   ";
					isTopDialog(meassage);
					tv_distance.setText("距离" + distance + "公里");
					if ((thank_tip + (order.getPeople().equals("0") ? "" : ",拼车"
							+ order.getPeople() + "人")).equals(""))
						tv_number.setVisibility(View.INVISIBLE);
					else {
						tv_number.setVisibility(View.VISIBLE);
						tv_number
								.setText(thank_tip
										+ (order.getPeople().equals("0") ? ""
												: (thank_tip.equals("") ? "拼车"
														: ",拼车")
														+ order.getPeople()
														+ "人"));
					}
					tv_startPlace.setText(order.getStartPlace());
					tv_endPlace.setText(order.getEndPlace());
					if (order.getSubscribeTime().equals(""))
						tv_appointment.setVisibility(View.INVISIBLE);
					else {
						tv_appointment.setVisibility(View.VISIBLE);
						tv_appointment.setText("预约：" + order.getSubscribeTime());
					}
					if (order.getRemark().equals(""))
						tv_remark.setVisibility(View.INVISIBLE);
					else {
						tv_remark.setVisibility(View.VISIBLE);
						tv_remark.setText("备注：" + order.getRemark());
					}
					if(sp2.getBoolean("isBroadcast", true) && !PublicUtil.isTelephonyCalling(this))
						Say.startTTS(this, meassage);
				}
				if (order.getH_id().equals("0"))
					rl_award.setVisibility(View.INVISIBLE);
				else {
					rl_award.setVisibility(View.VISIBLE);
					tv_award.setText(order.getH_id());
				}
				if (!order.getThank_tip().equals("0"))
					ll_order_bg
							.setBackgroundResource(R.drawable.bg_order_ll_cancle);
				else if (order.getOthers().equals("1"))
					ll_order_bg
							.setBackgroundResource(R.drawable.bg_order_ll_call);
				else
					ll_order_bg.setBackgroundResource(R.drawable.bg_order_ll);
				changeTime();
			}
		}
	}

	/**
	 * Location service held by TApplication; this activity registers mListener on it in
	 * initLocation and stops it in onDestroy.
	 */
	private LocationService locationService;

	/**
	 * Requests high-accuracy fixes in bd09ll every 8000 ms with address, direction and place
	 * details; p1 is used in this system as delivered, while order pickups are converted in
	 * showOrder.
	 */
	public void initLocation() {
		locationService = ((TApplication) getApplication()).locationService;
		locationService.registerListener(mListener);
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mOption.setCoorType("bd09ll");
		mOption.setScanSpan(8000);
		mOption.setIsNeedAddress(true);
		mOption.setIsNeedLocationDescribe(true);
		mOption.setNeedDeviceDirect(true);
		mOption.setLocationNotify(false);
		mOption.setIgnoreKillProcess(true);
		mOption.setIsNeedLocationDescribe(true);
		mOption.setIsNeedLocationPoiList(true);
		mOption.SetIgnoreCacheException(false);
		locationService.setLocationOption(mOption);
		locationService.start();
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: the location listener, crash reporting, every receiver and
		// the wake lock.
		locationService.unregisterListener(mListener);
		locationService.stop();
		PgyCrashManager.unregister();
		unregisterReceiver(newOrderReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(remoteLoginReceiver);
		unregisterReceiver(foregroundReceiver);
		unregisterReceiver(workReceiver);
		unregisterReceiver(updateOrderReceiver);
		unregisterReceiver(mTimeReceiver);
		unregisterReceiver(robbedOfReceiver);
		unregisterReceiver(internetReceiver);
		unregisterReceiver(informReceiver);
		unregisterReceiver(chatReceiver);
		releaseWakeLock();
		super.onDestroy();
	}

	private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context c, Intent i) {
			// Once a minute: shows the network banner while MQTT is disconnected, restarts the
			// track when the driver is on duty ("work" "0") and its service is not running, and
			// restarts location when the named service is not running.
			if (!MqttService.isConnected())
				ll_internet.setVisibility(View.VISIBLE);
			else
				ll_internet.setVisibility(View.GONE);
			// 上传位置
			if (sp.getString("work", "0").equals("0")
					&& !PublicUtil.isServiceRunning(c,
							"com.baidu.trace.LBSTraceService"))
				client.startTrace(trace);
			//重启后台服务
			if(!PublicUtil.isServiceRunning(c,"com.baidu.locSDK.test.timer1"))
				locationService.start();
		}
	};

	private final BroadcastReceiver internetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context c, Intent i) {
			// "no" and "yes" toggle the whole network banner, "mqtt_no" and "mqtt_yes" toggle its
			// MQTT line, and "mqtt_yes" hides the banner as well.
			if (i.getStringExtra("internet").equals("no"))
				ll_internet.setVisibility(View.VISIBLE);
			else if (i.getStringExtra("internet").equals("yes"))
				ll_internet.setVisibility(View.GONE);
			if (i.getStringExtra("internet").equals("mqtt_no"))
				tv_internet.setVisibility(View.VISIBLE);
			else if (i.getStringExtra("internet").equals("mqtt_yes")) {
				tv_internet.setVisibility(View.GONE);
				ll_internet.setVisibility(View.GONE);
			}
		}
	};

	// 查询数据库
	private synchronized void selectDB() {
		// Rebuilds list from neworder in ascending order_id, so lower ids are offered first;
		// fields the table does not hold get fixed values. The order currently shown is skipped so
		// it is never queued twice.
		list.clear();
		Cursor c = db.rawQuery("select * from neworder order by order_id asc",
				null);
		for (int i = 0; i < c.getCount(); i++) {
			if (c.moveToNext()) {
				int orderId = c.getInt(c.getColumnIndex("order_id"));
				String start_place = c.getString(c
						.getColumnIndex("start_place"));
				String time = c.getString(c.getColumnIndex("time"));
				String end_place = c.getString(c.getColumnIndex("end_place"));
				String slon = c.getString(c.getColumnIndex("slon"));
				String slat = c.getString(c.getColumnIndex("slat"));
				String elon = c.getString(c.getColumnIndex("elon"));
				String elat = c.getString(c.getColumnIndex("elat"));
				String number = c.getString(c.getColumnIndex("number"));
				String yytime = c.getString(c.getColumnIndex("yytime"));
				String thank_tip = c.getString(c.getColumnIndex("thank_tip"));
				String remark = c.getString(c.getColumnIndex("remark"));
				String others = c.getString(c.getColumnIndex("others"));
				String h_id = c.getString(c.getColumnIndex("h_id"));
				String chartered_bus = c.getString(c
						.getColumnIndex("chartered_bus"));
				String p_status = c.getString(c.getColumnIndex("p_status"));

				Order order = new Order(orderId + "", time, "", start_place,
						end_place, "未支付", "0", "2", "0", number, remark, thank_tip,
						yytime, p_status, slon, slat, elon, elat, chartered_bus,
						others, "", h_id, false);
				if (this.order != null) {
					if (!this.order.getId().equals(orderId + ""))
						list.add(order);
				} else
					list.add(order);
			}
		}
		c.close();
	}

	// 刪除订单
	public void delectNewOrder() {
		// Requires a current order; deletes its row, clears it and asks for the next one.
		delectOrderDB(order.getId());
		order = null;
		continueShowOrder();
	}

	/**
	 * Deleting an id with no matching row changes nothing, so receivers call this for any id they
	 * get.
	 */
	public void delectOrderDB(String id) {
		String sql = "delete from neworder where order_id=?";
		db.execSQL(sql, new Object[] { id });
	}

	/**
	 * selectDB clears list itself as well; both run under the activity's lock.
	 */
	public synchronized void getNewList() {
		list.clear();
		selectDB();
	}

	// 判断订单是否过期
	public boolean isOutTime(String time) {
		// time is the order's creation time in epoch milliseconds and an order counts as expired
		// once a minute has passed: created 75000 ms ago gives true, 59999 ms ago false. Outside
		// taxi mode showOrder asks the server to give such orders up instead of showing them.
		long elapsed = System.currentTimeMillis()
				- Long.parseLong(time);
		return elapsed >= 60000;
	}

	/**
	 * Runs on a NewOrderReceiver worker thread: reloads the queue under the lock and, when nothing
	 * is shown, posts to the UI thread, which checks again under the lock because another path may
	 * have set order in the meantime.
	 */
	public synchronized void newOrder() {
		getNewList();
		if (order == null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					synchronized (MainActivity.this) {
						if (order == null && list.size() > 0) {
							order = list.remove(0);
							SharedPreferences settins = getSharedPreferences(
									"setting", Context.MODE_PRIVATE);
							if (settins.getInt("distance_mode", 0) == 0) {
								showOrder(order);
							} else if (settins.getInt("distance_mode", 0) == 1) {
								// Driving-distance mode, with the same fallback to straight-line
								// distance as in changeTime.
								RoutePlanSearch search = RoutePlanSearch
										.newInstance();
								OnGetRoutePlanResultListener routeplan = new OnGetRoutePlanResultListener() {
									public void onGetWalkingRouteResult(
											WalkingRouteResult walkingRouteResult) {
									}

									public void onGetTransitRouteResult(
											TransitRouteResult transitRouteResult) {
									}

									public void onGetDrivingRouteResult(
											final DrivingRouteResult routeResult) {
										if (routeResult == null
												|| routeResult.error != SearchResult.ERRORNO.NO_ERROR) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (order != null)
														showOrder(order);
												}
											});
										}
										if (routeResult != null && routeResult.error == SearchResult.ERRORNO.NO_ERROR) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (order != null)
														showOrder(
																order,
																(double) routeResult
																		.getRouteLines()
																		.get(0)
																		.getDistance() / 1000);
												}
											});
										}
									}

									public void onGetBikingRouteResult(
											BikingRouteResult bikingRouteResult) {
									}
								};
								search.setOnGetRoutePlanResultListener(routeplan);
								PlanNode sNode = PlanNode.withLocation(new LatLng(
										lat, lon));
								PlanNode eNode = PlanNode.withLocation(new LatLng(
										Double.parseDouble(order.getStartLat()),
										Double.parseDouble(order.getStartLon())));
								search.drivingSearch((new DrivingRoutePlanOption())
										.from(sNode).to(eNode));
							}
						}
					}
				}
			});
		}
	}

	// 百度地图
	private BDLocationListener mListener = new BDLocationListener() {

		public void onReceiveLocation(final BDLocation location) {
			// Skips null fixes and server errors. Each fix sets p1, reports the position, sends an
			// MQTT keepalive and reconnect, broadcasts the MQTT state for internetReceiver, stores
			// position, city, direction and address, and broadcasts the location action.
			if (location != null
					&& location.getLocType() != BDLocation.TypeServerError) {
				try {
					p1 = new LatLng(location.getLatitude(),
							location.getLongitude());
					business.requestLonlat(location.getLongitude() + "", location.getLatitude() + "");
					//重连mqtt
					MqttService.sendMessage("keepalive", " ", MqttService.MQTT_QOS_0);
					MqttService.actionReConnect(getApplicationContext());
					Intent intent = new Intent("com.draratra.driver.internet");
					if (!MqttService.isConnected())
						intent.putExtra("internet", "mqtt_no");
					else
						intent.putExtra("internet", "mqtt_yes");
					sendBroadcast(intent);
					
					lon = location.getLongitude();
					lat = location.getLatitude();
					city = location.getCity();
					direction = location.getDirection();
					// On a city code change the old city topic is dropped and the new one
					// subscribed; on the first fix cityCode is empty, so the removal targets the
					// topic with an empty suffix.
					if (cityCode == null)
						cityCode = "";
					if (cityCode != null && !cityCode.equals(location.getCityCode())) {
						MqttService
								.removeTopic("$dispatch.example/driver/"
										+ cityCode);
						cityCode = location.getCityCode();
						MqttService.addTopic("$dispatch.example/driver/"
								+ cityCode);
					}
					addr = location.getDistrict() + location.getStreet();

					Intent intent_location = new Intent("com.draratra.driver.location");
					sendBroadcast(intent_location);
				} catch (Exception e) {
					// An exception here is printed and swallowed, so a failing step only skips the
					// rest of that one fix.
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * With useDefaultIcon at its initial false, both marker getters return null; the visible start
	 * and end icons come from the markers Driverlineg adds.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}

	}

	/**
	 * Handles mSearch results for Driverlineg: shows a toast when no route is found, otherwise
	 * draws the first route line and zooms to it; the marker click listener is attached only while
	 * the overlay is added and removed right after.
	 */
	OnGetRoutePlanResultListener routeplan = new OnGetRoutePlanResultListener() {
		public void onGetWalkingRouteResult(
				WalkingRouteResult walkingRouteResult) {
		}

		public void onGetTransitRouteResult(
				TransitRouteResult transitRouteResult) {
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MainActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
			}
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				Log.e("-------result.error-------",
						"-------result.error-------" + result.error);
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
						baidumap);
				baidumap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				int distance = result.getRouteLines().get(0).getDistance();
				// Integer division prints whole kilometres, e.g. 4250 m prints 4.
				System.out.println(distance / 1000 + "公里");
				overlay.addToMap();
				overlay.zoomToSpan();
				baidumap.removeMarkerClickListener(overlay);
			}
		}

		public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
		}
	};

	// 显示通知
	public void inform(final String content) {
		// Shows a notice banner for 8 s; informWait stays true meanwhile, so InformReceiver
		// threads hold further notices until the timer notifies lock.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				informWait = true;
				ll_inform.setVisibility(View.VISIBLE);
				tv_inform.setText(content);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ll_inform.setVisibility(View.GONE);
						informWait = false;
						synchronized (lock) {
							lock.notify();
						}
					}
				}, 8000);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1053 for request 1052 counts: the countdown is paused and the server is
		// asked to give the order up with the reason returned under "msg".
		if (requestCode == 1052 && resultCode == 1053) {
			isPause = true;
			if (order != null)
				business.requestGiveUpOrder(this, order.getId(),
						data.getStringExtra("msg"));
		}
	}

	// 司机地图
	private void Driverlineg() {
		// Marks the driver's position and the converted pickup, then asks mSearch for a driving
		// route between them, which routeplan draws; without a current order nothing happens.
		if (order != null) {
			LatLng sll = new LatLng(lat, lon);
			BitmapDescriptor bitmp1 = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_st);
			OverlayOptions option1 = new MarkerOptions().position(sll).icon(
					bitmp1);
			baidumap.addOverlay(option1);
			LatLng ell = new LatLng(Double.parseDouble(order.getStartLat()),
					Double.parseDouble(order.getStartLon()));
			//转换坐标
			ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell).convert();
			BitmapDescriptor bitmp2 = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_en);
			OverlayOptions option2 = new MarkerOptions().position(ell).icon(
					bitmp2);
			baidumap.addOverlay(option2);
			PlanNode sNode = PlanNode.withLocation(sll);
			PlanNode eNode = PlanNode.withLocation(ell);
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode).to(
					eNode));
		}
	}

	@SuppressWarnings("deprecation")
	public void acquireWakeLock() {
		// Acquires a bright screen lock once; later calls do nothing while one is stored, and
		// releaseWakeLock drops it so a new one can be taken. ON_AFTER_RELEASE keeps the screen
		// lit a little longer after release.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE,
					this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	// 广播监听
	class NewOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// newOrder runs on a new thread because it takes the activity's lock and queries the
			// database; it posts back to the UI thread to show an order.
			new Thread() {
				public void run() {
					newOrder();
				}
			}.start();
		}
	}

	class CancelOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Three cases: with no offer shown and "receiving" equal to "1", the message is spoken
			// and shown in CancelOrderDialog; if the id matches the shown offer it is closed;
			// otherwise the row is just deleted and the queue reloaded.
			if (order == null && intent.getStringExtra("receiving").equals("1")) {
				Say.startTTS(context, intent.getStringExtra("msg"));
				Intent intent2 = new Intent(context, CancelOrderDialog.class);
				intent2.putExtra("msg", intent.getStringExtra("msg"));
				startActivity(intent2);
			} else if (order != null
					&& order.getId().equals(intent.getStringExtra("id"))) {
				// The separate order dialog is closed first if it is in front, then the panel
				// shows the cancelled state with its buttons disabled for 1 s before the next
				// order is fetched.
				if (PublicUtil
						.isForeground(context,
								"com.draratra.driver.activity.ReceivingOrderDialogActivity"))
					ReceivingOrderDialogActivity.instance.close();
				clearMap();
				ll_order_bg.setBackgroundResource(R.drawable.bg_order_ll_cancle);
				tv_distance.setText("订单已取消");
				tv_number.setVisibility(View.VISIBLE);
				tv_number.setText("窗口即将关闭");
				ll_grab.setEnabled(false);
				rl_quit.setEnabled(false);
				delectOrderDB(intent.getStringExtra("id"));

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						include_rl.setVisibility(View.GONE);
						order = null;
						getNewList();
						continueShowOrder();
					}
				}, 1000);
				Say.stopTTS();
			} else {
				delectOrderDB(intent.getStringExtra("id"));
				getNewList();
			}
		}
	}

	class RemoteLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Logs the driver out: unsubscribes every notice and personal topic, clears the user
			// preferences, wipes the queue and the neworder and info tables, opens LoginActivity,
			// stops the track and finishes this activity.
			SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
			MqttService.removeTopic("$dispatch.example/driver/notice/taxi");
			MqttService.removeTopic("$dispatch.example/driver/notice/yue");
			MqttService.removeTopic("$dispatch.example/driver/notice/sec");
			// com_id and phone are read before the preferences are cleared below, because these
			// topic names are built from them.
			MqttService.removeTopic("$ride-api.example/driver/notice/company/" + sp.getString("com_id", ""));
			MqttService.removeTopic("$ride-api.example/driver/" + sp.getString("phone", ""));
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
			order = null;
			list.clear();
			String sql = "delete from neworder";
			String sql2 = "delete from info";
			db.execSQL(sql);
			db.execSQL(sql2);
			Intent intent2 = new Intent(context, LoginActivity.class);
			intent2.putExtra("isRemoteLogin", true);
			startActivity(intent2);
			if (intent.getStringExtra("type").equals("exit")) {
				Toast.makeText(MainActivity.this, "退出登陆成功", Toast.LENGTH_LONG)
						.show();
			}
			if (intent.getStringExtra("type").equals("remote")) {
				// 异地登陆
				Intent intent3 = new Intent(context, CancelOrderDialog.class);
				intent3.putExtra("msg", intent.getStringExtra("message"));
				startActivity(intent3);
			}
			client.stopTrace(trace, stopTraceListener);
			Say.stopTTS();
			MainActivity.this.finish();
		}
	}

	class ForegroundReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// 解锁
			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			// Brings the app forward: disables the keyguard, wakes the screen by acquiring and
			// releasing a lock that causes wake-up, moves the task to front and tries once more
			// after 2 s if it is still in the background.
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
			kl.disableKeyguard();
			// 点亮屏幕
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			PowerManager.WakeLock mWakelock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"SimpleTimer");
			mWakelock.acquire();
			mWakelock.release();
			final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			try {
				activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (PublicUtil.isBackground(getApplicationContext()))
							activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
					}
				}, 2000);
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
	}

	class WorkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "work" "0" turns on duty and "1" off, each only when rl_work shows the opposite
			// state, so repeated messages change nothing; "workst" "0" means empty and any other
			// value carrying.
			if (intent.getStringExtra("work").equals("0")
					&& rl_work.getVisibility() == View.GONE)
				work(false);
			else if (intent.getStringExtra("work").equals("1")
					&& rl_work.getVisibility() == View.VISIBLE)
				diswork(false);
			if (intent.getStringExtra("workst").equals("0"))
				disroute(false);
			else
				route(false);
		}
	}

	class RobbedOfReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Handled like a cancelled current offer, with the already-taken text; for any other
			// id the row is deleted and the queue reloaded.
			if (order != null && order.getId().equals(intent.getStringExtra("id"))) {
				// 订单已被抢
				if (PublicUtil
						.isForeground(context,
								"com.draratra.driver.activity.ReceivingOrderDialogActivity"))
					ReceivingOrderDialogActivity.instance.close();
				clearMap();
				ll_order_bg.setBackgroundResource(R.drawable.bg_order_ll_cancle);
				tv_distance.setText("订单已被抢");
				tv_number.setVisibility(View.VISIBLE);
				tv_number.setText("窗口即将关闭");
				ll_grab.setEnabled(false);
				rl_quit.setEnabled(false);
				delectOrderDB(intent.getStringExtra("id"));
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						include_rl.setVisibility(View.GONE);
						order = null;
						getNewList();
						continueShowOrder();
					}
				}, 1000);
				Say.stopTTS();
			} else {
				delectOrderDB(intent.getStringExtra("id"));
				getNewList();
			}
		}
	}

	class UpdateOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context arg0, final Intent intent) {
			new Thread() {
				public void run() {
					// Waits while a grab or give-up is pending, so the update cannot remove the
					// order in the middle of that request; then, on the UI thread, it closes a
					// matching current offer and moves on, or just reloads the queue.
					if (isPause)
						synchronized (MainActivity.this) {
							try {
								MainActivity.this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (order != null
									&& order.getId().equals(intent.getStringExtra("id"))) {
								clearMap();
								include_rl.setVisibility(View.GONE);
								order = null;
								getNewList();
								continueShowOrder();
								Say.stopTTS();
							} else
								getNewList();
						}
					});
				}
			}.start();
		}
	}

	class InformReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context arg0, final Intent intent) {
			new Thread() {
				public void run() {
					// Each notice waits on its own thread while a banner is up; each banner's
					// timer notifies one waiter, so queued notices appear one per 8 s.
					synchronized (lock) {
						if (informWait)
							try {
								lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
					inform(intent.getStringExtra("content"));
				}
			}.start();
		}
	}

	class ChatReceiver extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(final Context arg0, final Intent intent) {
			// While the chat screen is not showing, plays a sound and opens ChatActivity for the
			// number in "p_phone", bringing an existing instance forward through REORDER_TO_FRONT.
			if (!ChatActivity.isShow) {
				Say.playMedia(MainActivity.this, "new_order.mp3");
				Intent chatIntent = new Intent();
				chatIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				chatIntent.setClass(MainActivity.this, ChatActivity.class);
				chatIntent.putExtra("phone",
						intent.getStringExtra("p_phone"));
				startActivity(chatIntent);
			}
		}
	}
}
