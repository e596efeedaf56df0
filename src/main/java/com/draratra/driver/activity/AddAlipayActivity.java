/*
 * Collects an Alipay account and submits it through RequestBusiness.requsetAddAlipay once the
 * field is not empty. onCreate builds the views, creates the RequestBusiness bound to this screen,
 * adds the screen to TApplication's list and registers a receiver for the
 * "com.draratra.driver.showmain" broadcast, which can close the screen. onDestroy unregisters that
 * receiver. onResume and onPause report the screen to Umeng analytics.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定支付宝. On success RequestBusiness finishes this screen.
 */
public class AddAlipayActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private EditText et_alipay;
	private Button btn_submit;
	private RequestBusiness business;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alipay);
		initView();
		business = new RequestBusiness(this);

		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		// Registered here and unregistered in onDestroy, and the two must stay paired: dropping
		// the unregister leaks the receiver, and unregistering one that was never registered
		// throws IllegalArgumentException.
		registerReceiver(showMainActivityReceiver, intentFilter);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(showMainActivityReceiver);
		PgyCrashManager.unregister();
	}

	@Override
	protected void onResume() {
		// The static flag is set true on each resume, and nothing in this class sets it back.
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		et_alipay = (EditText) findViewById(R.id.et_alipay);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_submit:// 绑定
			// Only the empty string is refused. The account is sent exactly as typed, without
			// trimming, so text of only spaces still goes to the request.
			if (et_alipay.getText().toString().equals(""))
				Toast.makeText(this, "请输入支付宝账号", Toast.LENGTH_LONG).show();
			else
				business.requsetAddAlipay(et_alipay.getText().toString());
			break;
		default:
			break;
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without "type" reads as 0 and is ignored; only type 1 closes this
			// screen.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}

	}
}
