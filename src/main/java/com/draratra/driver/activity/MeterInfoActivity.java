/*
 * Shows the pricing rules for an order. onCreate binds the four labels, then hands this activity
 * and the order extra to RequestBusiness.requestMeterInfo, and setText writes the start,
 * per-minute, per-kilometre and long-distance rates into those labels. The views are bound before
 * the request so that setText always has targets. Any touch that reaches the activity closes it,
 * and so does a showmain broadcast with type 1.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;
import com.umeng.analytics.MobclickAgent;

/**
 * tip:订单计价器介绍界面
 * 
 */
public class MeterInfoActivity extends Activity {
	//跳转到主界面广播
	private ShowMainActivityReceiver showMainActivityReceiver;
	//请求特殊业务类
	private RequestBusiness business;
	//起步费
	private TextView tv_start_money;
	//时长费
	private TextView tv_all_time;
	//里程费
	private TextView tv_all_mileage;
	//远途费
	private TextView tv_all_long;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meter_info);
		initView();
		business = new RequestBusiness(this);
		business.requestMeterInfo(this,
				(Order) getIntent().getSerializableExtra("order"));
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch, so a tap on any area that no child view handles
		// dismisses the screen.
		finish();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(showMainActivityReceiver);
	}

	/**
	 * 直接跳转到MainActivity的广播
	 *
	 */
	class ShowMainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra reads as 0, so only an explicit type 1 finishes.
			if (intent.getIntExtra("type", 0) == 1) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		MainActivity.isShow=true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initView() {
		tv_start_money = (TextView) findViewById(R.id.tv_start_money);
		tv_all_time = (TextView) findViewById(R.id.tv_all_time);
		tv_all_mileage = (TextView) findViewById(R.id.tv_all_mileage);
		tv_all_long = (TextView) findViewById(R.id.tv_all_long);
	}

	/**
	 * Each value goes unformatted into its template; e.g. all_long "1.5" and long_much "20" give
	 * 远途费（N*￥1.5/分钟）（20公里以上）.
	 */
	public void setText(String start_money, String all_time,
			String all_mileage, String all_long,String long_much) {
		tv_start_money.setText("起步价" + start_money);
		tv_all_time.setText("时长费（N*￥" + all_time + "/分钟）");
		tv_all_mileage.setText("里程费（N*￥" + all_mileage + "/公里）");
		tv_all_long.setText("远途费（N*￥" + all_long + "/分钟）（"+long_much+"公里以上）");
	}
}
