/*
 * Shows a Baidu map with the driver's own position and a heat layer built from points the server
 * sends. On each onStart, orientation takes the map from the view, starts a LocationClient and
 * calls requestHeatMap. The client's listener feeds MyLocationData to the map and centres the
 * camera on the first fix. requestHeatMap fetches points on a worker thread and passes them to the
 * UI thread, which adds a HeatMap layer. The map view follows the activity through onResume,
 * onPause and onDestroy.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.HeatMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.util.HttpsUtil;
import com.draratra.driver.util.JsonUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen that lays a heat map of server-supplied points over a Baidu map and also tracks the
 * driver's own position. It closes itself when a "com.draratra.driver.showmain" broadcast
 * carries type 1.
 */
public class HeatMapActvity extends Activity {

	MapView vw_map;
	private ImageView iv_back;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	BaiduMap mBaiduMap;
	/**
	 * Set false by the first fix. It is not reset when onStart builds a new client, so only the
	 * first fix in the activity's life moves the camera; later fixes only move the marker.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private LatLng dll;
	BitmapDescriptor mCurrentMarker;

	/**
	 * Written on the worker thread in requestHeatMap and read on the UI thread in the runnable it
	 * posts. Null until a reply with ret "200" has been parsed.
	 */
	private List<LatLng> heatPoints;
	private HeatMap heatmap;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heat);

		vw_map = (MapView) findViewById(R.id.vw_map);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// unregisterReceiver throws.
		registerReceiver(showMainActivityReceiver, intentFilter);
		PgyCrashManager.register(this);
		
	}

	/**
	 * 设置属性
	 */
	public void orientation() {

		// orientation runs on every onStart, so mBaiduMap and mLocClient exist only after the
		// first start; onStop and onDestroy depend on that. The zoom is reset to 5 each time.
		mBaiduMap = vw_map.getMap();
		// 设置地图缩放
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(5f));
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		// Fixes come back in the map's own bd09ll coordinates, so they go to the map unconverted;
		// only the heat points below need a CoordinateConverter.
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		int span = 0;

		// In this SDK a span below 1000 ms asks for a single fix rather than periodic updates.
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为0ms

		option.setIsNeedAddress(true);

		/**
		 * 设置是否开启gps
		 */
		option.setOpenGps(true);

		option.setLocationNotify(true);

		option.setIsNeedLocationDescribe(true);
		/**
		 * 设置是否需要POI结果
		 */
		option.setIsNeedLocationPoiList(true);

		option.setIgnoreKillProcess(false);

		option.SetIgnoreCacheException(false);

		option.setEnableSimulateGps(false);

		mLocClient.setLocOption(option);
		mLocClient.start();
		
		requestHeatMap();
	}

	/**
	 * Makes one blocking HTTPS call off the UI thread, with the driver's stored id and token. On
	 * ret "200" it parses data into heatPoints. In both cases it then posts the drawing to the UI
	 * thread.
	 */
	public void requestHeatMap() {

		new Thread() {

			public void run() {
				SharedPreferences sp = getSharedPreferences("user",
						Context.MODE_PRIVATE);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					// Both values fall back to an empty string when nothing is stored under
					// "user".
					params.add(new BasicNameValuePair("sed_id", sp.getString("id", "")));
					params.add(new BasicNameValuePair("token", sp.getString("token", "")));
					String result = HttpsUtil.initSSLAllWithHttpClient(HeatMapActvity.this,
							"https://app-server.example/xxxs/index.php/sectiondr/index/hot", 600, params);

					// Any other ret skips parsing but still reaches the UI step below.
					if (JsonUtil.throughNameGetValue(HeatMapActvity.this, result, "ret").equals("200")) {
						String data = JsonUtil.throughNameGetValue(HeatMapActvity.this, result, "data");
						String[] heatdata = JsonUtil.jsonArrayToStringArray(data);
						// heatPoints is replaced only when ret is "200". Otherwise the UI step
						// below uses the list from an earlier call, and draws nothing before the first.
						heatPoints = new ArrayList<LatLng>();
						for (int i = 0; i < heatdata.length; i++) {
							String heat = heatdata[i];
							System.out.println(heat);
							String start_lonlat = JsonUtil.throughNameGetValue(HeatMapActvity.this, heat, "start_lonlat");
							// Each start_lonlat must hold two numbers split by a comma. The first
							// becomes latitude and the second longitude, so "30.5,114.3" gives
							// LatLng(30.5, 114.3).
							String startLat = start_lonlat.split(",")[0];
							double startlongitude = Double.valueOf(start_lonlat.split(",")[1]);
							double startlatitude = Double.valueOf(startLat);

							LatLng ll = new LatLng(startlatitude, startlongitude);
							// Converts from the COMMON coordinate type into the map's own, so the
							// heat points line up with the bd09ll location layer.
							CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);
							// sourceLatLng待转换坐标
							converter.coord(ll);
							LatLng desLatLng = converter.convert();
							heatPoints.add(desLatLng);
						}
					}

					// Map calls must happen on the UI thread, so the layer is built there.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (heatPoints == null)
								return;
							heatmap = new HeatMap.Builder().data(heatPoints).build();
							mBaiduMap.addHeatMap(heatmap);
						}
					});
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					toastHint();
					try {
						// Runs on the worker thread after the toast. The thread ends after the
						// wait, with no retry.
						sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
				}
			};

		}.start();

	}
	
	/**
	 * Called from the worker thread, so the toast is posted to the UI thread. The text reports a
	 * server response timeout.
	 */
	public void toastHint(){
		runOnUiThread(new Runnable() {
			
			
			@Override
			public void run() {
				Toast.makeText(HeatMapActvity.this, "服务器响应超时", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The SDK calls onReceiveLocation with each fix. It is the only writer of isFirstLoc and dll.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || vw_map == null)
				return;

			// Accuracy is the fix's radius; the direction is fixed at 100 degrees and does not
			// come from a sensor.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				dll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				// The first fix moves the camera from the start zoom of 5 to zoom 18, centred on
				// the driver.
				builder.target(dll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		}
	}

	@Override
	protected void onStart() {
		// This builds a new LocationClient on every start; onStop stops it.
		orientation();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops the client built by this start; the next onStart creates a fresh one.
		mLocClient.stop();
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view must receive onPause, onResume and onDestroy from its activity.
		vw_map.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		vw_map.onDestroy();

		unregisterReceiver(showMainActivityReceiver);
		PgyCrashManager.unregister();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		vw_map.onResume();
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The default is 0, so a showmain broadcast without type leaves the screen open.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}
	}
}
