/*
 * Sends a short road or demand notice from this driver to other drivers in the current city. The
 * two preset messages are published straight over MQTT to a topic ending with MainActivity's city
 * code. Free text goes through RequestBusiness.requestShare instead. A preferences file named
 * after the stored phone number holds the start of the current one-hour window and a share count,
 * limiting shares to two per window. Every click but close needs an MQTT connection.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.service.MqttService;

import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener {
	private ImageView iv_close;
	private Button btn_one, btn_two, btn_send;
	private RequestBusiness business;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
		business = new RequestBusiness(ShareActivity.this);
	}

	private void initView() {
		iv_close = (ImageView) findViewById(R.id.iv_close);
		btn_one = (Button) findViewById(R.id.btn_one);
		btn_two = (Button) findViewById(R.id.btn_two);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_close.setOnClickListener(this);
		btn_one.setOnClickListener(this);
		btn_two.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// While disconnected every click but close only shows this toast.
		if (!MqttService.isConnected() && v.getId() != R.id.iv_close) {
			Toast.makeText(ShareActivity.this, "还未连接到服务器，请稍候重试",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String content;
		// The counter file is named by the stored phone, or "user" when none is stored, so limits
		// are kept per phone number.
		SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences share_sp = getSharedPreferences(
				user.getString("phone", "user"), MODE_PRIVATE);
		// Example: a first share at t0 stores t0 with count 1, and a second at t0+10 min makes
		// count 2. A third at t0+25 min is blocked, and the toast shows 60 - 25 = 35 minutes, with
		// the elapsed time cut to whole minutes.
		if ((System.currentTimeMillis() - share_sp.getLong("time", 0)) < 3600000
				&& share_sp.getInt("index", 0) >= 2
				&& v.getId() != R.id.iv_close) {
			Toast.makeText(
					ShareActivity.this,
					"每小时只能分享两次，"
							+ (60 - (System.currentTimeMillis() - share_sp
									.getLong("time", 0)) / 60000)
							+ "分钟后可再次分享", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences.Editor editor = share_sp.edit();
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		switch (v.getId()) {

		case R.id.iv_close:
			finish();
			break;
		case R.id.btn_one:

			// The sender name comes from the "info" preferences and the address from MainActivity.
			content = "来自" + sp.getString("name", "") + "的分享，"
					+ MainActivity.instance.addr + "附近，此段道路特别拥堵";
			// The topic ends with the current city code. The driver field carries allow_order.
			MqttService.sendMessage("$dispatch.example/driver/"
					+ MainActivity.instance.cityCode,
					"{\"type\":\"12\",\"content\":" + JSONObject.quote(content)
							+ ",\"driver\":\""
							+ user.getString("allow_order", "") + "\"}", MqttService.MQTT_QOS_2);
			Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT)
					.show();
			// A stored time more than an hour old, including the default 0 on first use, opens a
			// new window at now with count 1. Otherwise the count grows by one.
			if ((System.currentTimeMillis() - share_sp.getLong("time", 0)) > 3600000) {
				editor.putLong("time", System.currentTimeMillis());
				editor.putInt("index", 1);
				editor.commit();
			} else {
				editor.putInt("index", share_sp.getInt("index", 0) + 1);
				editor.commit();
			}
			finish();
			break;
		case R.id.btn_two:

			content = "来自" + sp.getString("name", "") + "的分享，"
					+ MainActivity.instance.addr + "附近，此处订单量较多";
			MqttService.sendMessage("$dispatch.example/driver/"
					+ MainActivity.instance.cityCode,
					"{\"type\":\"12\",\"content\":" + JSONObject.quote(content)
							+ ",\"driver\":\""
							+ user.getString("allow_order", "") + "\"}", MqttService.MQTT_QOS_2);
			Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT)
					.show();
			if ((System.currentTimeMillis() - share_sp.getLong("time", 0)) > 3600000) {
				editor.putLong("time", System.currentTimeMillis());
				editor.putInt("index", 1);
				editor.commit();
			} else {
				editor.putInt("index", share_sp.getInt("index", 0) + 1);
				editor.commit();
			}
			finish();
			break;
		case R.id.btn_send:
			content = et_content.getText().toString();
			// Text under 5 characters is rejected before any counter change, so it does not use up
			// a share.
			if (content.length() < 5) {
				Toast.makeText(ShareActivity.this, "分享消息不得少于5个字",
						Toast.LENGTH_SHORT).show();
				return;
			}
			content = "来自" + sp.getString("name", "") + "的分享，" + content;
			business.requestShare("$dispatch.example/driver/"
					+ MainActivity.instance.cityCode, content);
			if ((System.currentTimeMillis() - share_sp.getLong("time", 0)) > 3600000) {
				editor.putLong("time", System.currentTimeMillis());
				editor.putInt("index", 1);
				editor.commit();
			} else {
				editor.putInt("index", share_sp.getInt("index", 0) + 1);
				editor.commit();
			}
			finish();
			break;
		}
	}
}
