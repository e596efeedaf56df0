package com.draratra.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draratra.driver.R;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 选择导航方式, opened for result (request 1063) by the order screens, which do the navigation
 * themselves: result 1064 is the built-in navigation, 1065 the AutoNavi map app. Cancel closes
 * with no result.
 */
public class NavigationActivity extends Activity implements View.OnClickListener {

	private Button btn_baidu, btn_gaode, btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		btn_baidu = (Button) findViewById(R.id.btn_baidu);
		btn_gaode = (Button) findViewById(R.id.btn_gaode);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_baidu.setOnClickListener(this);
		btn_gaode.setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.btn_baidu:// 内置导航
			setResult(1064);
			finish();
			break;
		case R.id.btn_gaode:// 高德地图
			setResult(1065);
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
