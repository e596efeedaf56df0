/*
 * Runs a driver-side system diagnosis as a chain of checks, started by tapping the circle image.
 * onClick hides the result lines, locks the circle and spins it. cheak then tests the network and
 * the MQTT service, and cheak1 tests the push connection on a worker thread. Each branch ends by
 * starting the location client, whose callback writes the second result, stops the client and
 * hands off to RequestBusiness through cheak2. cheakFinish restores the idle state, and a showmain
 * broadcast with type 1 closes the screen.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.PublicUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 系统诊断
 */
public class CheakActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	/**
	 * Created in onCreate and given its options by initLocation before any start; stopped and
	 * unhooked in onDestroy.
	 */
	private LocationClient mLocationClient;
	private MyLocationListener myListener;
	private RequestBusiness business;
	private TextView tv_content;
	private TextView tv_result_two;
	private TextView tv_result_one;
	/**
	 * Public, unlike the first two result lines; this class only hides them at the start of each
	 * run.
	 */
	public TextView tv_result_three;
	public TextView tv_result_four;
	private ImageView iv_circle;
	private TextView tv_cheak;
	private ShowMainActivityReceiver showMainActivityReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheak);
		initView();
		// Built on the application context, so the client is not handed this activity; nothing
		// starts locating until a check reaches mLocationClient.start().
		mLocationClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		
		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter1 = new IntentFilter("com.draratra.driver.showmain");
		// Paired with unregisterReceiver in onDestroy, so the receiver stays live even while the
		// screen is paused.
		registerReceiver(showMainActivityReceiver, intentFilter1);
		PgyCrashManager.register(this);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_circle = (ImageView) findViewById(R.id.iv_circle);
		iv_circle.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_cheak = (TextView) findViewById(R.id.tv_cheak);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_result_one = (TextView) findViewById(R.id.tv_result_one);
		tv_result_two = (TextView) findViewById(R.id.tv_result_two);
		tv_result_three = (TextView) findViewById(R.id.tv_result_three);
		tv_result_four = (TextView) findViewById(R.id.tv_result_four);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_circle:	//检测
			tv_result_one.setVisibility(View.GONE);			//结果显示隐藏
			tv_result_two.setVisibility(View.GONE);			//结果显示隐藏
			tv_result_three.setVisibility(View.GONE);			//结果显示隐藏
			tv_result_four.setVisibility(View.GONE);			//结果显示隐藏
			// Blocks a second run until cheakFinish makes the circle clickable again.
			iv_circle.setClickable(false);
			tv_cheak.setText("检测中..");
			tv_content.setText("系统正在诊断中，请耐心等待哟~\n");
			Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
			iv_circle.startAnimation(loadAnimation);
			cheak();
			break;
		default:
			break;
		}
	}

	/**
	 * Picks one of three outcomes for the first result line. With no network, the red network
	 * message shows and location starts at once. With network and the service running, cheak1
	 * takes over and this method returns early, leaving the visibility and location start to
	 * cheak1's finally block.
	 */
	private void cheak() {
		if(!PublicUtil.checkNetworkAvailable(this)){
			tv_result_one.setText("网络连接异常，请检查网络");
			tv_result_one.setTextColor(getResources().getColor(R.color.hint_red));
		}else {
			// The service is matched by a class-name string, so renaming MqttService requires
			// changing this literal too.
			if(PublicUtil.isServiceRunning(this, "com.draratra.driver.service.MqttService")){
				cheak1();
				return;
			}else{
				tv_result_one.setText("后台服务未开启，请重启应用");
				tv_result_one.setTextColor(getResources().getColor(R.color.hint_red));
			}
		}
		tv_result_one.setVisibility(View.VISIBLE);
		mLocationClient.start();
	}
	
	private void cheak1() {
		// isConnected runs off the main thread, and every view change is posted back with
		// runOnUiThread, since views may only be touched there.
		new Thread(){
			@Override
			public void run() {
				try {
					if(!MqttService.isConnected()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_result_one.setText("推送服务器未连接");
								tv_result_one.setTextColor(getResources().getColor(R.color.hint_red));
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_result_one.setTextColor(getResources().getColor(R.color.gray));
								tv_result_one.setText("听单通道正常");
							}
						});
					}
					
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_result_one.setText("推送服务器请求异常，请检查网络");
							tv_result_one.setTextColor(getResources().getColor(R.color.hint_red));
						}
					});
					e.printStackTrace();
				}finally{
					// Runs whether the check passed, failed or threw, so the chain always moves on
					// to location from here.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_result_one.setVisibility(View.VISIBLE);
							// A screen closed while the push test ran starts no location.
							if (!isDestroyed())
								mLocationClient.start();
						}
					});
					
				}
				
				
			}
		}.start();
	}

	/**
	 * Last step of the chain, reached only from the location callback; a new RequestBusiness is
	 * made on each run and given this activity.
	 */
	private void cheak2() {
		
		business = new RequestBusiness(this);
		business.requsetCheak(this);
	}

	@Override
	protected void onResume() {
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Undoes the busy state set in onClick: it stops the spin, relabels the circle and lets it be
	 * tapped again. It is public, and no method of this class calls it.
	 */
	public void cheakFinish() {
		iv_circle.clearAnimation();
		tv_cheak.setText("重新检查");
		iv_circle.setClickable(true);
		tv_content.setText("检测完成，若还无法解决，请联系我们\n");
		
	}
	
	/**
	 * A scan span of 0 asks for a single fix, which is why the listener stops the client after its
	 * first result.
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);//可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
	}
	
	@Override
	protected void onDestroy() {
		// Releases what onCreate set up (the location client, its listener and the broadcast
		// receiver) so none of them outlive this screen.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
		unregisterReceiver(showMainActivityReceiver);
		super.onDestroy();
		
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			System.out.println(location.getLocType()+"");
			// Only GPS and network fix types count as success; any other location type code shows
			// the GPS hint in red.
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// substring(2) drops the first two characters of the address string before it is
				// shown; a fix without an address (no network) shows none.
				String addr = location.getAddrStr();
				// A 1-character address shows nothing; a 5-character one shows its last 3.
				Spanned result = Html.fromHtml("定位正常,当前位置："+ (addr == null || addr.length() < 2 ? "" : addr.substring(2))+"<font color=#F3582f>(若与实际位置不符，请重启手机)</font>");
				tv_result_two.setText(result);
				tv_result_two.setTextColor(getResources().getColor(R.color.gray));
			}else{
				tv_result_two.setText("定位失败，请确定是否打开GPS");
				tv_result_two.setTextColor(getResources().getColor(R.color.hint_red));
			}
			tv_result_two.setVisibility(View.VISIBLE);
			// Stopping after one answer gives each tap exactly one location result before the
			// server check starts.
			mLocationClient.stop();
			cheak2();
		}
	}
	
	class ShowMainActivityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			// Any other type, or none (read as 0), leaves the screen open.
			if(type==1){
				finish();
			}
		}
		
	}
}
