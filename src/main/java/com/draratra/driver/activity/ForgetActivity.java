/*
 * Drives the forgotten-password check. The user enters a phone number, asks RequestBusiness for a
 * verification code, then submits phone and code for verification. Requesting a code locks the
 * send button and runs a 30-second countdown on a worker thread, which posts its label updates to
 * the UI thread. The reset button stays disabled until the TextWatcher sees exactly 11 phone
 * characters and 4 code characters, and a showmain broadcast with type 1 closes the screen.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 
 * 忘记密码-检测页面
 */
public class ForgetActivity extends Activity implements View.OnClickListener, TextWatcher {

	private Button btn_auth;
	private Button btn_forget;
	private EditText et_user;
	private EditText et_code;
	private ImageView iv_back;
	private RequestBusiness business;
	private ShowMainActivityReceiver showMainActivityReceiver;
	/**
	 * Holds the latest countdown thread so onDestroy can interrupt it.
	 */
	private Thread countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initView();		
		business = new RequestBusiness(ForgetActivity.this);
		
		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter1 = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter1);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting ends the countdown at its next sleep, so no further label updates are
		// posted to a destroyed screen.
		if (countdown != null)
			countdown.interrupt();
		unregisterReceiver(showMainActivityReceiver);
		PgyCrashManager.unregister();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		btn_auth = (Button) findViewById(R.id.btn_auth);
		btn_forget = (Button) findViewById(R.id.btn_forget);
		et_user = (EditText) findViewById(R.id.et_user);
		et_code = (EditText) findViewById(R.id.et_code);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		et_user.addTextChangedListener(this);
		et_code.addTextChangedListener(this);
		btn_auth.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		// setOnClickListener made it clickable: reset stays off until afterTextChanged allows it.
		btn_forget.setClickable(false);
		
	}

	/**
	 * Called from the countdown thread; the text change is posted to the UI thread, and time is
	 * final so the Runnable can capture it.
	 */
	private void setTime(final int time) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				btn_auth.setText(time + "秒后重发");
			}
		});

	}

	@Override
	protected void onResume() {
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:	//返回
			finish();
			break;
		case R.id.btn_auth:	//验证按钮
			// The phone check rejects only empty input or input shorter than 11 characters. For
			// example, "138" gets the second toast, while 12 characters pass here.
			if (et_user.getText().toString().equals("")) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
				break;
			}
			if (et_user.getText().toString().length() < 11) {
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_LONG).show();
				break;
				
			}
			business.requsetCaptcha(et_user.getText().toString());
			// The button stays unclickable until the countdown's last step restores it, so only
			// one countdown runs at a time.
			btn_auth.setClickable(false);
			btn_auth.setBackgroundResource(R.drawable.btn_radius_notclick);

			countdown = new Thread() {
				@Override
				public void run() {
					// Shows 30 down to 1 at one-second steps, then restores the button after about
					// 30 seconds. An interrupt (onDestroy) ends the countdown there.
					int seconds = 30;
					while (seconds > 0) {
						setTime(seconds);
						seconds--;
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
		case R.id.btn_forget:	//重置密码
			// Sends whatever both fields hold; this click only works once afterTextChanged has
			// made the button clickable.
			business.requsetVerify(ForgetActivity.this, et_user.getText().toString(), et_code.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if(et_user.getText().toString().length()==11&&et_code.getText().toString().length()==4){
			btn_forget.setClickable(true);
			btn_forget.setBackgroundResource(R.drawable.btn_radius_theme);
		}else{
			btn_forget.setClickable(false);
			btn_forget.setBackgroundResource(R.drawable.btn_radius_notclick);
		}
	}
	
	class ShowMainActivityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 finishes; a missing extra reads as 0.
			int type = intent.getIntExtra("type", 0);
			if(type==1){
				finish();
			}
		}
		
	}

}
