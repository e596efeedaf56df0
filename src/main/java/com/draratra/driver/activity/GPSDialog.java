/*
 * Asks the user to turn on location. Confirm opens the system location source settings and closes
 * the dialog; cancel just closes it.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.draratra.driver.R;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 
 * GPS对话框
 */
public class GPSDialog extends Activity implements View.OnClickListener {
	private Button btn_content_cancel;
	private Button btn_content_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_dialog_hint);
		btn_content_confirm = (Button) findViewById(R.id.btn_content_confirm);
		btn_content_cancel = (Button) findViewById(R.id.btn_content_cancel);
		btn_content_confirm.setOnClickListener(this);
		btn_content_cancel.setOnClickListener(this);
		// Crash reporting is registered for this dialog here and released in onDestroy.
		PgyCrashManager.register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_content_cancel:
			finish();
			break;
		case R.id.btn_content_confirm:
			// The settings screen is started before finish, so it opens in place of this dialog.
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}
}
