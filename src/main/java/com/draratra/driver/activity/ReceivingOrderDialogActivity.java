/*
 * Shows a short-lived dialog-style screen with the start and end places of the "order" extra. It
 * closes after the "time" extra in milliseconds, on a touch the activity receives, or through
 * close(); the back key is swallowed. Tapping the top panel brings MainActivity to the front and
 * broadcasts showmain with type 1, which the other screens here answer by finishing. instance
 * holds the live screen until it is destroyed.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.entity.Order;
import com.pgyersdk.crash.PgyCrashManager;

public class ReceivingOrderDialogActivity extends Activity implements
		View.OnClickListener {
	private TextView tv_startPlace, tv_endPlace;
	private LinearLayout ll_top_dialog;

	public static ReceivingOrderDialogActivity instance;

	private Handler handler;
	private Runnable closeRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_receiving_dialog);
		initView();

		handler = new Handler();
		closeRunnable = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		// With no "time" extra, the screen closes after 1000 ms.
		handler.postDelayed(closeRunnable, getIntent().getIntExtra("time", 1000));

		// 加入到Activiy堆栈中
		TApplication.getInstance().addActivity(this);
		instance = this;
		
		//注册蒲公英异常检测
		PgyCrashManager.register(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(closeRunnable);
		// Cleared only if it still points here, so a newer screen's reference is kept.
		if (instance == this)
			instance = null;
		//解注册蒲公英异常检测
		PgyCrashManager.unregister();		
	}
	
	private void initView() {
		tv_startPlace = (TextView) findViewById(R.id.tv_startPlace);
		tv_endPlace = (TextView) findViewById(R.id.tv_endPlace);
		// The "order" extra must be present, because its places are read right away.
		Order order = (Order) getIntent().getSerializableExtra("order");
		tv_startPlace.setText(order.getStartPlace());
		tv_endPlace.setText(order.getEndPlace());
		ll_top_dialog = (LinearLayout) findViewById(R.id.ll_top_dialog);
		ll_top_dialog.setOnClickListener(this);
	}

	public void close() {
		handler.removeCallbacks(closeRunnable);
		finish();
	}

	/**
	 * Receives touches that no child view consumed, such as those outside the panel, and closes on
	 * any of them.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_dialog:
			// The timer is cancelled before navigating, so the delayed finish does not run a
			// second time.
			handler.removeCallbacks(closeRunnable);
			// 跳转到首页
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

			// 关闭其他显示MainActivity页面
			Intent intent2 = new Intent("com.draratra.driver.showmain");
			// Type 1 is the value that the receivers in PreferenceActivity and SearchActivity
			// finish on.
			intent2.putExtra("type", 1);
			sendBroadcast(intent2);

			finish();
			break;
		}
	}

	// 返回键不可用
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back presses; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
