/*
 * Lets a driver choose which orders to listen for: nearby only, scheduled only, or both. A nearby
 * choice carries a range count or an unlimited checkbox, and a scheduled choice carries an
 * optional start and end time; bt_setting sends the result through RequestBusiness. onCreate
 * builds the views and two time pickers, asks for the current settings, and registers a receiver
 * for the showmain action, which is unregistered in onDestroy. Radio changes decide which sections
 * are visible. Minus and plus rewrite tv_number, and judgeMinusOrPlus then sets the buttons'
 * enabled state. The pickers write formatted dates into the two time views, whose text watchers
 * restore placeholders and reject an end time earlier than the start.
 */
package com.draratra.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.business.RequestBusiness;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreferenceActivity extends FragmentActivity implements
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		TextWatcher, OnDateSetListener {
	/**
	 * These widgets are public while the rest are private, so code outside this class can reach
	 * them directly.
	 */
	public RadioButton radio1_0, radio1_1, radio1_2;
	public CheckBox checkbox;
	private RadioGroup radioGroup1;
	public TextView tv_number, tv_start_time, tv_end_time;
	private ImageView iv_minus, iv_back, iv_plus;
	private LinearLayout ll_set_range, ll_range, ll_set_yytime;
	private TextView tv_set_yytime;
	private Button bt_setting;

	private TimePickerDialog startTimePicker, endTimePicker;

	private RequestBusiness business;
	private ShowMainActivityReceiver showMainActivityReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		initView();
		business = new RequestBusiness(this);

		// 请求设置
		business.requestPreference();

		// 注册显示MainActivity的广播
		showMainActivityReceiver = new ShowMainActivityReceiver();
		// ReceivingOrderDialogActivity broadcasts this same action with type 1, which makes this
		// screen finish.
		IntentFilter intentFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		radio1_0 = (RadioButton) findViewById(R.id.radio1_0);
		radio1_1 = (RadioButton) findViewById(R.id.radio1_1);
		radio1_2 = (RadioButton) findViewById(R.id.radio1_2);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		iv_minus = (ImageView) findViewById(R.id.iv_minus);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_plus = (ImageView) findViewById(R.id.iv_plus);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		ll_set_range = (LinearLayout) findViewById(R.id.ll_set_range);
		ll_range = (LinearLayout) findViewById(R.id.ll_range);
		ll_set_yytime = (LinearLayout) findViewById(R.id.ll_set_yytime);
		tv_set_yytime = (TextView) findViewById(R.id.tv_set_yytime);
		bt_setting = (Button) findViewById(R.id.bt_setting);

		// 得到一个TimePickerDialog实例
		long threeDay = 259200000l;// 三天
		// Both pickers allow only the range from now to now + 259,200,000 ms (3 × 24 × 3,600,000,
		// three days). The range is fixed when initView runs, so it does not move forward while
		// the screen stays open.
		startTimePicker = new TimePickerDialog.Builder()
				.setType(Type.DAY_HOUR_MIN)
				.setCallBack(this)
				.setMinMillseconds(System.currentTimeMillis())
				.setTitleStringId("选择时间")
				.setCancelStringId("不选择")
				.setSureStringId("确定")
				.setMaxMillseconds(System.currentTimeMillis() + threeDay)
				.setCyclic(false)
				.setThemeColor(getResources().getColor(R.color.theme_color))
				.setWheelItemTextNormalColor(
						getResources().getColor(R.color.black))
				.setWheelItemTextSelectorColor(
						getResources().getColor(R.color.theme_color))
				.setWheelItemTextSize(16)
				.setCurrentMillseconds(System.currentTimeMillis()).build();

		// Built the same way as startTimePicker. onDateSet tells the two apart by reference, so
		// they must stay two separate instances that share this activity as their callback.
		endTimePicker = new TimePickerDialog.Builder()
				.setType(Type.DAY_HOUR_MIN)
				.setCallBack(this)
				.setMinMillseconds(System.currentTimeMillis())
				.setTitleStringId("选择时间")
				.setCancelStringId("不选择")
				.setSureStringId("确定")
				.setMaxMillseconds(System.currentTimeMillis() + threeDay)
				.setCyclic(false)
				.setThemeColor(getResources().getColor(R.color.theme_color))
				.setWheelItemTextNormalColor(
						getResources().getColor(R.color.black))
				.setWheelItemTextSelectorColor(
						getResources().getColor(R.color.theme_color))
				.setWheelItemTextSize(16)
				.setCurrentMillseconds(System.currentTimeMillis()).build();

		// 监听
		checkbox.setOnCheckedChangeListener(this);
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_setting.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		// Both time views share this activity as their TextWatcher, so a change to either one runs
		// the placeholder and order checks on both.
		tv_start_time.addTextChangedListener(this);
		tv_end_time.setOnClickListener(this);
		tv_end_time.addTextChangedListener(this);
		radioGroup1.setOnCheckedChangeListener(this);
	}

	// 判断加减按钮
	public void judgeMinusOrPlus() {
		// Expects tv_number to hold digits. Only 1, 2 to 4, and 5 change the buttons; any other
		// value leaves their state as it was. For example, plus at 4 gives 5, which disables plus
		// and enables minus.
		int num = Integer.parseInt(tv_number.getText().toString());
		tv_number.setTextColor(getResources().getColor(R.color.black));
		if (num == 1) {
			iv_minus.setEnabled(false);
			iv_minus.setImageResource(R.drawable.icon_jian);
			iv_plus.setEnabled(true);
			iv_plus.setImageResource(R.drawable.icon_jia_one);
		} else if (1 < num && num < 5) {
			iv_minus.setEnabled(true);
			iv_minus.setImageResource(R.drawable.icon_jian_one);
			iv_plus.setEnabled(true);
			iv_plus.setImageResource(R.drawable.icon_jia_one);
		} else if (num == 5) {
			iv_minus.setEnabled(true);
			iv_minus.setImageResource(R.drawable.icon_jian_one);
			iv_plus.setEnabled(false);
			iv_plus.setImageResource(R.drawable.icon_jia);
		}
	}

	@Override
	protected void onResume() {
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means an unlimited range: the number turns grey and both buttons lock, and
		// bt_setting then sends meter "0" in place of the number.
		if (isChecked) {
			tv_number.setTextColor(getResources().getColor(R.color.lightgray));
			iv_minus.setEnabled(false);
			iv_minus.setImageResource(R.drawable.icon_jian);
			iv_plus.setEnabled(false);
			iv_plus.setImageResource(R.drawable.icon_jia);
		} else {
			tv_number.setTextColor(getResources().getColor(R.color.black));
			iv_minus.setEnabled(true);
			iv_plus.setEnabled(true);
			// Both buttons are enabled first, then judgeMinusOrPlus disables minus again at 1 or
			// plus at 5.
			judgeMinusOrPlus();
		}
	}

	@Override
	public void onClick(View v) {
		// Parsed before the switch for every click, including back and the time views, so
		// tv_number must hold digits whenever any listened view is clicked.
		int num = Integer.parseInt(tv_number.getText().toString());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_minus:
			// Staying within 1 to 5 relies on judgeMinusOrPlus having disabled minus at 1 and plus
			// at 5.
			tv_number.setText((num - 1) + "");
			judgeMinusOrPlus();
			break;
		case R.id.iv_plus:
			tv_number.setText((num + 1) + "");
			judgeMinusOrPlus();
			break;
		case R.id.tv_start_time:
			startTimePicker.show(getSupportFragmentManager(),
					"month_day_hour_minute");
			break;
		case R.id.tv_end_time:
			endTimePicker.show(getSupportFragmentManager(),
					"month_day_hour_minute");
			break;
		// Fields that do not apply to the checked mode stay empty strings. lisen is "1" for
		// nearby, "2" for scheduled and "0" for both; if no radio is checked, all four fields are
		// sent empty.
		case R.id.bt_setting:
			String lisen = "";
			String meter = "";
			String starttime = "";
			String endtime = "";

			if (radio1_0.isChecked()) { // 仅设置附近订单
				lisen = "1";
				if (checkbox.isChecked()) {
					meter = "0";
				} else {
					meter = tv_number.getText().toString();
				}
			} else if (radio1_1.isChecked()) { // 仅设置预约订单
				lisen = "2";
				// Placeholder text means no bound, which is sent as an empty string instead of the
				// placeholder.
				if (!tv_start_time.getText().toString().equals("从现在的时间")) {
					starttime = tv_start_time.getText().toString();
				}

				if (!tv_end_time.getText().toString().equals("到任意的时间")) {
					endtime = tv_end_time.getText().toString();
				}
			} else if (radio1_2.isChecked()) { // 同时设置附近订单和预约订单
				lisen = "0";
				// 设置Meters
				if (checkbox.isChecked()) {
					meter = "0";
				} else {
					meter = tv_number.getText().toString();
				}

				// 设置开始时间和结束时间
				if (!tv_start_time.getText().toString().equals("从现在的时间")) {
					starttime = tv_start_time.getText().toString();
				}

				if (!tv_end_time.getText().toString().equals("到任意的时间")) {
					endtime = tv_end_time.getText().toString();
				}
			}
			// For example, nearby mode with 3 and the checkbox clear sends ("1", "3", "", "");
			// both mode with the checkbox checked and no times sends ("0", "0", "", "").
			business.requestPreferenceSetting(lisen, meter, starttime, endtime);
			break;
		}
	}

	// 监听选中Radio
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The sections shown match the fields that bt_setting reads for the same radio.
		switch (checkedId) {
		case R.id.radio1_1: // 仅设置预约订单
			ll_set_range.setVisibility(View.GONE);
			ll_range.setVisibility(View.GONE);
			ll_set_yytime.setVisibility(View.VISIBLE);
			tv_set_yytime.setVisibility(View.VISIBLE);
			break;
		case R.id.radio1_0: // 仅附近订单
			ll_set_range.setVisibility(View.VISIBLE);
			ll_range.setVisibility(View.VISIBLE);
			ll_set_yytime.setVisibility(View.GONE);
			tv_set_yytime.setVisibility(View.GONE);
			break;
		case R.id.radio1_2: // 预约和附近订单
			ll_set_range.setVisibility(View.VISIBLE);
			ll_range.setVisibility(View.VISIBLE);
			ll_set_yytime.setVisibility(View.VISIBLE);
			tv_set_yytime.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Setting text here runs the watcher again. On that second pass the text is the non-empty
		// placeholder, so it stops.
		if (tv_start_time.getText().toString().equals("")) {
			tv_start_time.setText("从现在的时间");
		}
		if (tv_end_time.getText().toString().equals("")) {
			tv_end_time.setText("到任意的时间");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Dates are compared only when both views hold real times, parsed with the same pattern
		// getDateToString writes. For example, start 10:30 and end 09:00 on the same day resets
		// the end; equal times pass.
		if (!tv_start_time.getText().toString().equals("从现在的时间")
				&& !tv_end_time.getText().toString().equals("到任意的时间")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date1 = sdf.parse(tv_start_time.getText().toString());
				Date date2 = sdf.parse(tv_end_time.getText().toString());

				if (date1.after(date2)) {
					Toast.makeText(this, "结束时间不能小于开始时间！", Toast.LENGTH_SHORT)
							.show();
					// This reset runs the watcher again. The end now holds its placeholder, so the
					// comparison is skipped.
					tv_end_time.setText("到任意的时间");
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
		if (timePickerView == startTimePicker) {// 从现在时间
			// A value of -1 is taken as no selection and restores the placeholder, which
			// bt_setting sends as an empty bound.
			if (millseconds == -1) {
				tv_start_time.setText("从现在的时间");
			} else {
				tv_start_time.setText(getDateToString(millseconds));
			}
		} else if (timePickerView == endTimePicker) {// 到任意时间
			if (millseconds == -1) {
				tv_end_time.setText("到任意的时间");
			} else {
				tv_end_time.setText(getDateToString(millseconds));
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(showMainActivityReceiver);
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 closes the screen; a missing extra reads as 0 and is ignored.
			int type = intent.getIntExtra("type", 0);
			switch (type) {

			case 1:
				finish();
				break;
			}
		}
	}

	/**
	 * Uses the same minute-precision pattern that afterTextChanged parses, so text written here
	 * parses back, with seconds dropped.
	 */
	public String getDateToString(long time) {
		Date d = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sf.format(d);
	}

}
