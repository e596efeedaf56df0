/*
 * Shows an update notice whose text comes from the "content" extra and handles both buttons in one
 * click listener. Update passes the "url" extra to whatever app handles ACTION_VIEW for it, then
 * closes the dialog, while cancel only closes it. The dialog is added to TApplication's screen
 * list, so an app-wide exit closes it too. The crash reporter is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 版本更新对话框: shows the "content" extra; "update" opens the "url" extra to download the new
 * version, "cancel" closes the dialog.
 */
public class UpdateDialog extends Activity implements View.OnClickListener {

	private TextView tv_content;
	private Button btn_update;
	private Button btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_dialog);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_content.setText(getIntent().getStringExtra("content"));
		btn_update.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		TApplication.getInstance().addActivity(this);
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
		case R.id.btn_update:// 更新
			// The app does not download anything itself; it only hands the link to the browser or
			// another viewer.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url")));
			startActivity(intent);
			// finish follows startActivity, so coming back from the browser does not show the
			// dialog again.
			finish();
			break;
		case R.id.btn_cancel:// 取消
			finish();
			break;
		default:
			break;
		}
	}
}
