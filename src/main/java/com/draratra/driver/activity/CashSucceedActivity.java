/*
 * Displays the result of a completed cash-out using the launching intent's money, type and user
 * extras, and lets the user go back. Pressing back broadcasts the showmain action with type 1 and
 * then finishes. Every screen that registered for that action with the same receiver logic closes
 * on type 1, this one included. The receiver is registered in onCreate and unregistered in
 * onDestroy, and the crash manager is registered and unregistered at the same two points.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class CashSucceedActivity extends Activity implements View.OnClickListener {
	private TextView tv_money_one, tv_pay_type, tv_user, tv_money_two;
	private Button btn_back;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_succeed);
		initView();
		TApplication.getInstance().addActivity(this);

		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
		PgyCrashManager.register(this);
	}

	private void initView() {
		tv_money_one = (TextView) findViewById(R.id.tv_money_one);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_money_two = (TextView) findViewById(R.id.tv_money_two);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		// For a money extra of "50" this field reads ￥50元; the second field shows the same amount
		// with the unit in brackets.
		tv_money_one.setText("￥" + getIntent().getStringExtra("money") + "元");
		tv_money_two.setText("￥" + getIntent().getStringExtra("money") + "（元）");
		// Type "0" and "1" each select one of two account labels; any other value leaves the
		// layout's own text in place.
		if (getIntent().getStringExtra("type").equals("0"))
			tv_pay_type.setText("银行卡账号");
		else if (getIntent().getStringExtra("type").equals("1"))
			tv_pay_type.setText("支付宝账号");
		tv_user.setText(getIntent().getStringExtra("user"));
	}

	@Override
	protected void onResume() {
		// Sets MainActivity's static flag each time this screen comes to the front, before the
		// analytics session starts.
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);// 统计时长
		super.onResume();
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
		PgyCrashManager.unregister();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent("com.draratra.driver.showmain");
			intent.putExtra("type", 1);
			sendBroadcast(intent);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Closes this screen on a showmain broadcast whose type extra is 1; a missing extra reads as 0
	 * and is ignored.
	 */
	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1)
				finish();
		}

	}
}
