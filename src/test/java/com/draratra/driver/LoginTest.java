/*
 * Exercises login and logout end to end. Typed credentials go out as the login request, its answer
 * fills the "user" preferences and the main screen opens. Logout from the settings, or a
 * remote-login push on the driver's topic, empties those preferences and the local info and
 * neworder tables and returns to the login screen. Server state is checked by calling status with
 * the stored token, and push delivery by topics built with topicOf.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.draratra.driver.activity.CancelOrderDialog;
import com.draratra.driver.activity.LoginActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.SettingsActivity;
import com.draratra.driver.db.DatabaseHelper;
import com.draratra.driver.service.MqttService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in and log out: LoginActivity → requestLogin → the server stand-in → prefs "user" → MainActivity. */
public class LoginTest extends AccountTests {

	@Test
	public void loginFillsTheUserPrefsAndOpensTheMainScreen() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		waitForStart(MainActivity.class);
		assertTrue(login.isFinishing());
		SharedPreferences user = login.getSharedPreferences("user", 0);
		assertEquals("7", user.getString("id", ""));
		assertEquals("13800000001", user.getString("phone", ""));
		assertEquals("123456", user.getString("password", ""));
		assertEquals("京A10001", user.getString("licence", ""));
		assertEquals("1", user.getString("allow_order", ""));
		// the token is the one the server handed out: an authenticated call accepts it
		assertEquals("200", status("7", user.getString("token", "")));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		waitForToast("密码错误");
		// The toast can appear before the request ends, so the test waits for isLogining to clear
		// before checking that nothing was started.
		waitFor("the login request to end", () -> !login.isLogining);
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
		assertEquals("", login.getSharedPreferences("user", 0).getString("token", ""));
	}

	@Test
	public void anEmptyFieldIsRefusedOnTheScreen() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		// An empty field is refused before any request goes out, so isLogining is still false
		// right after the click.
		assertFalse(login.isLogining);
		waitForToast("手机号不能为空");
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "");
		click(login, R.id.btn_login);
		assertFalse(login.isLogining);
		waitForToast("密码不能为空");
	}

	@Test
	public void logOutFromTheSettingsEndsTheSessionEverywhere() throws Exception {
		MainActivity main = launch(MainActivity.class, logIn("13800000003", "123456"));
		String token = main.getSharedPreferences("user", 0).getString("token", "");
		SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
		// One info row and one neworder row give logout something to delete; afterwards both
		// tables must be empty.
		db.execSQL("insert into info(type,time,content) values(?,?,?)", new Object[] { 100, "2024-01-01 10:00:00", "通知" });
		db.execSQL("insert into neworder values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { "202",
				System.currentTimeMillis() + "", "a", "b", "116.40", "39.90", "116.41", "39.91", "1", "", "", "0", "0", "0", "0", "0" });
		SettingsActivity settings = launch(SettingsActivity.class, new Intent());
		click(settings, R.id.btn_exit);
		Intent login = waitForStart(LoginActivity.class);
		// The login screen opens with isRemoteLogin set even for a plain logout.
		assertTrue(login.getBooleanExtra("isRemoteLogin", false));
		waitForToast("退出登陆成功");
		assertTrue(settings.isFinishing() && main.isFinishing());
		assertTrue(main.getSharedPreferences("user", 0).getAll().isEmpty());
		assertEquals(0, count(db, "info") + count(db, "neworder"));
		db.close();
		// The server drops the token after the app logs out, so the test polls until the same
		// token gets status "400" instead of "200".
		waitFor("the server's logout", () -> status("9", token).equals("400"));
	}

	@Test
	public void logOutIsRefusedWhileAnOrderWaits() throws Exception {
		MainActivity main = launch(MainActivity.class, logIn("13800000003", "123456"));
		SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
		db.execSQL("insert into neworder values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { "201",
				System.currentTimeMillis() + "", "a", "b", "116.40", "39.90", "116.41", "39.91", "1", "", "", "0", "0", "0", "0", "0" });
		db.close();
		// Moving the clock 6.5 s lets the main screen pick up the waiting order "201". Logout is
		// then refused while main.order is set.
		advance(6500);
		waitFor("the order card", () -> main.order != null);
		SettingsActivity settings = launch(SettingsActivity.class, new Intent());
		click(settings, R.id.btn_exit);
		waitForToast("请先接受或放弃未处理订单！");
		assertFalse(settings.isFinishing());
		// A refused logout leaves the session in place: the user id is still "9".
		assertEquals("9", main.getSharedPreferences("user", 0).getString("id", ""));
	}

	@Test
	public void aRemoteLoginPushLogsOutAndTellsWhy() throws Exception {
		// A fresh device id from the nano clock gives this test its own push client.
		String device = Long.toHexString(System.nanoTime());
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		Intent start = new Intent(app(), MqttService.class).setAction("MqttService.START");
		Robolectric.buildService(MqttService.class, start).create().startCommand(0, 1);
		waitFor("the push connection", MqttService::isConnected);
		MainActivity main = launch(MainActivity.class, logIn("13800000001", "123456"));
		SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
		String mine = topicOf("13800000001");
		push(mine, "{\"type\":\"1\",\"date\":\"2024-01-01 10:00:00\",\"message\":\"通知一\"}");
		// Storing notice one proves that the driver's topic is subscribed before the remote-login
		// push is sent.
		waitFor("the notice on the driver's topic", () -> count(db, "info") == 1);
		push(mine, "{\"type\":\"5\",\"message\":\"您的账号已在其他设备登录\"}");
		// the message opens over the login screen (the latest start is taken first)
		assertEquals("您的账号已在其他设备登录", waitForStart(CancelOrderDialog.class).getStringExtra("msg"));
		// The second waitForStart returns the earlier start, the login screen.
		assertTrue(waitForStart(LoginActivity.class).getBooleanExtra("isRemoteLogin", false));
		assertTrue(main.isFinishing());
		assertTrue(main.getSharedPreferences("user", 0).getAll().isEmpty());
		assertEquals(0, count(db, "info"));
		// the driver's topic is dropped: a notice on it no longer comes, one on the next driver's topic does
		logIn("13800000002", "123456");
		push(mine, "{\"type\":\"1\",\"date\":\"2024-01-01 10:01:00\",\"message\":\"通知二\"}");
		push(topicOf("13800000002"), "{\"type\":\"1\",\"date\":\"2024-01-01 10:02:00\",\"message\":\"通知三\"}");
		// The old-topic notice is pushed first. Once the new-topic notice is stored, a count of
		// exactly one shows that the old topic no longer delivers.
		waitFor("the notice on the next driver's topic", () -> count(db, "info") > 0);
		assertEquals(1, count(db, "info"));
		db.close();
	}
}
