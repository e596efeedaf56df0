/*
 * Shows and sends a chat with one passenger, whose phone number comes from the launching intent.
 * The history is read from the local chat table, matched on the driver phone saved in the user
 * preferences and on the passenger phone, and held in a list shown by ChatAdapter. Sending
 * publishes a JSON message through MqttService, appends it to the list and writes it to the same
 * table. A broadcast on the chat action makes the screen reload the whole history from the
 * database.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.adapter.ChatAdapter;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.entity.ChatMessage;
import com.draratra.driver.service.MqttService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private Button btn_send;
	private EditText et_content;
	private DatabaseHelper dataBase;
	private SQLiteDatabase db;
	private SharedPreferences sp;
	private List<ChatMessage> list;
	private ChatAdapter adapter;
	private String phone;
	private TextView tv_title;
	private ImageView iv_back;
	private ChatReceiver chatReceiver;
	private ShowMainActivityReceiver showMainActivityReceiver;
	/**
	 * Set true in onCreate and onResume and false in onStop and onDestroy; being public and
	 * static, it can be read from other classes.
	 */
	public static boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		isShow = true;
		phone = getIntent().getStringExtra("phone");
		dataBase = new DatabaseHelper(this);
		// This handle stays open for the screen's whole life and is released by closing the helper
		// in onDestroy.
		db = dataBase.getReadableDatabase();
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		initView();

		chatReceiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter("com.draratra.driver.chat");
		registerReceiver(chatReceiver, filter);

		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShow = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(chatReceiver);
		unregisterReceiver(showMainActivityReceiver);
		isShow = false;
		dataBase.close();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// Masks the middle digits; for example 13812345678 becomes 138****5678. The number needs
		// at least 11 characters.
		tv_title.setText(phone.subSequence(0, 3) + "****" + phone.subSequence(7, 11));
		btn_send.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		list = new ArrayList<ChatMessage>();
		selectDB();
		adapter = new ChatAdapter(this, list);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		// Scrolls to the last row, which holds the newest message because the query sorts oldest
		// first.
		listView.setSelection(adapter.getCount() - 1);
	}

	private void selectDB() {
		// Refills the existing list object in place, so ChatReceiver only has to call
		// notifyDataSetChanged afterwards.
		list.clear();
		// Time is stored as yy-MM-dd HH:mm:ss text, with fixed-width fields running from year to
		// second, so ascending text order lists messages oldest first.
		Cursor c = db.rawQuery("select * from chat where d_phone=? and p_phone=? order by time asc", new String[] { sp.getString("phone", ""), phone });
		for (int i = 0; i < c.getCount(); i++) {
			if (c.moveToNext()) {
				String time = c.getString(c.getColumnIndex("time"));
				String type = c.getString(c.getColumnIndex("type"));
				String content = c.getString(c.getColumnIndex("content"));
				list.add(new ChatMessage(content, type, time));
			}
		}
		c.close();
	}

	private void addInfoDB(String type, String time, String content, String p_phone) {
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		cv.put("type", type);
		cv.put("content", content);
		cv.put("d_phone", sp.getString("phone", ""));
		cv.put("p_phone", p_phone);
		db.insert("chat", null, cv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_send:
			if (et_content.getText().toString().equals("")) {
				Toast.makeText(this, "请输入聊天内容", Toast.LENGTH_SHORT).show();
				break;
			}
			// JSONObject.quote escapes quotes and control characters so the typed text cannot
			// break the JSON. The time field sent here is epoch milliseconds, unlike the formatted
			// time kept locally. QoS 2 asks the broker for exactly-once delivery.
			MqttService.sendMessage("$ljtaxi.com/passenger/" + phone, "{\"pa\":\"200\",\"content\":" + JSONObject.quote(et_content.getText().toString()) + ",\"time\":\"" + System.currentTimeMillis() + "\",\"d_phone\":\"" + sp.getString("phone", "") + "\"}", MqttService.MQTT_QOS_2);
			Date date = new Date(System.currentTimeMillis());
			System.out.println(System.currentTimeMillis() + "");
			// One Date is formatted for both the list entry and the stored row, so the two carry
			// the same time string.
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			list.add(new ChatMessage(et_content.getText().toString(), "send", format.format(date)));
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - 1);
			addInfoDB("send", format.format(date), et_content.getText().toString(), phone);
			// The field is cleared only now because each of the steps above reads its text.
			et_content.setText("");
			break;

		default:
			break;
		}
	}

	class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the full history rather than reading the message from the intent, so the
			// list matches the table after each broadcast.
			selectDB();
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - 1);
		}

	}

	class ShowMainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1)
				finish();
		}

	}

}
