// Small replacement for the liucanwen city list (not served by any registry): a list of cities; a tap returns result 301 with the "city" extra.
package com.liucanwen.citylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class CityListActivity extends Activity implements OnItemClickListener {

	private static final String[] CITIES = { "北京市", "上海市", "广州市", "深圳市",
			"天津市", "重庆市", "杭州市", "南京市", "苏州市", "武汉市", "成都市", "西安市",
			"长沙市", "郑州市", "济南市", "青岛市", "沈阳市", "大连市", "哈尔滨市", "厦门市",
			"福州市", "昆明市", "合肥市", "南昌市" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, CITIES));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		data.putExtra("city", CITIES[position]);
		setResult(301, data);
		finish();
	}
}
