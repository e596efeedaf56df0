/*
 * Sets a new password for the phone number passed in the "phone" extra. The driver types the
 * password twice, and once both are non-empty and equal, the phone and password go to
 * RequestBusiness.requsetChangePwd together with this screen. The screen also joins TApplication's
 * activity list and closes on a "showmain" broadcast with type 1.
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
 * 忘记密码-重置密码, opened by RequestBusiness.requsetVerify with the verified "phone". On success
 * RequestBusiness finishes this screen.
 */
public class RepasswordActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private EditText et_new_pwd, et_new_pwd_true;
	private Button btn_repassword;
	private RequestBusiness business;
	private String phone;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repassword);
		initView();
		// Read once at creation and reused for every submit. If the extra is absent, phone stays
		// null and is passed on as it is.
		phone = getIntent().getStringExtra("phone");
		business = new RequestBusiness(this);

		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; removing it leaves the receiver
		// registered after the screen is gone.
		unregisterReceiver(showMainActivityReceiver);
		PgyCrashManager.unregister();
	}

	@Override
	protected void onResume() {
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
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_true = (EditText) findViewById(R.id.et_new_pwd_true);
		btn_repassword = (Button) findViewById(R.id.btn_repassword);

		tv_back.setOnClickListener(this);
		btn_repassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_repassword:// 重置密码
			// The checks run in order and stop at the first failure: empty new password, empty
			// confirmation, then a mismatch. The match is exact and case-sensitive, so "abc1"
			// against "abc2" or "ABC1" shows the mismatch message and sends nothing.
			if (et_new_pwd.getText().toString().equals(""))
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
			else if (et_new_pwd_true.getText().toString().equals(""))
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_LONG).show();
			else if (!et_new_pwd.getText().toString().equals(et_new_pwd_true.getText().toString()))
				Toast.makeText(this, "两次密码输入不同", Toast.LENGTH_LONG).show();
			else
				business.requsetChangePwd(this, phone, et_new_pwd.getText().toString());
			break;
		default:
			break;
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without "type" reads as 0 and leaves this screen open.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}

	}
}
