/*
 * Covers the help screen reached from a car-pooling order. Recording starts and stops with one
 * button, and stopping uploads the file with the order id and the current position. The upload is
 * checked through the server's helps list. Without a storage card, recording never starts.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;

import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.HelpingActivity;
import com.draratra.driver.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Help from the car-pooling order screen: record, then upload to app-server.example's helps endpoint. Robolectric's
 * MediaRecorder writes no audio, so the test writes the bytes the recorder would have written to the file it was
 * told to use.
 */
public class HelpTest extends PoolTestBase {

	@Test
	public void recordingIsUploadedWithTheOrderAndPosition() throws Exception {
		order("301&p_status=1&status=3");
		MainActivity main = loginAndOpenMain("13800000005");
		CarPoolingInfoActivity cp = openOrder(main, "301", CarPoolingInfoActivity.class);
		waitFor("the drop-off leg", () -> text(cp, R.id.tv_title).equals("去送乘客"));
		click(cp, R.id.ll_help);
		Intent i = waitForStart(HelpingActivity.class);
		// The order id reaches the help screen as the or_id extra.
		assertEquals("301", i.getStringExtra("or_id"));
		HelpingActivity help = launch(HelpingActivity.class, i);

		click(help, R.id.btn_open_record);
		assertEquals("录音已开启，我们将上传您的信息", text(help, R.id.tv_status));
		assertEquals("关闭麦克风", text(help, R.id.btn_open_record));
		// The recorder is read from the screen's mRecorder field to learn the output path it was
		// given.
		MediaRecorder recorder = ReflectionHelpers.getField(help, "mRecorder");
		String path = shadowOf(recorder).getOutputPath();
		assertTrue(path.endsWith(".3gp") && path.contains("driverHelp"));
		// Nine bytes are written, so the upload must report a size of 9.
		Files.write(new File(path).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		// Two seconds pass before the second tap stops the recording.
		advance(2000);

		click(help, R.id.btn_open_record);
		waitForToast("上传语音成功");
		assertEquals("开启麦克风", text(help, R.id.btn_open_record));
		JSONArray helps = new JSONArray(get("https://app-server.example/stub/helps"));
		assertEquals(1, helps.length());
		JSONObject h = helps.getJSONObject(0);
		// d_id 11 is the driver logged in as 13800000005.
		assertEquals("11", h.getString("d_id"));
		assertEquals("301", h.getString("or_id"));
		// The position is the main screen's last fix, in "lat,lon" form.
		assertEquals(main.lat + "," + main.lon, h.getString("lat_lon"));
		assertEquals("9", h.getString("size"));
	}

	@Test
	public void withNoCardTheRecorderStaysOff() throws Exception {
		openMain("13800000005");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		HelpingActivity help = launch(HelpingActivity.class, new Intent().putExtra("or_id", "301"));
		// Two taps show that the button does not toggle here: after each one the recorder is still
		// off.
		for (int tap = 0; tap < 2; tap++) {
			click(help, R.id.btn_open_record);
			assertEquals("录音未开启，我们不能获取您的当前状态", text(help, R.id.tv_status));
			assertEquals("开启麦克风", text(help, R.id.btn_open_record));
		}
	}
}
