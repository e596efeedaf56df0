/*
 * Drives a taxi order through TaxiInfoActivity from grabbing it to payment. Each test logs in,
 * waits for a position fix and grabs an order through RequestBusiness. It then opens the info
 * screen with an Order built from the server record. State changes are checked in two places: in
 * the screen's views and map overlays, and in the server's order fields, read through stored().
 * The fare screen and ConfirmDialog are built by hand from the Intents the app starts. Their
 * results are passed back with receiveResult, so boarding must come before delivery and delivery
 * before charging. Some tests change the server order through get() first, to provoke refusals.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.draratra.driver.activity.CancelOrderActivity;
import com.draratra.driver.activity.ConfirmDialog;
import com.draratra.driver.activity.ContactActivity;
import com.draratra.driver.activity.HelpingActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.TaxiInfoActivity;
import com.draratra.driver.activity.TaxiMeterActivity;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;
import com.draratra.driver.service.MqttService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A taxi order from the pickup to paid: TaxiInfoActivity, TaxiMeterActivity and ConfirmDialog. */
public class TaxiOrderTest extends AppTestBase {

	/**
	 * Kept after loginAndGrab, so that tests can compare routes and arrival positions with the
	 * main screen's fix in lat and lon.
	 */
	private MainActivity main;
	/**
	 * Only the push test sets this field, and the cleanup method stops the service only when it is
	 * set.
	 */
	private MqttService pushService;

	@After
	public void defaultPositionAndNoPushConnection() {
		System.clearProperty("baidu.location");
		if (pushService != null) {
			// The STOP action is sent, then the test waits for the static connection flag to drop,
			// so the next test does not start with an open push connection.
			pushService.onStartCommand(new Intent("MqttService.STOP"), 0, 2);
			waitFor("the push connection to close", () -> !MqttService.isConnected());
		}
	}

	/** Logs the taxi driver in through the login screen, opens the main screen (position fix) and grabs the order. */
	private void loginAndGrab(String id) {
		main = launch(MainActivity.class, logIn("13800000001"));
		// A non-zero latitude means the first fix has arrived, so main.lat and main.lon hold the
		// values later checked against the route start and the stored arrival position.
		waitFor("a position fix", () -> main.lat != 0);
		new RequestBusiness(main).requestGrabOrder(main, id, false);
		// The grab is confirmed on the server, whose driver field must read 7; the other driver's
		// order 103 keeps 8.
		waitFor("order " + id + " taken", () -> stored(id, "driver").equals("7"));
	}

	/** The grabbed order as MainActivity builds it from its new-order table (selectDB). */
	private static Order newOrder(String id) throws Exception {
		JSONObject o = order(id);
		// The halves of each pair are passed swapped, second part then first, into the Order
		// constructor's position slots.
		String[] s = o.getString("start_lonlat").split(","), e = o.getString("end_lonlat").split(",");
		return new Order(id, System.currentTimeMillis() + "", "", o.getString("start_addr"), o.getString("end_addr"),
				"未支付", "0", "2", "0", o.getString("number"), o.getString("saymore"), o.getString("thank_tip"),
				o.getString("yytime"), "0", s[1], s[0], e[1], e[0], o.getString("chartered_bus"), o.getString("others"),
				"", o.getString("h_id"), false);
	}

	private TaxiInfoActivity open(String id) throws Exception {
		TaxiInfoActivity tia = launch(TaxiInfoActivity.class,
				new Intent(app(), TaxiInfoActivity.class).putExtra("order", newOrder(id)));
		// newOrder leaves the phone empty, so a non-empty phone shows that the screen has loaded
		// the order from the server.
		waitFor("the order from order/listMsg", () -> !tia.order.getPhone().isEmpty());
		return tia;
	}

	private TaxiInfoActivity grabAndOpen(String id) throws Exception {
		loginAndGrab(id);
		return open(id);
	}

	/** A field of the order as the server stand-in holds it. */
	private static String stored(String id, String field) {
		try {
			// The checked exception is wrapped so that stored() can be called inside waitFor
			// lambdas.
			return order(id).optString(field);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static List<Overlay> overlays(Activity a) {
		return ((MapView) a.findViewById(R.id.mapview)).getMap().getOverlays();
	}

	private static Polyline route(Activity a) {
		for (Overlay o : overlays(a))
			if (o instanceof Polyline) return (Polyline) o;
		return null;
	}

	private static List<Marker> markers(Activity a, int icon) {
		List<Marker> found = new ArrayList<Marker>();
		for (Overlay o : overlays(a))
			if (o instanceof Marker && ((Marker) o).getIcon().equals(BitmapDescriptorFactory.fromResource(icon)))
				found.add((Marker) o);
		return found;
	}

	private static boolean at(LatLng p, double lat, double lon) {
		// Positions match within 1e-6 degrees, which absorbs floating-point noise from parsing and
		// conversion.
		return Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lon) < 1e-6;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void board(TaxiInfoActivity tia) {
		click(tia, R.id.btn_already);
		// The title changing to the drop-off text shows that the server accepted the boarding.
		waitFor("the trip to the drop-off", () -> text(tia, R.id.tv_title).equals("去送乘客"));
	}

	/** 乘客已送达目的地 opens the fare screen for a result; the screen is started as the app asked. */
	private TaxiMeterActivity deliver(TaxiInfoActivity tia, Intent[] started) {
		// This is the second press of btn_already, after board(), when the button reads delivered.
		// The fare screen is built from the captured Intent, and started[0] keeps that Intent so
		// the caller can hand the result back under the same request.
		click(tia, R.id.btn_already);
		started[0] = waitForStart(TaxiMeterActivity.class);
		return Robolectric.buildActivity(TaxiMeterActivity.class, started[0]).setup().get();
	}

	/** Types the fare, presses cash (2) or paid online (1), confirms in ConfirmDialog and hands its answer back. */
	private void charge(TaxiMeterActivity tma, String fare, int button) {
		type(tma, R.id.et_car_fare, fare);
		click(tma, button);
		Intent ask = waitForStart(ConfirmDialog.class);
		ConfirmDialog dialog = Robolectric.buildActivity(ConfirmDialog.class, ask).setup().get();
		assertEquals(fare, text(dialog, R.id.tv_money));
		click(dialog, R.id.btn_content_confirm);
		assertTrue(dialog.isFinishing());
		// The dialog's result is delivered to the fare screen by hand, with the same request
		// Intent that started the dialog.
		shadowOf(tma).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void openFillsTheScreenDrawsTheRouteAndFollowsTheCar() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		assertEquals("天安门东", text(tia, R.id.tv_start_place));
		assertEquals("北京站", text(tia, R.id.tv_end_place));
		assertEquals("带一个行李箱", text(tia, R.id.tv_remark));
		assertEquals("0.00元", text(tia, R.id.tv_money));
		assertEquals("去接乘客", text(tia, R.id.tv_title));
		assertEquals("乘客已上车", text(tia, R.id.btn_already));
		assertTrue(shown(tia, R.id.btn_arrive));
		assertFalse(shown(tia, R.id.ll_cash));

		waitFor("the route to the pickup", () -> route(tia) != null);
		List<LatLng> line = route(tia).getPoints();
		// The pickup route starts at the car's fix and ends at the order's pickup point.
		assertTrue(at(line.get(0), main.lat, main.lon));
		assertTrue(at(line.get(line.size() - 1), 39.9087, 116.4017));
		assertEquals(Color.rgb(18, 183, 246), route(tia).getColor());
		assertEquals(1, markers(tia, R.drawable.iconfont_passenger).size());
		assertEquals(1, markers(tia, R.drawable.iconfont_s).size());

		// The property changes the next fix, and moving the clock 8 s forward gives LocationClient
		// time to deliver it.
		System.setProperty("baidu.location", "39.9060,116.4040");
		advance(8000);
		waitFor("the car at the new fix", () -> markers(tia, R.drawable.iconfont_car).size() == 1
				&& at(markers(tia, R.drawable.iconfont_car).get(0).getPosition(), 39.9060, 116.4040));
		System.setProperty("baidu.location", "39.9075,116.4030");
		advance(8000);
		waitFor("the car to follow", () -> markers(tia, R.drawable.iconfont_car).size() == 1
				&& at(markers(tia, R.drawable.iconfont_car).get(0).getPosition(), 39.9075, 116.4030));
		List<Overlay> all = overlays(tia);
		// The car marker must be the last overlay, so it is drawn above the route and the other
		// markers.
		assertTrue("the car is on top", all.get(all.size() - 1) == markers(tia, R.drawable.iconfont_car).get(0));
	}

	@Test
	public void anOrderHeldByAnotherDriverCannotBeGrabbed() throws Exception {
		loginAndGrab("101");
		new RequestBusiness(main).requestGrabOrder(main, "103", false);
		waitForToast("订单已被抢");
		// A failed grab leaves the other driver's order untouched: driver 8, status 2.
		assertEquals("8", stored("103", "driver"));
		assertEquals("2", stored("103", "status"));
	}

	@Test
	public void aReservationIsConfirmedBeforeBoarding() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("102");
		assertEquals("确定预约", text(tia, R.id.btn_already));
		assertFalse(shown(tia, R.id.btn_arrive));
		assertEquals("0.00元（小费5.00元）", text(tia, R.id.tv_money));
		assertEquals("2030-01-01 09:00", text(tia, R.id.tv_time));
		click(tia, R.id.btn_already);
		// Confirming a reservation closes the screen and sets yy_status to 1 on the server. When
		// reopened, the order shows the normal pickup buttons.
		waitFor("order/finishyy to close the screen", tia::isFinishing);
		assertEquals("1", stored("102", "yy_status"));

		TaxiInfoActivity again = open("102");
		assertEquals("乘客已上车", text(again, R.id.btn_already));
		assertTrue(shown(again, R.id.btn_arrive));
	}

	@Test
	public void arrivedAndPassengerOnBoard() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		click(tia, R.id.btn_arrive);
		waitForToast("已通知乘客您已到达");
		// The arrival position is stored on the server as "lat,lon" from the main screen's fix.
		assertEquals(main.lat + "," + main.lon, stored("101", "rtaddr"));

		board(tia);
		assertEquals("1", stored("101", "p_status"));
		assertEquals("乘客已送达目的地", text(tia, R.id.btn_already));
		assertFalse(shown(tia, R.id.btn_arrive));
		assertTrue(shown(tia, R.id.ll_help));
		assertFalse(shown(tia, R.id.ll_cancel));
		Intent warn = null;
		// The last broadcast with this action wins, and it must carry the boarded order's id.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.draratra.driver.delectyywarn".equals(i.getAction())) warn = i;
		assertEquals("101", warn.getStringExtra("id"));
		waitFor("the route to the drop-off", () -> route(tia) != null);
		List<LatLng> line = route(tia).getPoints();
		assertTrue(at(line.get(line.size() - 1), 39.9029, 116.4272));
		assertEquals(1, markers(tia, R.drawable.iconfont_e).size());
		assertEquals(0, markers(tia, R.drawable.iconfont_passenger).size());
	}

	@Test
	public void refusalsShowTheServersMessage() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		get("https://ride-api.example/stub/order?id=101&status=0");
		click(tia, R.id.btn_arrive);
		waitForToast("订单已取消");
		// Resetting the toasts makes the second waitForToast prove that a new toast appeared, not
		// the one from the arrive click.
		ShadowToast.reset();
		click(tia, R.id.btn_already);
		waitForToast("订单已取消");
		assertEquals("去接乘客", text(tia, R.id.tv_title));
		assertEquals("0", stored("101", "p_status"));
	}

	@Test
	public void cashFareCompletesTheOrder() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		board(tia);
		Intent[] started = new Intent[1];
		TaxiMeterActivity tma = deliver(tia, started);
		assertEquals("天安门东", text(tma, R.id.tv_start_place));
		charge(tma, "35.5", R.id.btn_cash);
		waitFor("order/TaxiMoney to close the fare screen", tma::isFinishing);
		// 0x0424 (1060 decimal) is the fare screen's result code for a settled charge.
		assertEquals(0x0424, shadowOf(tma).getResultCode());
		// The fare is stored with two decimals, so 35.5 becomes 35.50.
		assertEquals("35.50", stored("101", "amount"));
		assertEquals("现金", stored("101", "payment"));

		// The fare screen's result goes back to the info screen under the request Intent saved by
		// deliver().
		shadowOf(tia).receiveResult(started[0], shadowOf(tma).getResultCode(), null);
		waitFor("order/finish", () -> text(tia, R.id.btn_already).equals("完成订单"));
		assertEquals("6", stored("101", "status"));
		assertEquals("出租车", text(tia, R.id.tv_title));
		assertFalse(shown(tia, R.id.ll_cash));
		click(tia, R.id.btn_already);
		assertTrue(tia.isFinishing());
	}

	@Test
	public void onlineFareLeavesCashToCollect() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		board(tia);
		Intent[] started = new Intent[1];
		TaxiMeterActivity tma = deliver(tia, started);
		charge(tma, "28", R.id.btn_already);
		waitFor("order/TaxiMoney to close the fare screen", tma::isFinishing);
		shadowOf(tia).receiveResult(started[0], shadowOf(tma).getResultCode(), null);
		waitFor("the cash row of a delivered, unpaid order", () -> shown(tia, R.id.ll_cash));
		// After an online fare the order waits at status 5 until ll_cash collects the money, which
		// moves it to 6 and stores 28.00.
		assertEquals("5", stored("101", "status"));
		assertEquals("完成订单", text(tia, R.id.btn_already));

		click(tia, R.id.ll_cash);
		waitForToast("收款成功");
		waitFor("the paid order", () -> !shown(tia, R.id.ll_cash));
		assertEquals("6", stored("101", "status"));
		assertEquals("28.00", stored("101", "amount"));
	}

	@Test
	public void fareInputChecks() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		board(tia);
		TaxiMeterActivity tma = deliver(tia, new Intent[1]);
		// Each assertion shows one fare-field rule: a leading 0 is dropped, "1001" is cut to
		// "100", "12.345" is cut to two decimals, and a lone dot is cleared.
		type(tma, R.id.et_car_fare, "0");
		assertEquals("", text(tma, R.id.et_car_fare));
		type(tma, R.id.et_car_fare, "1001");
		assertEquals("100", text(tma, R.id.et_car_fare));
		type(tma, R.id.et_car_fare, "12.345");
		assertEquals("12.34", text(tma, R.id.et_car_fare));
		type(tma, R.id.et_car_fare, ".");
		assertEquals("", text(tma, R.id.et_car_fare));
		click(tma, R.id.btn_cash);
		waitForToast("输入的车费不能为空");
		// An empty fare starts nothing: no ConfirmDialog, and the fare screen stays open.
		assertNull(nextStarted());
		assertFalse(tma.isFinishing());

		type(tma, R.id.et_car_fare, "20");
		click(tma, R.id.btn_cash);
		ConfirmDialog dialog = Robolectric.buildActivity(ConfirmDialog.class, waitForStart(ConfirmDialog.class))
				.setup().get();
		click(dialog, R.id.btn_content_cancel);
		assertTrue(dialog.isFinishing());
		// Cancelling the dialog returns RESULT_CANCELED and leaves the server amount at 0.00.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		assertEquals("0.00", stored("101", "amount"));
	}

	@Test
	public void aFareAlreadySetNeedsNoInput() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		board(tia);
		get("https://ride-api.example/stub/order?id=101&status=4&amount=30.00");
		TaxiMeterActivity tma = deliver(tia, new Intent[1]);
		waitFor("the fixed fare as hint", () -> "30.00".equals(String.valueOf(tma.et_car_fare.getHint())));
		click(tma, R.id.btn_cash);
		assertTrue(tma.isFinishing());
		assertEquals(0x0424, shadowOf(tma).getResultCode());
	}

	@Test
	public void aRefusedChargeKeepsTheFareScreen() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		board(tia);
		TaxiMeterActivity tma = deliver(tia, new Intent[1]);
		get("https://ride-api.example/stub/order?id=101&status=0");
		charge(tma, "30", R.id.btn_cash);
		waitForToast("订单已取消");
		assertFalse(tma.isFinishing());
	}

	@Test
	public void theCancelPushClosesTheScreen() throws Exception {
		// The push service must be connected before the grab so that the cancel messages below
		// reach the app.
		pushService = Robolectric.buildService(MqttService.class, new Intent("MqttService.START")).create()
				.startCommand(0, 1).get();
		waitFor("the push connection", MqttService::isConnected);
		TaxiInfoActivity tia = grabAndOpen("101");
		get("https://ride-api.example/stub/order?id=101&status=0");
		// The push topic is per driver, ending in the logged-in phone number.
		String topic = "$ride-api.example/driver/13800000001";
		// A cancel push for another order is still broadcast, so cancels() counts 1, but the open
		// screen for order 101 stays.
		push(topic, "{\"type\":\"4\",\"id\":\"103\",\"message\":\"乘客已取消订单\",\"receiving\":\"1\"}");
		waitFor("the other order's cancel push", () -> cancels() == 1);
		assertFalse(tia.isFinishing());
		push(topic, "{\"type\":\"4\",\"id\":\"101\",\"message\":\"乘客已取消订单\",\"receiving\":\"1\"}");
		waitFor("the cancel push to close the screen", tia::isFinishing);
	}

	private int cancels() {
		// All cancelorder broadcasts since the test began are counted, so the count only grows.
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.draratra.driver.cancelorder".equals(i.getAction())) n++;
		return n;
	}

	@Test
	public void moreMenuDialsHelpsAndCancels() throws Exception {
		TaxiInfoActivity tia = grabAndOpen("101");
		click(tia, R.id.tv_more);
		assertTrue(shown(tia, R.id.rl_more));
		click(tia, R.id.ll_complain);
		// Choosing the complaint entry hides the more menu before the dial Intent goes out.
		assertFalse(shown(tia, R.id.rl_more));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:110", dial.getDataString());

		click(tia, R.id.iv_contact);
		Intent contact = waitForStart(ContactActivity.class);
		ContactActivity c = Robolectric.buildActivity(ContactActivity.class, contact).setup().get();
		click(c, R.id.btn_call);
		assertEquals("tel:13900000101", nextStarted().getDataString());

		click(tia, R.id.ll_help);
		assertEquals("101", waitForStart(HelpingActivity.class).getStringExtra("or_id"));

		click(tia, R.id.ll_cancel);
		CancelOrderActivity cancel = Robolectric.buildActivity(CancelOrderActivity.class,
				waitForStart(CancelOrderActivity.class)).setup().get();
		click(cancel, R.id.btn_already);
		// Confirming the cancel screen closes the order screen and sets the server status to -1.
		waitFor("showmain type 1 to close the order screen", tia::isFinishing);
		assertEquals("-1", stored("101", "status"));
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void aRemarkEndingInTelShowsNoNumber() throws Exception {
		// The id argument carries an extra query parameter that sets the remark to "bag tel:"
		// before the grab, and the screen shows it as "bag ()".
		order("101&saymore=bag%20tel:");
		TaxiInfoActivity tia = grabAndOpen("101");
		waitFor("the remark", () -> text(tia, R.id.tv_remark).equals("bag ()"));
	}
}
