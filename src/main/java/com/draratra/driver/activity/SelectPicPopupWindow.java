package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.draratra.driver.R;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.File;

/**
 * 选择头像: take a photo or pick one from the album. InformationActivity opens this screen with a
 * plain startActivity, so the camera or album is opened for InformationActivity.instance, which
 * gets request 100 (album, the picked image in the data Intent) or 200 (camera, the file in
 * photoPath).
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	/**
	 * Path of the photo the camera writes; InformationActivity reads it and empties it.
	 */
	public static String photoPath = "";
	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:// 拍照
			File file = new File(Environment.getExternalStorageDirectory(), "head_" + System.currentTimeMillis() + ".jpg");
			photoPath = file.getPath();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			InformationActivity.instance.startActivityForResult(camera, 200);
			finish();
			break;
		case R.id.btn_pick_photo:// 从相册选择
			Intent album = new Intent(Intent.ACTION_PICK);
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			InformationActivity.instance.startActivityForResult(album, 100);
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
