/*
 * Shows one web page inside the app, taking the header title and the page address from the "title"
 * and "url" extras, and the back text closes the screen. A receiver registered in onCreate and
 * unregistered in onDestroy closes the screen when a "com.draratra.driver.showmain" broadcast
 * carries type 1. onResume also sets MainActivity.isShow, and resume and pause are reported to the
 * Umeng agent in matching pairs.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页: the header shows the "title" extra and the WebView loads the "url" extra.
 */
public class WebActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private TextView tv_title;
	private WebView webView;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();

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
		tv_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webView);

		tv_title.setText(getIntent().getStringExtra("title"));
		// 在本页面内打开链接
		webView.setWebViewClient(new WebViewClient());
		// The page is loaded once, here; links followed later stay in this WebView because of the
		// client set just above. The back text finishes the screen rather than stepping back
		// through the page history.
		webView.loadUrl(getIntent().getStringExtra("url"));
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a type counts as 0 and is ignored, so only type 1 closes the
			// page.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}

	}
}
