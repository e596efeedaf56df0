/*
 * Shows a blocking update prompt with the text from the "content" extra, and on update opens the
 * "url" extra with ACTION_VIEW. Touches outside and the back key are both swallowed. Update does
 * not finish the screen, so the prompt is still there when the driver comes back from the link.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 强制更新对话框, opened when the server marks this version "停用": the app is not usable until it
 * is updated, so the dialog cannot be closed; "update" opens the "url" extra.
 */
public class ForceUpdateDialog extends Activity implements View.OnClickListener {

	private TextView tv_content;
	private Button btn_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_update_dialog);
		// Keeps an outside touch from closing the screen when it is shown with a dialog theme.
		setFinishOnTouchOutside(false);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_update = (Button) findViewById(R.id.btn_update);
		tv_content.setText(getIntent().getStringExtra("content"));
		btn_update.setOnClickListener(this);
		TApplication.getInstance().addActivity(this);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键无效
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes back, so the screen cannot be left with it. Other keys go to
			// the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:// 更新
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url")));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
