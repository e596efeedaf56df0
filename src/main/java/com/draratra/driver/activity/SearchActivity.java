/*
 * Searches points of interest by keyword within a city using the Baidu map PoiSearch, and returns
 * the tapped result to the caller. Each edit of search_cet starts a city search, and a successful
 * reply replaces the shared list in place and refreshes the adapter. The city label starts from
 * MainActivity.instance.city and can be changed through CityListActivity. Picking an item returns
 * result 200 with address and coordinates. A showmain broadcast with type 1 also closes the
 * screen, and onDestroy releases the search and the receiver.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.draratra.driver.R;
import com.draratra.driver.adapter.SearchAdapter;
import com.draratra.driver.application.TApplication;
import com.liucanwen.citylist.CityListActivity;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements TextWatcher,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ShowMainActivityReceiver showMainActivityReceiver;
	private EditText search_cet;
	private ListView listview;
	private TextView tv_city;
	private ImageButton ib_back;
	private PoiSearch mPoiSearch;
	private List<PoiInfo> list;
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		search_cet = (EditText) findViewById(R.id.search_cet);
		search_cet.addTextChangedListener(this);
		mPoiSearch = PoiSearch.newInstance();
		listview = (ListView) findViewById(R.id.listview);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		// MainActivity.instance must exist when this screen opens, since its city is read here.
		tv_city.setText(MainActivity.instance.city);
		list = new ArrayList<PoiInfo>();
		// The adapter and poiListener share this list; replies modify it in place, so the adapter
		// sees each update after notifyDataSetChanged.
		adapter = new SearchAdapter(SearchActivity.this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				// On any error, the previous results stay on screen.
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					list.clear();
					list.addAll(result.getAllPoi());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		// 加入到Activiy堆栈中
		TApplication.getInstance().addActivity(this);

		// 注册显示MainActivity的广播
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);

		//注册蒲公英异常检测
		PgyCrashManager.register(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	protected void onResume() {
		// Sets MainActivity.isShow to true on every resume, as PreferenceActivity does.
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit, including when the text becomes empty. Results arrive later through
		// poiListener, using whatever city the label shows at that moment.
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(
				tv_city.getText().toString()).keyword(
				search_cet.getText().toString()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the shared list directly, matching what the adapter displays.
		PoiInfo poiInfo = list.get(position);
		Intent data = new Intent();
		data.putExtra("addr", poiInfo.address);
		data.putExtra("lon", poiInfo.location.longitude);
		data.putExtra("lat", poiInfo.location.latitude);
		// The caller must check result code 200. The "lon" and "lat" extras are doubles and "addr"
		// is a string.
		setResult(200, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_city:
			Intent intent = new Intent(this, CityListActivity.class);
			// Request 300 pairs with the check in onActivityResult.
			startActivityForResult(intent, 300);
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		mPoiSearch.destroy();
		unregisterReceiver(showMainActivityReceiver);
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			switch (type) {

			case 1:
				finish();
				break;
			}
		}
	}

	// 获取返回值
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 300 with result 301 updates the city; any other result, such as backing
		// out, keeps the current one. The new city is used from the next edit.
		if (requestCode == 300 && resultCode == 301) {
			tv_city.setText(data.getStringExtra("city"));
		}
	}
}
