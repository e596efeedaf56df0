/*
 * Tests the settings screen and how it is reached from the main screen's more page. The switches
 * are checked in the "setting" preferences, in the wake lock and in the spoken order alert. Other
 * tests cover clearing the neworder table, the update check against the installed version name,
 * the feedback and contact rows, and the offline map download. Each position comes from the
 * baidu.location system property, which LocationClient reads at every fix. That property is
 * cleared after every test, so the next test gets the default Beijing fix.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CompoundButton;

import com.draratra.driver.activity.CancelOrderDialog;
import com.draratra.driver.activity.HeatMapActvity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.SettingsActivity;
import com.draratra.driver.activity.UpdateDialog;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.util.Say;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

public class SettingsTest extends AppTestBase {

	@After
	public void backToTheDefaultFix() {
		System.clearProperty("baidu.location");
	}

	/**
	 * The city label is bracketed only once a fix has reached the screen, so callers that read
	 * tv_city or press location rows wait for that first.
	 */
	private SettingsActivity settings() {
		SettingsActivity s = launch(SettingsActivity.class, new Intent());
		waitFor("the city", () -> text(s, R.id.tv_city).startsWith("["));
		return s;
	}

	@Test
	public void moreOpensSettingsAndTheHeatMap() {
		MainActivity main = MorePages.loginToMain(this, "13800000001");
		click(main, R.id.ll_settings);
		waitForStart(SettingsActivity.class);
		click(main, R.id.ll_heat_map);
		waitForStart(HeatMapActvity.class);
	}

	@Test
	public void switchesAreStoredAndSteerTheMainScreen() throws Exception {
		MainActivity main = MorePages.loginToMain(this, "13800000001");
		// Right after login, the main screen's screen-on lock is held, and switching off
		// switchButton1 must release this same lock object.
		PowerManager.WakeLock light = ShadowPowerManager.getLatestWakeLock();
		assertTrue(light.isHeld());
		SettingsActivity s = settings();
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_preference).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.ll_all_line).getVisibility());
		click(s, R.id.switchButton1);
		assertFalse(light.isHeld());
		click(s, R.id.switchButton2);
		click(s, R.id.rb_two);
		// Each default is the opposite of the expected value, so a missing key fails the assertion
		// instead of passing by accident.
		SharedPreferences setting = app().getSharedPreferences("setting", 0);
		assertFalse(setting.getBoolean("isLight", true));
		assertFalse(setting.getBoolean("isBroadcast", true));
		assertEquals(1, setting.getInt("distance_mode", 0));
		// A fresh screen must read the switches back from the preferences, which proves they were
		// stored and not only toggled in the views.
		SettingsActivity again = settings();
		assertFalse(((CompoundButton) again.findViewById(R.id.switchButton1)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.switchButton2)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.rb_two)).isChecked());

		// with the voice off a new order comes up on the card without being read out
		MorePages.newOrder(app());
		waitFor("the order card", () -> MorePages.cardShows(main, "天安门东"));
		// The TextToSpeech instance sits in a private static field of Say, so reflection is the
		// only way to reach its shadow.
		Field tts = Say.class.getDeclaredField("tts");
		tts.setAccessible(true);
		// The last spoken text is expected to stay two full stops, not the new order's address,
		// because broadcasting was switched off.
		assertEquals("。。", shadowOf((TextToSpeech) tts.get(null)).getLastSpokenText());
	}

	@Test
	public void clearCacheEmptiesTheStoredOrders() {
		logIn("13800000001");
		SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
		// A row is inserted directly so that the clear-cache row has something to delete; the
		// table count must then drop to 0.
		db.execSQL("insert into neworder(order_id,time,start_place,end_place,slon,slat,elon,elat,number)"
				+ " values('101','0','a','b','0','0','0','0','1')");
		click(settings(), R.id.ll_clear);
		waitForToast("清除缓存成功");
		assertEquals(0, db.rawQuery("select * from neworder", null).getCount());
	}

	@Test
	public void updateCheckAnswersUpToDateOrOffersTheUpdate() {
		logIn("13800000001");
		SettingsActivity s = settings();
		click(s, R.id.ll_update);
		assertEquals("已是最新版本", waitForStart(CancelOrderDialog.class).getStringExtra("msg"));
		// Lowering the installed version name to 0.9 makes the server's version newer, so the
		// second check opens UpdateDialog instead of the up-to-date message.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
		click(s, R.id.ll_update);
		Intent update = waitForStart(UpdateDialog.class);
		assertEquals("修复已知问题，提升稳定性", update.getStringExtra("content"));
		assertEquals("http://ride-api.example/xxxs/Public/app/driver.apk", update.getStringExtra("url"));
	}

	@Test
	public void feedbackAndContact() {
		logIn("13800000001");
		SettingsActivity s = settings();
		click(s, R.id.ll_suggest);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(s, R.id.ll_contact);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:110", dial.getDataString());
	}

	@Test
	public void offlineMapOfTheLocatedCityDownloadsAndIsDeleted() {
		logIn("13800000001");
		SettingsActivity s = settings();
		assertEquals("[北京市]", text(s, R.id.tv_city));
		assertEquals("未下载", text(s, R.id.tv_download));
		click(s, R.id.ll_offline);
		waitForToast("开始下载离线地图");
		// Moving the clock forward 1000 ms lets the download finish, which the "下载完成" toast and
		// the "下载成功" label confirm.
		advance(1000);
		waitForToast("下载完成");
		assertEquals("下载成功", text(s, R.id.tv_download));
		// A second download of the same city only reports that the map exists, and a second
		// removal reports that none was downloaded.
		click(s, R.id.ll_offline);
		waitForToast("地图已存在");
		click(s, R.id.ll_remove);
		waitForToast("已删除离线地图");
		assertEquals("未下载", text(s, R.id.tv_download));
		click(s, R.id.ll_remove);
		waitForToast("未下载过该城市地图");
	}

	@Test
	public void cityComesFromTheLocation() {
		logIn("13800000001");
		// With "off", LocationClient gives a TypeServerError fix with no city, so this screen is
		// launched directly and the remove row answers that it is still locating.
		System.setProperty("baidu.location", "off");
		SettingsActivity s = launch(SettingsActivity.class, new Intent());
		click(s, R.id.ll_remove);
		waitForToast("正在定位，请稍候..");
		// settings() launches a new screen, so its first fix reads this new property value:
		// Shanghai, city code 289.
		System.setProperty("baidu.location", "31.2304,121.4737,289,上海市,黄浦区,南京东路");
		assertEquals("[上海市]", text(settings(), R.id.tv_city));
		// The city code part here is "?", and the label shows the failure text even though the
		// city part is present.
		System.setProperty("baidu.location", "31.2304,121.4737,?,上海市");
		assertEquals("[获取城市失败]", text(settings(), R.id.tv_city));
		waitForToast("获取城市失败");
	}
}
