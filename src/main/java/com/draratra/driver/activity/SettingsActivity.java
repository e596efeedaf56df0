/*
 * Presents the driver settings screen. Switch and radio states are loaded from the "setting"
 * preferences and each change is written back at once, while rows are shown or hidden from the
 * "allow_order" value in the "user" preferences. Clicks open other activities, send server
 * requests or broadcasts, or manage an offline city map. A Baidu location client reports the
 * current city, and its city code drives offline-map download, pause and removal through
 * MKOfflineMap. A local rmaps table records city codes whose download reached 100%, and start and
 * remove check it before acting.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.util.PublicUtil;
import com.draratra.driver.view.SwitchButton;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyFeedback;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends Activity implements View.OnClickListener,
		MKOfflineMapListener, CompoundButton.OnCheckedChangeListener {

	private LinearLayout ll_cheak, ll_update, ll_change_password, ll_remove,
			ll_clear, ll_all_line, ll_order_type, ll_preference, ll_auto;
	private View view_all_line, view_preference, view_order_type, view_auto;
	private LinearLayout ll_suggest, ll_contact, ll_offline;
	private RadioButton rb_one, rb_two;
	private Button btn_exit;
	private SwitchButton switchButton, switchButton1, switchButton2;
	private SharedPreferences sp, sp_user;
	private RequestBusiness business;
	private TextView tv_back, tv_versions, tv_download, tv_city;
	public LocationClient mLocationClient;
	public BDLocationListener myListener = new MyLocationListener();
	// 离线功能相关
	private SQLiteDatabase db;
	private DatabaseHelper dataBase;
	private MKOfflineMap mOffline;
	/**
	 * City code from the last usable location fix, kept at -1 until one parses as an integer; the
	 * remove click checks for -1 before doing anything.
	 */
	private int cityid = -1;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数
		mOffline = new MKOfflineMap();
		dataBase = new DatabaseHelper(SettingsActivity.this);
		// This one handle serves the rmaps lookups, inserts and deletes as well as the neworder
		// clear.
		db = dataBase.getReadableDatabase();
		// Must be loaded before initView, which reads allow_order from it to decide row
		// visibility.
		sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Passing this activity as the listener routes download progress to onGetOfflineMapState.
		mOffline.init(this);
		initLocation();
		initView();
		business = new RequestBusiness(this);
		TApplication.getInstance().addActivity(SettingsActivity.this);
		// Lets another component close this screen with an int extra "type" of 1; onDestroy
		// unregisters it.
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
		PgyCrashManager.register(this);
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_versions = (TextView) findViewById(R.id.tv_versions);
		tv_versions.setText(PublicUtil.getVersionName(SettingsActivity.this) + "(Build:"
				+ PublicUtil.getVersionCode(SettingsActivity.this) + ")");
		ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);

		ll_all_line = (LinearLayout) findViewById(R.id.ll_all_line);
		ll_order_type = (LinearLayout) findViewById(R.id.ll_order_type);
		ll_auto = (LinearLayout) findViewById(R.id.ll_auto);
		ll_preference = (LinearLayout) findViewById(R.id.ll_preference);
		view_all_line = findViewById(R.id.view_all_line);
		view_order_type = findViewById(R.id.view_order_type);
		view_auto = findViewById(R.id.view_auto);
		view_preference = findViewById(R.id.view_preference);
		// Example: allow_order "1" hides the all-line and auto rows and keeps order-type and
		// preference. A missing value reads as "" and hides all-line, auto and preference.
		if (!sp_user.getString("allow_order", "").equals("3")) {
			ll_all_line.setVisibility(View.GONE);
			view_all_line.setVisibility(View.GONE);
		}
		if (sp_user.getString("allow_order", "").equals("3")) {
			ll_order_type.setVisibility(View.GONE);
			view_order_type.setVisibility(View.GONE);
		}
		if (!sp_user.getString("allow_order", "").equals("2")) {
			ll_auto.setVisibility(View.GONE);
			view_auto.setVisibility(View.GONE);
		}
		if (!sp_user.getString("allow_order", "").equals("1")) {
			ll_preference.setVisibility(View.GONE);
			view_preference.setVisibility(View.GONE);
		}
			ll_auto.setVisibility(View.GONE);
			view_auto.setVisibility(View.GONE);

		ll_cheak = (LinearLayout) findViewById(R.id.ll_cheak);
		ll_update = (LinearLayout) findViewById(R.id.ll_update);
		rb_one = (RadioButton) findViewById(R.id.rb_one);
		rb_two = (RadioButton) findViewById(R.id.rb_two);
		switchButton = (SwitchButton) findViewById(R.id.switchButton);
		switchButton.setOnCheckedChangeListener(this);
		switchButton1 = (SwitchButton) findViewById(R.id.switchButton1);
		switchButton1.setOnCheckedChangeListener(this);
		switchButton2 = (SwitchButton) findViewById(R.id.switchButton2);
		switchButton2.setOnCheckedChangeListener(this);
		// sp is first assigned here, and onClick and onCheckedChanged both rely on it.
		sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		switchButton.setChecked(sp.getBoolean("isAuto", false));
		switchButton1.setChecked(sp.getBoolean("isLight", true));
		switchButton2.setChecked(sp.getBoolean("isBroadcast", true));
		// Stored mode 0 checks rb_one and 1 checks rb_two; any other value leaves both as the
		// layout sets them.
		if (sp.getInt("distance_mode", 0) == 0) {
			rb_one.setChecked(true);
			rb_two.setChecked(false);
		} else if (sp.getInt("distance_mode", 0) == 1) {
			rb_one.setChecked(false);
			rb_two.setChecked(true);
		}
		rb_one.setOnClickListener(this);
		rb_two.setOnClickListener(this);
		ll_cheak.setOnClickListener(this);
		ll_suggest = (LinearLayout) findViewById(R.id.ll_suggest);
		ll_suggest.setOnClickListener(this);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
		ll_contact.setOnClickListener(this);
		ll_update.setOnClickListener(this);
		ll_change_password.setOnClickListener(this);

		ll_all_line.setOnClickListener(this);
		ll_order_type.setOnClickListener(this);
		ll_preference.setOnClickListener(this);

		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		tv_city = (TextView) findViewById(R.id.tv_city);
		ll_offline = (LinearLayout) findViewById(R.id.ll_offline);
		ll_offline.setOnClickListener(this);
		ll_remove = (LinearLayout) findViewById(R.id.ll_remove);
		ll_remove.setOnClickListener(this);
		ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
		ll_clear.setOnClickListener(this);
		tv_download = (TextView) findViewById(R.id.tv_download);
	}

	/**
	 * Returns true when rmaps holds at least one row for the code, so duplicate rows still count
	 * as present. The cursor is closed before returning.
	 */
	private boolean selectDB(String city_id) {
		boolean isHave;
		Cursor c = db.rawQuery("select * from rmaps where city_id=?",
				new String[] { String.valueOf(city_id) });
		if (c.getCount() != 0) {
			isHave = true;
		} else {
			isHave = false;
		}
		c.close();
		return isHave;
	}

	@Override
	public void onClick(View v) {
		// One intent serves every case; REORDER_TO_FRONT brings an existing instance of the target
		// forward instead of stacking a new one.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_all_line:
			intent.setClass(SettingsActivity.this, AllLineActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_order_type:
			intent.setClass(SettingsActivity.this, OrderTypeActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_preference:
			intent.setClass(SettingsActivity.this, PreferenceActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_one:
			rb_one.setChecked(true);
			rb_two.setChecked(false);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("distance_mode", 0);
			editor.commit();
			break;
		case R.id.rb_two:
			rb_one.setChecked(false);
			rb_two.setChecked(true);
			SharedPreferences.Editor editor1 = sp.edit();
			editor1.putInt("distance_mode", 1);
			editor1.commit();
			break;
		case R.id.ll_offline:
			start();
			break;
		case R.id.ll_remove:
			// Removal needs both a located city and an rmaps row for it; otherwise only a toast is
			// shown.
			if (cityid == -1) {
				Toast.makeText(SettingsActivity.this, "正在定位，请稍候..",
						Toast.LENGTH_SHORT).show();
			} else if (!selectDB(cityid + "")) {
				Toast.makeText(SettingsActivity.this, "未下载过该城市地图",
						Toast.LENGTH_SHORT).show();
			} else {
				remove();
			}
			break;
		case R.id.ll_change_password:
			intent.setClass(SettingsActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_cheak:
			intent.setClass(SettingsActivity.this, CheakActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_clear:
			// Clearing the cache means emptying the whole neworder table; rmaps is left alone.
			String sql = "delete from neworder";
			db.execSQL(sql);
			Toast.makeText(SettingsActivity.this, "清除缓存成功", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.ll_update:
			business.requsetVersions();
			break;
		case R.id.ll_suggest:
			PgyFeedback.getInstance().showDialog(SettingsActivity.this);
			break;
		case R.id.ll_contact:
			// Dials the stored police_phone; when none is stored the URI is just "tel:".
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"
					+ sp_user.getString("police_phone", "")));
			startActivity(intent);
			break;
		case R.id.btn_exit:
			// Exit is refused while MainActivity holds a pending order. Otherwise a server logout
			// request is sent, a remotelogin broadcast with type "exit" goes out, and this screen
			// closes.
			if (MainActivity.instance.order != null) {
				Toast.makeText(SettingsActivity.this, "请先接受或放弃未处理订单！",
						Toast.LENGTH_SHORT).show();
			} else {
				business.requsetExit();
				intent.setAction("com.draratra.driver.remotelogin");
				intent.putExtra("type", "exit");
				sendBroadcast(intent);
				finish();
			}
			break;
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式,定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		// A 10000 ms scan span is set, but the listener stops the client after its first usable
		// result.
		int span = 10000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为10000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 可选，默认flase
		option.setIsNeedLocationDescribe(true);// 可选，默认flase
		option.setIsNeedLocationPoiList(true);// 可选
		option.setIgnoreKillProcess(false);// 可选，定位SDK内部是一个service，并放到了独立进程中
		option.SetIgnoreCacheException(false);// 可选 收集crash信息，默认收集，true不收集
		option.setEnableSimulateGps(false);// 可选，为true时有效
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results and server errors return before the finally block, so the client keeps
			// scanning until a usable fix arrives.
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				return;
			}
			try {
				tv_city.setText("[" + location.getCity() + "]");
				// The raw city code string is looked up before it is parsed.
				if (selectDB(location.getCityCode())) {
					tv_download.setText("已有该城市的离线地图");
				} else {
					tv_download.setText("未下载");
				}
				// Parsing comes after the labels are set. A non-numeric code throws into the catch
				// below and leaves cityid at its previous value, -1 at first.
				cityid = Integer.parseInt(location.getCityCode());
			} catch (Exception e) {
				tv_city.setText("[获取城市失败]");
				Toast.makeText(SettingsActivity.this, "获取城市失败",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				// Runs on success and on parse failure, so at most one usable fix is handled per
				// start.
				mLocationClient.stop();
			}
		}
	}

	@Override
	protected void onPause() {
		// Only an active download for the located city is paused; nothing is resumed when the
		// screen returns.
		MKOLUpdateElement temp = mOffline.getUpdateInfo(cityid);
		if (temp != null) {
			if (temp.status == MKOLUpdateElement.DOWNLOADING) {
				mOffline.pause(cityid);
			}
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mOffline.destroy();
		dataBase.close();
		mLocationClient.stop();
		PgyCrashManager.unregister();
		unregisterReceiver(showMainActivityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Set on every resume so MainActivity reads itself as showing while this screen is in
		// front.
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * An rmaps row for the city means a finished download, so no new one starts. When
	 * MKOfflineMap.start returns false, stop() also pauses that city.
	 */
	public void start() {
		if (selectDB(cityid + "")) {
			Toast.makeText(SettingsActivity.this, "地图已存在", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!mOffline.start(cityid)) {
			Toast.makeText(SettingsActivity.this, "获取城市编号失败",
					Toast.LENGTH_SHORT).show();
			stop();
		} else {
			Toast.makeText(SettingsActivity.this, "开始下载离线地图",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 暂停下载离线地图
	 */
	public void stop() {
		mOffline.pause(cityid);
		Toast.makeText(SettingsActivity.this, "暂停下载离线地图",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 删除离线地图
	 */
	public void remove() {
		// Also deletes the rmaps row, so a later start for this city downloads again.
		mOffline.remove(cityid);
		Toast.makeText(SettingsActivity.this, "已删除离线地图", Toast.LENGTH_SHORT)
				.show();
		tv_download.setText("未下载");
		delectOrderDB(cityid + "");
	}

	/**
	 * Called once the download ratio reaches 100, marking the city as downloaded for selectDB.
	 */
	private void add(String city_id) {
		ContentValues cv = new ContentValues();
		cv.put("city_id", city_id);
		db.insert("rmaps", null, cv);
	}

	public void delectOrderDB(String city_id) {
		String sql = "delete from rmaps where city_id=?";
		db.execSQL(sql, new Object[] { city_id });
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			// For download updates the state value is looked up as a city id in getUpdateInfo.
			// Example: ratio 42 shows "<city name> : 42%", and at 100 the label becomes the
			// success text and the located cityid is recorded in rmaps.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// 处理下载进度更新提示
			if (update != null) {
				tv_download.setText(String.format("%s : %d%%", update.cityName,
						update.ratio));
				if (update.ratio == 100) {
					Toast.makeText(SettingsActivity.this, "下载完成",
							Toast.LENGTH_SHORT).show();
					tv_download.setText("下载成功");
					add(cityid + "");
				}
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One editor serves every switch, and each case commits synchronously.
		SharedPreferences.Editor editor = sp.edit();
		switch (buttonView.getId()) {
		case R.id.switchButton:
			editor.putBoolean("isAuto", isChecked);
			editor.commit();
			break;
		case R.id.switchButton1:
			editor.putBoolean("isLight", isChecked);
			editor.commit();
			// Besides storing isLight, this takes or releases the wake lock held by MainActivity.
			if (isChecked) {
				MainActivity.instance.acquireWakeLock();
			} else {
				MainActivity.instance.releaseWakeLock();
			}
			break;
		case R.id.switchButton2:
			editor.putBoolean("isBroadcast", isChecked);
			editor.commit();
			break;
		default:
			break;
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, and only type 1 closes the screen.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				SettingsActivity.this.finish();
			}
		}
	}
}
