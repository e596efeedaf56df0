package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Intent;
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
 * 登陆页面. RequestBusiness.requestLogin opens MainActivity on success and clears isLogining when
 * the request ends.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText et_phone;
	private EditText et_password;
	private Button btn_login;
	private TextView tv_forget;
	private RequestBusiness business;
	/**
	 * True while a login request is running, so a second click sends nothing.
	 */
	public boolean isLogining = false;
	/**
	 * Set by MainActivity when the driver was logged out (remote login or exit); a successful
	 * login then closes every open screen before MainActivity opens.
	 */
	private boolean isRemoteLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		isRemoteLogin = getIntent().getBooleanExtra("isRemoteLogin", false);
		business = new RequestBusiness(this);
		TApplication.getInstance().addActivity(this);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_forget = (TextView) findViewById(R.id.tv_forget);

		btn_login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:// 登陆
			if (isLogining) {
				break;
			}
			if (et_phone.getText().toString().equals("")) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
			} else if (et_password.getText().toString().equals("")) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
			} else {
				isLogining = true;
				business.requestLogin(et_phone.getText().toString(), et_password.getText().toString(), isRemoteLogin);
			}
			break;
		case R.id.tv_forget:// 忘记密码
			Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
