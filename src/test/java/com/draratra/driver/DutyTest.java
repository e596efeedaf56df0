/*
 * Covers going on and off duty, the carrying/empty toggle, location reporting and the push
 * connection, as seen from the main screen. Where possible, each state change is checked three
 * ways: on the screen, in the "user" preferences, and in server driver record 7 read through
 * driver or driverField. advance(8000) moves time so that periodic work such as trace points and
 * location fixes runs, and tracked counts the points the trace service holds for the car. The push
 * tests stop and restart MqttService through Robolectric service controllers and check what
 * reaches the info table.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnTrackListener;
import com.draratra.driver.activity.CancelOrderDialog;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.PublicUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DutyTest extends PushTestBase {

	@Test
	public void goOnDutyAndOffDuty() throws Exception {
		loginAndOpenMain("13800000001");
		// The count is taken before going on duty so the test can show that it grows.
		int before = tracked("京A10001");
		click(main, R.id.rl_circle);
		waitForToast("上班成功");
		assertEquals("听单中", text(main, R.id.tv_circle));
		assertEquals(View.VISIBLE, main.rl_work.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_route).getVisibility());
		// "work" is "0" while on duty and "1" while off, both in the preferences and on the
		// server.
		assertEquals("0", main.getSharedPreferences("user", 0).getString("work", ""));
		assertEquals("0", driver("7").getString("work"));
		advance(8000);
		int onDuty = tracked("京A10001");
		assertTrue(onDuty > before);

		click(main, R.id.rl_work);
		waitForToast("下班成功");
		assertEquals("接单", text(main, R.id.tv_circle));
		assertEquals(View.GONE, main.rl_work.getVisibility());
		assertEquals("1", main.getSharedPreferences("user", 0).getString("work", ""));
		assertEquals("1", driver("7").getString("work"));
		advance(8000);
		// Off duty, no further points are recorded during the next 8000 ms.
		assertEquals(onDuty, tracked("京A10001"));
	}

	@Test
	public void offDutyIsRefusedWhileAnOrderWaits() throws Exception {
		loginAndOpenMain("13800000001");
		click(main, R.id.rl_circle);
		waitForToast("上班成功");
		// An order push that waits for the driver to accept it.
		pushOrder("2", "101");
		waitForCard("101");
		click(main, R.id.rl_work);
		// The refusal toast is read at once, and the server still has the driver on duty.
		assertEquals("您有订单未接，不能下班", ShadowToast.getTextOfLatestToast());
		assertEquals("0", driver("7").getString("work"));
	}

	@Test
	public void carryingAndEmptyToggle() throws Exception {
		loginAndOpenMain("13800000001");
		click(main, R.id.rl_circle);
		waitForToast("上班成功");
		click(main, R.id.rl_route);
		// Each rl_route tap flips way between 1 (carrying) and 0 (empty), and each state is
		// announced by speech.
		waitFor("carrying on the server", () -> driverField("7", "way").equals("1"));
		waitFor("载客中 spoken", () -> said("载客中"));
		click(main, R.id.rl_route);
		waitFor("empty on the server", () -> driverField("7", "way").equals("0"));
		waitFor("空车 spoken", () -> said("空车"));
	}

	@Test
	public void workPushSyncsDutyAndCarrying() throws Exception {
		loginAndOpenMain("13800000001");
		// The server has the driver on duty and carrying, and pushes its state.
		get("https://ride-api.example/stub/driver?id=7&work=0&way=1");
		// The screen takes its duty state from the push's work field: "0" here shows on duty, and
		// the later "1" shows off duty.
		pushToDriver("{\"type\":\"100\",\"ret\":\"200\",\"number\":\"0\",\"sort\":\"0\",\"count\":\"0\",\"work\":\"0\","
				+ "\"workst\":\"1\",\"deal\":\"100%\",\"water\":\"0\",\"order_count\":\"0\",\"worktime\":\"1\"}");
		waitFor("on duty", () -> main.rl_work.getVisibility() == View.VISIBLE);
		assertEquals("听单中", text(main, R.id.tv_circle));
		assertEquals("0", main.getSharedPreferences("user", 0).getString("work", ""));
		// Carrying: the next toggle asks for empty.
		click(main, R.id.rl_route);
		// Because the server said carrying, this toggle asks for empty.
		waitFor("empty on the server", () -> driverField("7", "way").equals("0"));

		pushToDriver("{\"type\":\"100\",\"ret\":\"200\",\"number\":\"0\",\"sort\":\"0\",\"count\":\"0\",\"work\":\"1\","
				+ "\"workst\":\"0\",\"deal\":\"100%\",\"water\":\"0\",\"order_count\":\"0\",\"worktime\":\"1\"}");
		waitFor("off duty", () -> main.rl_work.getVisibility() == View.GONE);
		assertEquals("接单", text(main, R.id.tv_circle));
	}

	@Test
	public void locationFixesAreReportedAndTheCityTopicFollows() throws Exception {
		// The baidu.location property sets the fix: lat, lon and city code, optionally followed by
		// city, district and street.
		System.setProperty("baidu.location", "39.9100,116.4000,131");
		loginAndOpenMain("13800000001");
		waitFor("the first fix on the server", () -> driverField("7", "lat").equals("39.91"));
		assertEquals("116.4", driver("7").getString("lon"));
		// The fix's city code becomes main.cityCode, which the city push topics below are named
		// after.
		assertEquals("131", main.cityCode);

		System.setProperty("baidu.location", "31.2300,121.4700,289,上海市,黄浦区,南京东路");
		advance(8000);
		assertEquals(31.23, main.lat, 1e-9);
		assertEquals("上海市", main.city);
		// District and street are joined with no separator.
		assertEquals("黄浦区南京东路", main.addr);
		waitFor("the new fix on the server", () -> driverField("7", "lat").equals("31.23"));
		// Pushes of the new city reach the app; the old city's topic was dropped.
		push("$dispatch.example/driver/131", "{\"type\":\"1\",\"date\":\"2030-01-01 08:00:00\",\"message\":\"北京通知\"}");
		push("$dispatch.example/driver/289", "{\"type\":\"1\",\"date\":\"2030-01-01 08:00:00\",\"message\":\"上海通知\"}");
		// notices reads the info table, so a stored notice proves the push arrived.
		waitFor("the notice of the new city", () -> notices().contains("上海通知"));
		assertFalse(notices().contains("北京通知"));
	}

	@Test
	public void bannerFollowsThePushConnection() throws Exception {
		// No login and no push service: the main screen starts on its own.
		MainActivity m = launch(MainActivity.class, new Intent());
		waitFor("the first fix", () -> m.p1 != null);
		// After a time tick the banner shows, since no push connection exists.
		m.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitFor("the banner", () -> m.findViewById(R.id.ll_internet).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_internet).getVisibility());
		ServiceController<MqttService> service = startPush();
		advance(8000);
		assertEquals(View.GONE, m.findViewById(R.id.tv_internet).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.ll_internet).getVisibility());

		// The connection drops: the next fix shows it and asks the service to reconnect.
		MqttClient client = mClient();
		// Dropping the connection from the client side makes the next fix, 8000 ms later, show the
		// message again.
		client.disconnectForcibly(0, 1000);
		advance(8000);
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_internet).getVisibility());
		// The reconnect action brings the connection back on the same client object, as assertSame
		// checks.
		service.withIntent(nextService("MqttService.RECONNECT")).startCommand(0, 2);
		waitFor("the push connection again", MqttService::isConnected);
		assertSame(client, mClient());
		advance(8000);
		assertEquals(View.GONE, m.findViewById(R.id.tv_internet).getVisibility());
	}

	@Test
	public void aPushServiceEndsWithItsConnectionAndGetsWhatWaitedWhenStartedAgain() throws Exception {
		Intent reconnect = new Intent(app(), MqttService.class).setAction("MqttService.RECONNECT");
		ServiceController<MqttService> service = Robolectric.buildService(MqttService.class, reconnect);
		service.create().startCommand(0, 1);
		waitFor("the push connection", MqttService::isConnected);
		// Destroying the service closes its connection and leaves no task scheduled on the main
		// looper.
		service.destroy();
		assertFalse(MqttService.isConnected());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		// a notice sent meanwhile waits on the broker and comes as soon as the session is back
		push("$ride-api.example/driver/" + PublicUtil.getDeviceId(app()),
				"{\"type\":\"1\",\"date\":\"2030-01-01 08:00:00\",\"message\":\"离线通知\"}");
		// A fresh service started with the reconnect action resumes the session and receives the
		// notice held on the broker.
		Robolectric.buildService(MqttService.class, reconnect).create().startCommand(0, 1);
		waitFor("the notice sent while away", () -> notices().contains("离线通知"));
	}

	@Test
	public void unfinishedOrdersAreShownOnStart() throws Exception {
		loginAndOpenMain("13800000003");
		// Driver 13800000003 has two unfinished orders, reported in a dialog as soon as the screen
		// starts.
		Intent dialog = waitForStart(CancelOrderDialog.class);
		assertEquals("您有2个未完成订单!", dialog.getStringExtra("msg"));
		assertEquals("知道了", dialog.getStringExtra("btn"));
	}

	private String notices() {
		StringBuilder b = new StringBuilder();
		android.database.Cursor c = db().rawQuery("select content from info", null);
		while (c.moveToNext())
			b.append(c.getString(0)).append('\n');
		c.close();
		return b.toString();
	}

	/** Points the trace has recorded for the entity (the car's licence). */
	private int tracked(String entity) {
		// -1 means no answer yet; the callback writes the total, and waitFor polls until it is 0
		// or more.
		final int[] total = { -1 };
		new LBSTraceClient(app()).queryHistoryTrack(0, entity, 0, 0, null, 0, Integer.MAX_VALUE, 1, 1,
				new OnTrackListener() {
					// A failed query leaves total at -1, so the wait does not end on a failure.
					public void onRequestFailedCallback(String message) {
					}

					public void onQueryHistoryTrackCallback(String message) {
						try {
							// Only total is read from the answer.
							total[0] = new JSONObject(message).getInt("total");
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
		waitFor("the track", () -> total[0] >= 0);
		return total[0];
	}
}
