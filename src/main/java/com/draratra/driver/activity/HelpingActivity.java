/*
 * Help screen where the driver switches a microphone recording on and off. The finished recording
 * is uploaded with the driver id, the order id and a position. onCreate hides the title, binds the
 * views, makes a driverHelp folder on external storage and reads the ids and the position. Each
 * press of the record button flips isRecordOpen and updates the texts through setStatus. It then
 * either starts MediaRecorder into a timestamped .3gp file, or stops it and posts that file with
 * upLoadRecord. onDestroy releases the recorder and unregisters the showmain receiver.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpingActivity extends Activity implements View.OnClickListener {

	private ShowMainActivityReceiver showMainActivityReceiver;
	private TextView tvStatue;
	private ImageView iv_back, iv_cancle_help;
	private Button btnOpenRecord;
	/**
	 * False at start. It is left true only while a recording started without an IOException.
	 */
	private boolean isRecordOpen;
	private String orderId;
	private String userId;
	private String location;
	private final int UPLOAD_OK = 1;
	/**
	 * One recorder serves every recording; reset readies it for each new one, and onDestroy
	 * releases it.
	 */
	MediaRecorder mRecorder = new MediaRecorder();
	private File sdRootDir, emSdDir;
	/**
	 * Set when a recording starts and read by upLoadRecord after the stop.
	 */
	private String fileName = null;
	/**
	 * Fourteen digits from year down to second, so two recordings started in the same second get
	 * the same name.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_helping);
		// 初始化控件
		initView();
		// 录音文件在SD卡中的路径
		initRecorder();
		getData();
		this.showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
	}

	/**
	 * 得到userId、从订单页面传过来的orderId和位置
	 */
	private void getData() {
		Intent i = getIntent();
		userId = this.getSharedPreferences("user", MODE_PRIVATE).getString("id", "");
		orderId = i.getStringExtra("or_id");
		// Read once at creation from MainActivity.instance as "lat,lon". It needs that instance to
		// exist, and it is not refreshed while this screen is open.
		location = MainActivity.instance.lat + "," + MainActivity.instance.lon;
		


	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MainActivity.isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * 初始化录音文件
	 */
	private void initRecorder() {
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist) {
			sdRootDir = Environment.getExternalStorageDirectory();
			emSdDir = new File(sdRootDir, "driverHelp");
			// mkdir creates only this one level under the storage root. On failure emSdDir stays
			// set, and only the toast is shown.
			if (!emSdDir.exists() || !emSdDir.isDirectory()) {
				Log.d("tedu", "创建文件夹");
				if (!emSdDir.mkdir()) {
					Toast.makeText(this, "创建文件夹失败,请开启相关权限", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		tvStatue = (TextView) findViewById(R.id.tv_status);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btnOpenRecord = (Button) findViewById(R.id.btn_open_record);
		iv_cancle_help = (ImageView) findViewById(R.id.iv_cancle_help);

		iv_back.setOnClickListener(this);
		iv_cancle_help.setOnClickListener(this);
		btnOpenRecord.setOnClickListener(this);
	}

	/**
	 * 取得录音文件名
	 */
	private String getCurFileName() throws IOException {
		// Without a mounted card initRecorder left emSdDir null: there is nowhere to record.
		if (emSdDir == null) {
			throw new IOException("external storage not mounted");
		}
		// Gives a path such as <storage>/driverHelp/<14 digits>.3gp.
		return emSdDir.getAbsolutePath() + "/" + sdf.format(System.currentTimeMillis()) + ".3gp";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_open_record:
			// The status text changes before the recorder is touched; a failed start turns it off
			// again.
			isRecordOpen = !isRecordOpen;
			setStatus(isRecordOpen);
			if (isRecordOpen) {
				try {
					// The button stays disabled for 2 s, so a second quick press cannot call stop
					// on a recorder that has only just started. MediaRecorder throws when stop
					// follows start too closely.
					btnOpenRecord.setEnabled(false);
					// reset returns the recorder to idle so it can be set up again. MediaRecorder
					// needs this order: source, then format, then file and encoder, then prepare,
					// then start.
					mRecorder.reset();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					fileName = getCurFileName();
					mRecorder.setOutputFile(fileName);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mRecorder.prepare();
					// 开始录制语音
					mRecorder.start();
				} catch (IOException e) {
					Log.e("tedu", "prepare() failed");
					isRecordOpen = false;
					setStatus(isRecordOpen);
				}
				// The Handler is bound to the main thread. After 2000 ms it re-enables the button,
				// whether or not the start succeeded, and restores the dark text colour that
				// setStatus greyed.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						btnOpenRecord.setEnabled(true);
						btnOpenRecord.setTextColor(0xff383838);
					}
				}, 2000);
			} else {
				// 停止录制
				mRecorder.stop();
				// 上传录音文件
				upLoadRecord();
			}
			break;
		case R.id.iv_cancle_help:
			finish();
			break;
		}
	}

	/**
	 * 当activity销毁时
	 */
	@Override
	protected void onDestroy() {
		// 释放录音
		mRecorder.release();
		// Cleared after release so the released instance is not kept.
		mRecorder = null;
		unregisterReceiver(showMainActivityReceiver);
		super.onDestroy();
	}

	/**
	 * 上传录音文件
	 */
	public void upLoadRecord() {
		// 上传文件地址
		String url = "https://app-server.example/xxxs/index.php/sectionpa/Index/helps";
		try {
			AjaxParams params = new AjaxParams();
			params.put("d_id", userId);
			params.put("or_id", orderId);
			params.put("lat_lon", location);
			params.put("voice", new File(fileName));
			FinalHttp fh = new FinalHttp();
			fh.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(String t) {
					Log.e("tedu", "success" + t);

					try {
						JSONObject jsonObject = new JSONObject(t);
						int status = jsonObject.getInt("status");
						// Only status 1 shows the success toast. Other values, and failures, show
						// nothing to the driver.
						if (status == 1) {
							Toast.makeText(HelpingActivity.this, "上传语音成功", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据当前状态设置button文字和提示文本
	 */
	private void setStatus(boolean b) {
		// The selected state lets the status view's drawables follow the recording state.
		tvStatue.setSelected(b);
		if (b) {
			tvStatue.setText("录音已开启，我们将上传您的信息");
			btnOpenRecord.setText("关闭麦克风");
			// Only this branch changes the text colour; the off branch keeps the current one.
			btnOpenRecord.setTextColor(0xff999999);
		} else {
			tvStatue.setText("录音未开启，我们不能获取您的当前状态");
			btnOpenRecord.setText("开启麦克风");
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
