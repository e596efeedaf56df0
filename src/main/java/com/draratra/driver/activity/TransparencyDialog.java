/*
 * Translucent dialog-style activity whose layout and buttons depend on the int extra "type". With
 * type 0, confirm and cancel return 1055 or 1056 with the launching intent, and confirm is
 * disabled when the "other" extra is "1". With type 1, the user picks a reason from a radio group,
 * and confirm returns 1053 with that reason text under "msg". The activity registers with
 * TApplication and exposes a static instance.
 */
package com.draratra.driver.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;

public class TransparencyDialog extends Activity implements View.OnClickListener {
	private Button btn_content_confirm, btn_content_cancel;
	private RadioGroup radioGroup;
	/**
	 * Assigned in onCreate and cleared in onDestroy only if it still points to this object, so a
	 * newer instance is not wiped by an older one being destroyed.
	 */
	public static TransparencyDialog instance;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag needs KitKat or later, which the check and @TargetApi cover.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (getIntent().getIntExtra("type", 0) == 0) {
			setContentView(R.layout.item_dialog_no_content);
			btn_content_confirm = (Button) findViewById(R.id.btn_content_confirm);
			btn_content_cancel = (Button) findViewById(R.id.btn_content_cancel);
			btn_content_confirm.setOnClickListener(this);
			btn_content_cancel.setOnClickListener(this);
			// Type 0 callers must supply "other", since the string is dereferenced directly.
			if (getIntent().getStringExtra("other").equals("1")) {
				btn_content_confirm.setBackgroundResource(R.drawable.btn_radius_notclick);
				// Only confirm is greyed and made unclickable; cancel still returns 1056.
				btn_content_confirm.setClickable(false);
			}
		} else if (getIntent().getIntExtra("type", 0) == 1) {
			setContentView(R.layout.item_dialog_content);
			btn_content_confirm = (Button) findViewById(R.id.btn_content_confirm);
			btn_content_cancel = (Button) findViewById(R.id.btn_content_cancel);
			radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			btn_content_confirm.setOnClickListener(this);
			btn_content_cancel.setOnClickListener(this);
		}
        instance = this;
        TApplication.getInstance().addActivity(this);
		PgyCrashManager.register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_content_confirm:
			if (getIntent().getIntExtra("type", 0) == 0) {
				 setResult(1055, getIntent());
				finish();
			} else if (getIntent().getIntExtra("type", 0) == 1) {
				int checkedId = radioGroup.getCheckedRadioButtonId();
				String msg = "";
				// The radio choices map to the texts "passengers full", "vehicle breakdown" and
				// "other". If no button is checked, no case matches and msg keeps its initial
				// value.
				switch (checkedId) {
				case R.id.radio0:
					msg = "车上乘客已满";
					break;
				case R.id.radio1:
					msg = "汽车出现故障";
					break;
				case R.id.radio2:
					msg = "其他";
					break;
				}
				// Reusing the launching intent returns its original extras to the caller along
				// with "msg".
				Intent intent = getIntent();
				intent.putExtra("msg", msg);
				setResult(1053, intent);
				finish();
			}
			break;
		case R.id.btn_content_cancel:
			if (getIntent().getIntExtra("type", 0) == 0) {
				setResult(1056, getIntent());
				finish();
			} else if (getIntent().getIntExtra("type", 0) == 1) {
				// Cancel in type 1 sets no result, so the caller gets Activity.RESULT_CANCELED.
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
		PgyCrashManager.unregister();
	}
}
