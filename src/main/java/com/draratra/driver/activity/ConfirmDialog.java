/*
 * Shows a confirm-or-cancel prompt with an amount supplied by the caller and reports the choice
 * back through the activity result.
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

/**
 * 
 * 确认对话框
 */
public class ConfirmDialog extends Activity implements View.OnClickListener {

	private Button btn_content_cancel;
	private Button btn_content_confirm;
	private TextView tv_money;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_dialog_confirm);
		btn_content_cancel = (Button) findViewById(R.id.btn_content_cancel);
		btn_content_confirm = (Button) findViewById(R.id.btn_content_confirm);
		tv_money = (TextView) findViewById(R.id.tv_money);
		// The amount arrives as the string extra money and is shown as given.
		tv_money.setText(getIntent().getStringExtra("money"));
		btn_content_cancel.setOnClickListener(this);
		btn_content_confirm.setOnClickListener(this);
		
		// Closes the dialog when a showmain broadcast carries type 1, as the other screens
		// listening on that action do.
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter1 = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(showMainActivityReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_content_cancel:	//取消按钮
			// Finishing without setResult leaves the caller with the default RESULT_CANCELED and
			// no data.
			finish();
			break;
		case R.id.btn_content_confirm:	//确定按钮
			Intent intent=new Intent();
			// Returns result code 1067 and echoes the caller's string extra type back unchanged.
			intent.putExtra("type", getIntent().getStringExtra("type"));
			setResult(1067, intent);
			finish();
			break;

		default:
			break;
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if(type==1){
				finish();
			}
		}
		
	}
}
