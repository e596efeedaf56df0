/*
 * Runs the vehicle check screen and the heat map as driver 13800000001. check() taps the circle,
 * sees the in-progress label, and waits for 重新检查 before the four result lines are read. One test
 * removes the network and sets the baidu.location property to off first. The @After method clears
 * that property so that later tests get the default fix again.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.draratra.driver.activity.CheakActivity;
import com.draratra.driver.activity.HeatMapActvity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.List;

/** The vehicle check (index/status and the device's state) and the heat map (index/hot). */
public class CheakTest extends AppTestBase {

	@After
	public void backToTheDefaultFix() {
		System.clearProperty("baidu.location");
	}

	/**
	 * Shared by both check tests, so the result lines are read only after the check has finished.
	 */
	private CheakActivity check() {
		CheakActivity c = launch(CheakActivity.class, new Intent());
		click(c, R.id.iv_circle);
		assertEquals("检测中..", text(c, R.id.tv_cheak));
		waitFor("the check", () -> text(c, R.id.tv_cheak).equals("重新检查"));
		return c;
	}

	@Test
	public void checkShowsEachResult() {
		logIn("13800000001");
		CheakActivity c = check();
		// No push service was started, so the first line reports the background service as off.
		assertEquals("后台服务未开启，请重启应用", text(c, R.id.tv_result_one));
		assertTrue(text(c, R.id.tv_result_two).startsWith("定位正常,当前位置：北京市东城区长安街"));
		assertEquals("帐号状态正常", text(c, R.id.tv_result_three));
		assertEquals("您处于下班状态，上班后才可听单", text(c, R.id.tv_result_four));
	}

	@Test
	public void checkReportsNoNetworkNoFixAndWorkOn() throws Exception {
		logIn("13800000001");
		String token = app().getSharedPreferences("user", 0).getString("token", "");
		get("https://ride-api.example/xxxs/index.php/Sectiondr/user/statusInfo?sed_id=7&msg=work&workst=0&token=" + token);
		// With no active network, the first line reports the network fault instead of the service
		// state.
		shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		System.setProperty("baidu.location", "off");
		CheakActivity c = check();
		assertEquals("网络连接异常，请检查网络", text(c, R.id.tv_result_one));
		assertEquals("定位失败，请确定是否打开GPS", text(c, R.id.tv_result_two));
		// The statusInfo call above set workst to 0, which the fourth line shows as on duty.
		assertEquals("设置正常，正在上班", text(c, R.id.tv_result_four));
	}

	@Test
	public void heatMapDrawsTheServersPoints() throws Exception {
		logIn("13800000001");
		BaiduMap map = ((MapView) launch(HeatMapActvity.class, new Intent()).findViewById(R.id.vw_map)).getMap();
		// The heat map is built asynchronously, so its points are read only once it exists.
		waitFor("the heat map", () -> map.getHeatMap() != null);
		JSONArray hot = new JSONObject(get("https://app-server.example/xxxs/index.php/sectiondr/index/hot"))
				.getJSONArray("data");
		List<LatLng> points = map.getHeatMap().getData();
		assertEquals(hot.length(), points.size());
		for (int i = 0; i < hot.length(); i++) {
			// start_lonlat holds latitude first and longitude second, and the points keep the
			// server's order, so they are compared by index.
			String[] latLon = hot.getJSONObject(i).getString("start_lonlat").split(",");
			assertEquals(Double.parseDouble(latLon[0]), points.get(i).latitude, 1e-9);
			assertEquals(Double.parseDouble(latLon[1]), points.get(i).longitude, 1e-9);
		}
	}
}
