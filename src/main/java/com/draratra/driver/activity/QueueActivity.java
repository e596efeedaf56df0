/*
 * Shows the queue as plain text rows. onCreate makes an empty list and hands it to
 * RequestBusiness.requestQueue. updateAdapter then copies that list into names, which is the list
 * the adapter actually shows. Keeping two lists holds the adapter's data apart from the list being
 * filled.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队列表. RequestBusiness.requestQueue fills list with "1.name" rows on its own thread and then
 * calls updateAdapter on the UI thread.
 */
public class QueueActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	/**
	 * Filled by RequestBusiness off the UI thread; the adapter shows a copy taken in
	 * updateAdapter.
	 */
	private List<String> list;
	private List<String> names;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue);
		initView();

		// Created after initView and before the request, since requestQueue is given this list to
		// fill.
		list = new ArrayList<String>();
		new RequestBusiness(this).requestQueue(list);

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
		// Sets the shared MainActivity.isShow flag; this class never clears it.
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
		listView = (ListView) findViewById(R.id.listView);
		names = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		tv_back.setOnClickListener(this);
	}

	/**
	 * Clears names before copying, so each call replaces the rows instead of appending. For
	 * example, a list of "1.A" and "2.B" gives exactly those two rows, even on a second call. It
	 * touches the adapter, so it has to run on the UI thread.
	 */
	public void updateAdapter() {
		names.clear();
		names.addAll(list);
		adapter.notifyDataSetChanged();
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
			// Only type 1 closes the queue; a missing type reads as 0.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}

	}
}
