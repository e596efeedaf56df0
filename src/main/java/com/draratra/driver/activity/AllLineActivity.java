/*
 * Lists the driver's lines as single-choice rows and sends the chosen line's id through
 * RequestBusiness.requsetChooseLine. onCreate builds an empty list and fires requsetAllLine at
 * once, so rows appear only when setList is called with the result. The array lines and the row
 * texts in names are rebuilt together in setList. A row's position is therefore also its index
 * into lines, which onItemClick relies on.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Line;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部线路: RequestBusiness.requsetAllLine hands the driver's lines to setList, the current one
 * checked. Choosing a line asks the server to switch to it (RequestBusiness then tells MainFragment
 * to reload the line) and closes this screen.
 */
public class AllLineActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_back;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private List<String> names;
	/**
	 * Starts as an empty array, not null, so the screen holds no rows and no index into it until
	 * setList runs.
	 */
	private Line[] lines = new Line[0];
	private RequestBusiness business;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_line);
		initView();

		business = new RequestBusiness(this);
		business.requsetAllLine(this);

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
		listView = (ListView) findViewById(R.id.listView);
		names = new ArrayList<String>();
		// The adapter is backed by names itself, so setList edits that list in place and only
		// notifies, rather than building a new adapter.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		tv_back.setOnClickListener(this);
	}

	public void setList(Line[] lines) {
		this.lines = lines;
		names.clear();
		for (int i = 0; i < lines.length; i++) {
			// Row text is the start and end addresses joined by an em dash: start "A" and end "B"
			// give "A — B".
			names.add(lines[i].getStart_addr() + " — " + lines[i].getEnd_addr());
		}
		adapter.notifyDataSetChanged();
		// 当前线路
		for (int i = 0; i < lines.length; i++) {
			// Runs after notifyDataSetChanged so the checks apply to the new rows. In
			// single-choice mode, checking a row unchecks the previous one, so if several lines
			// report isTurn, the last of them stays checked.
			listView.setItemChecked(i, lines[i].isTurn());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		business.requsetChooseLine(lines[position].getId());
		// Finishes right after sending the request, without waiting for its answer.
		finish();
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
			if (type == 1) {
				finish();
			}
		}

	}
}
