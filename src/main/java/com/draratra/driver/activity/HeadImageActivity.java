/*
 * Displays a bitmap passed in the launch intent as the parcelable extra draw, in one of two image
 * views chosen by the boolean extra head. The screen also joins TApplication's activity list,
 * closes on a showmain broadcast with type 1 and reports pause and resume to MobclickAgent.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 头像查看
 */
public class HeadImageActivity extends Activity {

	private ImageView im_head;
	private ImageView im_head1;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_image);
		im_head = (ImageView) findViewById(R.id.im_head);
		im_head1 = (ImageView) findViewById(R.id.im_head1);
		// head defaults to true, so a caller that omits it gets the first view; false hides
		// im_head and shows the bitmap in im_head1 instead.
		if (getIntent().getBooleanExtra("head", true)) {
			im_head.setImageBitmap((Bitmap) getIntent().getParcelableExtra("draw"));
		} else {
			im_head.setVisibility(View.GONE);
			im_head1.setVisibility(View.VISIBLE);
			im_head1.setImageBitmap((Bitmap) getIntent().getParcelableExtra("draw"));
		}

		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter1 = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter1);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate and unregisters crash reporting.
		unregisterReceiver(showMainActivityReceiver);
		PgyCrashManager.unregister();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Sets MainActivity.isShow before super.onResume, as the other screens here do.
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			// Type 1 closes the viewer; other values, and a missing extra read as 0, are ignored.
			if (type == 1) {
				finish();
			}
		}

	}
}
