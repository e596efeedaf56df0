/*
 * Binds a bank card: the driver picks a bank, types the card number and submits both through
 * RequestBusiness.requsetAddBank. The bank choice is held in tv_choose_bank's tag, which stays
 * null until a bank is picked, so the tag also serves as the "chosen" flag. The screen joins
 * TApplication's activity list and closes on a "showmain" broadcast with type 1. Analytics and
 * crash reporting are started and stopped with the lifecycle.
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
 * 绑定银行卡. Tapping tv_choose_bank loads the bank list and shows the choice dialog, which writes
 * the chosen bank's name into tv_choose_bank and its id into the view's tag. On success
 * RequestBusiness finishes this screen.
 */
public class AddBankCardActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	/**
	 * Public so code outside this class can write the chosen bank's name and id into it. Its tag
	 * is read as the bank id on submit.
	 */
	public TextView tv_choose_bank;
	private EditText et_card;
	private Button btn_submit;
	private RequestBusiness business;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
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
		tv_choose_bank = (TextView) findViewById(R.id.tv_choose_bank);
		et_card = (EditText) findViewById(R.id.et_card);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_back.setOnClickListener(this);
		tv_choose_bank.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_choose_bank:// 选择银行
			// Each tap asks again for the bank list; nothing is cached in this class.
			business.requsetBankInfo(this);
			break;
		case R.id.btn_submit:// 绑定
			// The checks run in this order: bank first, then card number, so with both missing
			// only the bank message shows. The tag's toString is sent as the bank id, and the card
			// number goes untrimmed.
			if (tv_choose_bank.getTag() == null)
				Toast.makeText(this, "请选择银行", Toast.LENGTH_LONG).show();
			else if (et_card.getText().toString().equals(""))
				Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_LONG).show();
			else
				business.requsetAddBank(tv_choose_bank.getTag().toString(), et_card.getText().toString());
			break;
		default:
			break;
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "type" defaults to 0 and is ignored.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}

	}
}
