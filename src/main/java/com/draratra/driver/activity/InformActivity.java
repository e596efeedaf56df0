/*
 * Shows one message's title, time and content from the Intent extras and offers only a back
 * action. Like the other screens here, it joins TApplication's activity list and closes on a
 * "showmain" broadcast whose type is 1. It also reports resume and pause to Umeng analytics and
 * sets MainActivity.isShow on resume.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息详情: shows the "title", "time" and "content" extras that MainFragment passes for one
 * message row.
 */
public class InformActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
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
		// Must mirror the registerReceiver call in onCreate; dropping it leaks the receiver after
		// the screen is destroyed.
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
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);

		// The extras are read once, at creation, and a missing extra gives null, which TextView
		// shows as empty text. A later Intent does not refresh them.
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_time.setText(getIntent().getStringExtra("time"));
		tv_content.setText(getIntent().getStringExtra("content"));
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
			// Any type other than 1, including a missing one read as 0, leaves the screen open.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}

	}
}
