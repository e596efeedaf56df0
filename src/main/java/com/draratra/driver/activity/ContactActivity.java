/*
 * Offers two ways to reach the passenger of the Order passed as the "order" extra. One is the
 * phone dialer with the order's number; the other is ChatActivity, given that number as "phone".
 * Each choice, and cancel, closes this small screen.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draratra.driver.R;
import com.draratra.driver.entity.Order;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 联系乘客, opened by the order screens with the "order": call the passenger's phone or write to
 * the passenger in ChatActivity.
 */
public class ContactActivity extends Activity implements View.OnClickListener {

	private Button btn_call, btn_message, btn_cancel;
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		order = (Order) getIntent().getSerializableExtra("order");
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_message = (Button) findViewById(R.id.btn_message);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_call.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
	}

	@Override
	public void onClick(View v) {
		// One Intent is built before the switch and filled per branch; the cancel branch never
		// uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_call:// 电话联系
			// ACTION_DIAL only fills the dialer with "tel:" plus the number, and the driver still
			// presses call, so no call permission is needed.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + order.getPhone()));
			startActivity(intent);
			finish();
			break;
		case R.id.btn_message:// 发送消息
			intent.setClass(ContactActivity.this, ChatActivity.class);
			intent.putExtra("phone", order.getPhone());
			startActivity(intent);
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
