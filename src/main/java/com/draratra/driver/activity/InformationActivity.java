/*
 * Shows the driver's profile and lets the driver replace the head picture or view the identity
 * picture. onCreate binds the views, stores itself in the static instance field and asks
 * RequestBusiness for the driver info. setText and the public image views are there for code
 * outside the screen to fill them in. A picked or photographed picture comes back through
 * onActivityResult as a path, and RequestBusiness.uploadFile sends it. uploadhead broadcasts put
 * iv_head into a spinning loading state and take it out again. Both receivers registered in
 * onCreate are unregistered in onDestroy.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.util.BitmapUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class InformationActivity extends Activity implements View.OnClickListener {

	private UploadHeadReceiver uploadHeadReceiver;
	private TextView tv_phone;
	private TextView tv_name;
	private TextView tv_identity;
	private TextView tv_licence;
	private TextView tv_car_type;
	private TextView tv_driving_license;
	private TextView tv_certificate;
	private TextView tv_click;
	private View iv_back;
	/**
	 * Public, so code given the instance or this activity can set the pictures.
	 */
	public ImageView iv_head;
	public ImageView iv_identity;
	private RequestBusiness business;
	private ShowMainActivityReceiver showMainActivityReceiver;
	/**
	 * This holds the most recently created screen until it is destroyed.
	 */
	public static InformationActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		initView();

		// Set after initView, so a caller that reaches the screen through instance finds its views
		// already bound.
		instance = this;

		business = new RequestBusiness(this);
		business.requestDriverInfo(this);

		IntentFilter uploadHeadFilter = new IntentFilter("com.draratra.driver.uploadhead");
		uploadHeadReceiver = new UploadHeadReceiver();
		// The uploadhead receiver is what drives the loading state during a head upload.
		registerReceiver(uploadHeadReceiver, uploadHeadFilter);

		TApplication.getInstance().addActivity(this);
		this.showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
		PgyCrashManager.register(this);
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

		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_identity = (TextView) findViewById(R.id.tv_identity);
		tv_licence = (TextView) findViewById(R.id.tv_licence);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		tv_driving_license = (TextView) findViewById(R.id.tv_driving_license);
		tv_certificate = (TextView) findViewById(R.id.tv_certificate);
		tv_click = (TextView) findViewById(R.id.tv_click);

		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		iv_identity = (ImageView) findViewById(R.id.iv_identity);
		iv_identity.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the field if it still points here. If a newer screen was created before this
		// one is destroyed, the newer one keeps its reference.
		if (instance == this)
			instance = null;
		unregisterReceiver(uploadHeadReceiver);
		unregisterReceiver(showMainActivityReceiver);
		PgyCrashManager.unregister();
	}

	/**
	 * Copies the seven strings into their views as given. Like any view update, it must run on the
	 * UI thread.
	 */
	public void setText(String phone, String name, String identity, String licence, String car_type,
			String driving_license, String certificate) {

		tv_phone.setText(phone);
		tv_name.setText(name);
		tv_identity.setText(identity);
		tv_licence.setText(licence);
		tv_car_type.setText(car_type);
		tv_driving_license.setText(driving_license);
		tv_certificate.setText(certificate);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Brings an existing instance of the target screen to the front instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_head:
			// 调用自定义的拍照和读取相册界面
			intent.setClass(this, SelectPicPopupWindow.class);
			startActivity(intent);
			break;
		case R.id.iv_identity:
			// 调用显示图片界面
			intent.setClass(this, HeadImageActivity.class);
			intent.putExtra("head", false);
			// The bitmap itself goes into the intent (the view always holds a BitmapDrawable: its
			// default picture or setImageBitmap's). The extras cross the binder, whose buffer holds
			// 1 MB, so a bigger picture goes scaled down to about 512 KB.
			Bitmap draw = ((BitmapDrawable) iv_identity.getDrawable()).getBitmap();
			// For example, a 1000×1000 ARGB_8888 bitmap holds 4,000,000 bytes, which gives a scale
			// of sqrt(524288 / 4000000) ≈ 0.362. The bitmap is redrawn at 362×362, about 524,176
			// bytes. Smaller bitmaps go unchanged.
			if (draw != null && draw.getByteCount() > 512 * 1024) {
				double scale = Math.sqrt(512 * 1024.0 / draw.getByteCount());
				draw = Bitmap.createScaledBitmap(draw, (int) (draw.getWidth() * scale), (int) (draw.getHeight() * scale), true);
			}
			intent.putExtra("draw", draw);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = "";

		// Request 100 carries an album result in data. Request 200 relies on the static
		// SelectPicPopupWindow.photoPath, which is cleared after use so a later result cannot
		// resend the same photo.
		if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
			// 将相册选择的图片转换为本地路径
			path = BitmapUtil.getChooseImage(this, data);
		} else if (resultCode == RESULT_OK && requestCode == 200
				&& !SelectPicPopupWindow.photoPath.equals("")) {
			// 将拍照路径给path
			path = SelectPicPopupWindow.photoPath;
			// 清空拍照路径
			SelectPicPopupWindow.photoPath = "";
		}
		// An empty path means the result was cancelled or unknown, and nothing is uploaded.
		if (!path.equals("")) {
			RequestBusiness business = new RequestBusiness(this);
			business.uploadFile(path,iv_head);
		}
	}

	class ShowMainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The default is 0, so only broadcasts that carry type 1 close the screen.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}
	}

	class UploadHeadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each uploadhead broadcast must carry an upload extra. "load" shows the spinning
			// placeholder and blocks taps on the head. "end" stops the animation and allows taps
			// again. Any other value changes nothing.
			if (intent.getStringExtra("upload").equals("load")) {
				iv_head.setImageResource(R.drawable.publicloading);
				iv_head.setEnabled(false);
				tv_click.setVisibility(View.GONE);

				Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);

				iv_head.startAnimation(rotateAnimation);
			} else if (intent.getStringExtra("upload").equals("end")) {
				iv_head.clearAnimation();
				tv_click.setVisibility(View.VISIBLE);
				iv_head.setEnabled(true);
			}
		}

	}
}
