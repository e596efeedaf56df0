/*
 * Shows a route node's name and coordinates taken from the "routePlanNode" extra. showNode does
 * this both when the screen is created and when it receives a new Intent. Like the app's other
 * screens, it joins TApplication's activity list, closes on a "showmain" broadcast with type 1 and
 * reports its lifecycle to Umeng.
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

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 导航页, opened by the route planner's onJumpToNavigator with the route's start node under
 * "routePlanNode". Back closes it.
 */
public class StartGuideActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private TextView tv_node;
	private BNRoutePlanNode mBNRoutePlanNode;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_guide);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_node = (TextView) findViewById(R.id.tv_node);
		tv_back.setOnClickListener(this);
		showNode(getIntent());

		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
		PgyCrashManager.register(this);
	}

	/**
	 * The screen is opened with REORDER_TO_FRONT, so a later route reaches an existing screen
	 * here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this Intent instead of the one the screen
		// was created with.
		setIntent(intent);
		showNode(intent);
	}

	private void showNode(Intent intent) {
		mBNRoutePlanNode = (BNRoutePlanNode) intent.getSerializableExtra("routePlanNode");
		// Without the extra the node is null, and the previous text, or the layout's default,
		// stays.
		if (mBNRoutePlanNode != null) {
			// The text is the name, then longitude and latitude in parentheses: a node "X" at
			// longitude 116.4, latitude 39.9 shows "X (116.4,39.9)".
			tv_node.setText(mBNRoutePlanNode.getName() + " (" + mBNRoutePlanNode.getLongitude() + ","
					+ mBNRoutePlanNode.getLatitude() + ")");
		}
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
			int type = intent.getIntExtra("type", 0);
			// Any other type, including a missing one read as 0, leaves the screen open.
			if (type == 1) {
				finish();
			}
		}

	}
}
