/*
 * Shows the withdrawal form for one method, chosen by the int "type" extra. Type 0 loads the
 * Alipay layout and asks RequestBusiness for cash info with "1"; type 1 loads the bank card layout
 * and asks with "0". setText, both setEnter methods and tv_hint are public, so code outside this
 * class can fill in the account lines and turn the form on or off. A text watcher keeps the amount
 * to two decimals and at most 10000. The withdraw button sends the method code, the amount and the
 * account through requsetCash. Leaving by the close icon or the back key broadcasts
 * "com.draratra.driver.moneyrefresh".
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class CashInfoActivity extends Activity implements View.OnClickListener,
		TextWatcher {

	private RequestBusiness business;

	private LinearLayout ll_enter;
	private ImageView iv_enter;
	private EditText et_money;
	private ImageView iv_close;
	private Button btn_cash;
	private TextView tv_content_one, tv_content_two;

	public TextView tv_hint;

	private BroadcastReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		business = new RequestBusiness(CashInfoActivity.this);
		// The string code is the reverse of the extra (Alipay "1", bank card "0"), and btn_cash
		// uses the same mapping. Any type other than 0 or 1 sets no layout, so the findViewById
		// calls below return null and et_money.addTextChangedListener throws.
		if (getIntent().getIntExtra("type", 0) == 0) {
			setContentView(R.layout.activity_cash_alipay);
			business.requsetCashInfo(CashInfoActivity.this, "1");
		} else if (getIntent().getIntExtra("type", 0) == 1) {
			setContentView(R.layout.activity_cash_backcard);
			business.requsetCashInfo(CashInfoActivity.this, "0");
		}
		tv_content_one = (TextView) findViewById(R.id.tv_content_one);
		tv_content_two = (TextView) findViewById(R.id.tv_content_two);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		et_money = (EditText) findViewById(R.id.et_money);
		et_money.addTextChangedListener(this);

		btn_cash = (Button) findViewById(R.id.btn_cash);
		btn_cash.setOnClickListener(this);

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		ll_enter = (LinearLayout) findViewById(R.id.ll_enter);
		iv_enter = (ImageView) findViewById(R.id.iv_enter);
		ll_enter.setOnClickListener(this);
		iv_enter.setVisibility(View.VISIBLE);

		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
        PgyCrashManager.register(this);
	}

	/**
	 * Locks the form when no account is bound: the hint names what to bind for the current type,
	 * and the button turns gray and stops taking clicks.
	 */
	public void setEnter() {
		if (getIntent().getIntExtra("type", 0) == 0) {
			et_money.setHint("请先绑定支付宝");
		} else if (getIntent().getIntExtra("type", 0) == 1) {
			et_money.setHint("请先绑定银行卡");
		}

		et_money.setEnabled(false);
		btn_cash.setBackgroundResource(R.drawable.btn_bg_gray);
		btn_cash.setClickable(false);
	}

	/**
	 * Only the exact string "1" unlocks the amount field and the button; any other value, "0"
	 * included, locks both and shows the generic hint. A null argument throws at equals. Unlocking
	 * does not reset a hint set earlier by setEnter().
	 */
	public void setEnter(String tixing) {
		if (tixing.equals("1")) {
			et_money.setEnabled(true);
			btn_cash.setBackgroundResource(R.drawable.btn_bg_theme);
			btn_cash.setClickable(true);
		} else {
			et_money.setHint("当前不可提现");
			et_money.setEnabled(false);
			btn_cash.setBackgroundResource(R.drawable.btn_bg_gray);
			btn_cash.setClickable(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPause(this);
	}

	/**
	 * When btn_cash is pressed, one is read back as the Alipay account and two as the bank card
	 * account.
	 */
	public void setText(String one, String two) {
		tv_content_one.setText(one);
		tv_content_two.setText(two);
	}

	@Override
	protected void onResume() {
		MainActivity.isShow = true;
		// 统计时长
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			// Tells listeners on this action to refresh the balance before the screen closes;
			// onKeyDown does the same for the back key.
			Intent intent1 = new Intent("com.draratra.driver.moneyrefresh");
			sendBroadcast(intent1);
			finish();
			break;
		case R.id.ll_enter:// 点击进入
			Intent intent = new Intent();
			if (getIntent().getIntExtra("type", 0) == 0) {
				intent.setClass(CashInfoActivity.this, AddAlipayActivity.class);
				startActivity(intent);
			} else if (getIntent().getIntExtra("type", 0) == 1) {
				intent.setClass(CashInfoActivity.this, AddBankCardActivity.class);
				startActivity(intent);
			}
			// finish runs whichever way the branch goes, so leaving the binding screen does not
			// return here, and a type outside 0 and 1 simply closes the screen.
			this.finish();
			break;
		case R.id.btn_cash:// 提现按钮
			// The empty defaults remain only for a type outside 0 and 1. The amount text is passed
			// as typed, and nothing here checks that it is non-empty.
			String type = "";
			String user = "";
			if (getIntent().getIntExtra("type", 0) == 0) {
				type = "1";
				user = tv_content_one.getText().toString();
			} else if (getIntent().getIntExtra("type", 0) == 1) {
				type = "0";
				user = tv_content_two.getText().toString();
			}
			business.requsetCash(type, et_money.getText().toString(), user);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回时通知刷新余额
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent("com.draratra.driver.moneyrefresh");
			sendBroadcast(intent);
		}
		// Falls through to the default handling, so the back key still closes the screen after the
		// broadcast.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Cuts off everything after the second digit past the first dot. Example: in "12.345" the
		// dot is at index 2 and 6 - 1 - 2 = 3 > 2, so the text becomes subSequence(0, 5) =
		// "12.34". setText runs this watcher again, and the shorter text passes the check.
		if (s.toString().contains(".")) {
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				CharSequence temp = s.toString().subSequence(0,
						s.toString().indexOf(".") + 3);
				et_money.setText(temp);
				et_money.setSelection(temp.length());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call made in onCreate.
		unregisterReceiver(showMainActivityReceiver);
        PgyCrashManager.unregister();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Drops the last character while the text is ".", above 10000 or a 0 that can grow into no
		// amount; for example, "10001" becomes "1000". "0", "0." and "0.0" stay, to be typed on
		// into an amount below 1. setText re-runs this watcher, so removal repeats: "000" becomes
		// "00", then "0".
		if (!s.toString().equals("")) {
			if (s.toString().equals(".")
					|| Double.parseDouble(s.toString()) > 10000
					|| (Double.parseDouble(s.toString()) == 0 && !s.toString().matches("0(\\.0?)?"))) {
				CharSequence temp = s.toString().substring(0, s.toString().length() - 1);
				et_money.setText(temp);
				et_money.setSelection(temp.length());
			}
		}
	}

	/**
	 * Only type 1 finishes the screen, and a missing extra counts as 0.
	 */
	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				CashInfoActivity.this.finish();
			}
		}

	}
}
