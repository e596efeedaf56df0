/*
 * Lets the user change a password. One button requests a verification code and starts a 30-second
 * countdown that locks it. A second button validates four fields and sends the change through
 * RequestBusiness. The countdown runs on its own thread and posts every view change to the UI
 * thread, and its reference is kept in a field so onDestroy can interrupt it. The screen closes
 * itself when a showmain broadcast with type 1 arrives; that receiver and the crash manager are
 * registered in onCreate and released in onDestroy.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private ShowMainActivityReceiver showMainActivityReceiver;
	private RequestBusiness business;
	private Button btn_auth, btn_change;
	private ImageView iv_back;
	private EditText et_old_pwd, et_new_pwd, et_code,et_new_pwd_true;
	/**
	 * Holds the most recently started countdown thread, or null until the code button is first
	 * pressed.
	 */
	private Thread countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();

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
		// Interrupting wakes the thread from sleep, and it returns without restoring the button,
		// so no button update is posted after the screen is destroyed.
		if (countdown != null)
			countdown.interrupt();
		unregisterReceiver(showMainActivityReceiver);
		PgyCrashManager.unregister();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		btn_auth = (Button) findViewById(R.id.btn_auth);
		btn_change = (Button) findViewById(R.id.btn_change);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_true = (EditText) findViewById(R.id.et_new_pwd_true);
		et_code = (EditText) findViewById(R.id.et_code);

		btn_auth.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_change.setOnClickListener(this);
	}

	/**
	 * Called from the countdown thread, so the label change is handed to the UI thread rather than
	 * made directly.
	 */
	private void setTime(final int time) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				btn_auth.setText(time + "秒后重发");
			}
		});
	}

	protected void onResume() {
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);// 统计时长
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_auth:

			// The code request is sent before the button is locked, and the button stays locked
			// for the full countdown; nothing here waits on the request's result.
			business.requsetCaptcha();
			btn_auth.setClickable(false);
			btn_auth.setBackgroundResource(R.drawable.btn_radius_notclick);
			// Counts down from 30 to 1, one second per step, then restores the button's
			// clickability, background and label on the UI thread. The button is unclickable
			// meanwhile, so a second countdown cannot start from it. onDestroy's interrupt ends it.
			countdown = new Thread() {
				public void run() {
					for (int i = 30; i > 0; i--) {

						setTime(i);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							return;
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							btn_auth.setClickable(true);
							btn_auth.setBackgroundResource(R.drawable.btn_radius_theme);
							btn_auth.setText("发送验证码");
						}
					});

				}
			};
			countdown.start();
			break;
		case R.id.btn_change:
			// Checks run in a fixed order and only the first empty field is reported; whether the
			// two new passwords match is tested only after all four fields are filled.
			if (et_old_pwd.getText().toString().equals(""))
				Toast.makeText(this, "原密码不能为空", Toast.LENGTH_LONG).show();
			else if (et_new_pwd.getText().toString().equals(""))
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
			else if (et_new_pwd_true.getText().toString().equals(""))
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_LONG).show();
			else if (et_code.getText().toString().equals(""))
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			else {
				if(!et_new_pwd.getText().toString().equals(et_new_pwd_true.getText().toString())){
					Toast.makeText(this, "两次密码输入不同", Toast.LENGTH_LONG).show();
					// Returns from onClick directly, so no request is sent when the two
					// new-password entries differ.
					return;
				}
				business.requsetChangePwd(this, et_old_pwd.getText().toString(), et_new_pwd.getText().toString(), et_code.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1)
				finish();
		}

	}
}
