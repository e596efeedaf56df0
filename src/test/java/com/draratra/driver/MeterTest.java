/*
 * Runs metered trips on a location taken from the "baidu.location" system property. The property
 * is set to A, the pickup button starts the meter, the property moves to B while the clock
 * advances until the bubble shows the whole leg, and a second press ends the meter and opens the
 * bill. The bubble's fees are checked against each order type's rule, the bill is confirmed and
 * its result code handed back to the trip screen, and order(id) reads the server's status, payment
 * and paid fields. Bill screens are also launched from fixed extras to test cash collection,
 * refusals and the tip row.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver.activity.CashDialog;
import com.draratra.driver.activity.DrivingActivity;
import com.draratra.driver.activity.ExpressBusInfoActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.MeterActivity;
import com.draratra.driver.activity.MeterInfoActivity;
import com.draratra.driver.entity.Order;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Metered trips (chartered / chauffeur and express bus), the bill and the fee rule; driver 9 (express). */
public class MeterTest extends AppTestBase {
	/** Pickup of 203, and a point 0.11° (12231.44 m on the stand-in's sphere) north of it. */
	static final String A = "39.9070,116.3740", B = "40.0170,116.3740";

	@After
	public void stayHome() {
		// Clears the location property so that no later test starts from this test's last fix.
		System.clearProperty("baidu.location");
	}

	@Test
	public void charteredTripIsMeteredBilledAndFinished() throws Exception {
		login(true);
		DrivingActivity trip = launch(DrivingActivity.class, with(listed("203")));
		Intent bill = drive(trip);
		// o_type 7: 39.00 start covers 10 km, then 3.00 a km, 0.80 a minute
		int minutes = Integer.parseInt(bubble(trip, R.id.tv_all_time).replaceAll("\\D", ""));
		// The trip time depends on how far the clock ran, so the minutes are read back from the
		// bubble by stripping every non-digit.
		assertEquals("（12.23公里）", bubble(trip, R.id.tv_distance));
		// 12.23 km less the 10 km in the start price leaves 2.23 km; at 3.00 a km that is 6.69.
		assertEquals("6.69元", bubble(trip, R.id.tv_distance_money));
		assertEquals("39.00元", bubble(trip, R.id.tv_start_money));
		// 39.00 + 6.69 = 45.69, plus 0.80 a minute. After 5 minutes, for example, the two money
		// labels joined read "49.69".
		assertEquals(String.format(Locale.ROOT, "%.2f", 45.69 + minutes * 0.8),
				bubble(trip, R.id.tv_all_money1) + bubble(trip, R.id.tv_all_money2));
		assertEquals("12.23", bill.getStringExtra("lmileage"));
		assertEquals("4", order("203").getString("status"));
		// The bill's money must equal the amount the server stored when the meter ended.
		assertEquals(order("203").getString("amount"), bill.getStringExtra("money"));

		MeterActivity meter = launch(MeterActivity.class, bill);
		assertEquals(bill.getStringExtra("money"), text(meter, R.id.tv_all_money));
		assertEquals("里程数（12.23公里）", text(meter, R.id.tv_distance));
		assertEquals("6.69", text(meter, R.id.tv_distance_money));
		click(meter, R.id.btn_already);
		assertTrue(meter.isFinishing());
		// The two screens run separately, so the bill's result code is handed to the trip screen
		// by hand as its activity result.
		shadowOf(trip).receiveResult(bill, shadowOf(meter).getResultCode(), null);
		waitFor("the finished trip", () -> text(trip, R.id.btn_already).equals("完成订单"));
		assertEquals("2", order("203").getString("p_status"));
		assertEquals("5", order("203").getString("status"));
	}

	@Test
	public void expressBusTripIsMeteredBilledAndCashCollected() throws Exception {
		login(true);
		ExpressBusInfoActivity trip = launch(ExpressBusInfoActivity.class, with(listed("201")));
		Intent bill = drive(trip);
		// o_type 2: 12.00 start covers 3 km, then 2.50 a km, and 1.00 more a km over 15 km
		assertEquals("（12.23公里）", bubble(trip, R.id.tv_distance));
		// (12.23 − 3) km × 2.50 = 23.075, shown as 23.08. The trip stays under 15 km, so the extra
		// 1.00 a km never applies.
		assertEquals("23.08元", bubble(trip, R.id.tv_distance_money));
		assertEquals("12.23", bill.getStringExtra("lmileage"));

		MeterActivity meter = launch(MeterActivity.class, bill);
		click(meter, R.id.btn_already);
		shadowOf(trip).receiveResult(bill, shadowOf(meter).getResultCode(), null);
		waitFor("the cash row", () -> trip.findViewById(R.id.ll_cash).getVisibility() == View.VISIBLE);
		assertEquals("5", order("201").getString("status"));
		click(trip, R.id.ll_cash);
		waitForToast("收款成功");
		waitFor("the done order", () -> trip.findViewById(R.id.ll_cash).getVisibility() == View.GONE);
		// Collecting cash moves order 201 from status 5 to 6 and records cash as its payment.
		assertEquals("6", order("201").getString("status"));
		assertEquals("现金", order("201").getString("payment"));
	}

	@Test
	public void cashReceivedOnTheBillIsChargedAndClosesIt() throws Exception {
		login(false);
		get("https://ride-api.example/stub/order?id=203&p_status=1&status=4&amount=45.69&others=1");
		// The order is preset as ended (status 4) with amount 45.69 and others 1. On such a bill
		// the main button collects cash and the separate cash row is hidden.
		MeterActivity meter = launch(MeterActivity.class, bill(listed("203")));
		assertEquals("已收现金", text(meter, R.id.btn_already));
		assertEquals(View.GONE, meter.findViewById(R.id.ll_cash).getVisibility());
		click(meter, R.id.btn_already);
		Intent ask = waitForStart(CashDialog.class);
		CashDialog dialog = launch(CashDialog.class, ask);
		click(dialog, R.id.btn_content_confirm);
		shadowOf(meter).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
		waitFor("the bill to close", meter::isFinishing);
		assertEquals(1058, shadowOf(meter).getResultCode());
		assertEquals("1", order("203").getString("paid"));
		assertEquals("现金", order("203").getString("payment"));
	}

	@Test
	public void refusedChargeShowsTheServersMessage() throws Exception {
		login(false);
		get("https://ride-api.example/stub/order?id=203&p_status=1&status=3");
		// With status 3 the meter has not ended, so the charge is refused with the server's
		// message and paid stays "0".
		MeterActivity meter = launch(MeterActivity.class, bill(listed("203")));
		click(meter, R.id.tv_more);
		click(meter, R.id.ll_cash);
		Intent ask = waitForStart(CashDialog.class);
		// The dialog's answer is handed back directly with code 1062 instead of by clicking inside
		// the dialog.
		shadowOf(meter).receiveResult(ask, 1062, null);
		waitForToast("请先结束计价");
		assertFalse(meter.isFinishing());
		assertEquals("0", order("203").getString("paid"));
	}

	@Test
	public void aRemarkEndingInTelShowsNoNumber() throws Exception {
		login(true);
		// The remark "bag tel:" is added to both orders. A remark ending in "tel:" with nothing
		// after it must show "bag ()" on both trip screens.
		order("201&saymore=bag%20tel:");
		order("203&saymore=bag%20tel:");
		Activity express = launch(ExpressBusInfoActivity.class, with(listed("201")));
		Activity chartered = launch(DrivingActivity.class, with(listed("203")));
		waitFor("the remarks", () -> text(express, R.id.tv_remark).equals("bag ()")
				&& text(chartered, R.id.tv_remark).equals("bag ()"));
	}

	@Test
	public void tipRowOnlyWhenThereIsATip() throws Exception {
		// With no thank_tip the tip row is hidden. After the server's order gets thank_tip 5.00, a
		// newly launched bill shows the row and the amount.
		MeterActivity none = launch(MeterActivity.class, bill(listed("203")));
		assertEquals(View.GONE, none.findViewById(R.id.ll_tip).getVisibility());
		get("https://ride-api.example/stub/order?id=203&thank_tip=5.00");
		MeterActivity tipped = launch(MeterActivity.class, bill(listed("203")));
		assertEquals(View.VISIBLE, tipped.findViewById(R.id.ll_tip).getVisibility());
		assertEquals("5.00", text(tipped, R.id.tv_thank_tip));
	}

	@Test
	public void feeRuleShowsTheOrdersRule() throws Exception {
		login(false);
		MeterInfoActivity rule = launch(MeterInfoActivity.class, with(listed("203")));
		// The start price is the first label awaited, which means the rule has arrived; the other
		// labels are then read at once.
		waitFor("the rule", () -> text(rule, R.id.tv_start_money).equals("起步价39.00"));
		assertEquals("时长费（N*￥0.80/分钟）", text(rule, R.id.tv_all_time));
		assertEquals("里程费（N*￥3.00/公里）", text(rule, R.id.tv_all_mileage));
		// Only the two ends of the long-distance label are checked: 1.50 a unit, for distances
		// above 20 km.
		assertTrue(text(rule, R.id.tv_all_long).startsWith("远途费（N*￥1.50/"));
		assertTrue(text(rule, R.id.tv_all_long).endsWith("（20公里以上）"));
	}

	/**
	 * Boards the passenger at A, drives to B with the meter running (clock moving), ends the meter and returns the
	 * bill that the trip screen opens.
	 */
	private Intent drive(Activity trip) {
		System.setProperty("baidu.location", A);
		waitFor("the pickup button", () -> text(trip, R.id.btn_already).startsWith("乘客已上车"));
		click(trip, R.id.btn_already);
		// a fix on board shows the bubble; the trace has A by then
		whileClockRuns("the meter bubble", () -> bubble(trip, R.id.tv_distance).equals("（0.00公里）"));
		// The fix moves to B only between polls, and the poll stops once the bubble shows the
		// whole leg as 12.23 km.
		System.setProperty("baidu.location", B);
		whileClockRuns("the meter at B", () -> bubble(trip, R.id.tv_distance).equals("（12.23公里）"));
		click(trip, R.id.btn_already);
		return waitForStart(MeterActivity.class);
	}

	/** Logs in as driver 9 through the login screen; with main, opens the main screen and goes on duty (trace on). */
	private void login(boolean main) {
		logIn("13800000003");
		if (main) {
			MainActivity home = launch(MainActivity.class, new Intent());
			click(home, R.id.rl_circle);
			waitFor("on duty", () -> "0".equals(home.getSharedPreferences("user", 0).getString("work", "")));
		}
	}

	/** Waits while the main looper's clock runs a second per poll (fixes, the 9 s meter timer). */
	private void whileClockRuns(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			// Each poll moves the clock one second before testing, so fixes and timers due on the
			// main looper get a chance to run.
			advance(1000);
			return condition.getAsBoolean();
		});
	}

	/** The order as the app's order list builds it (RequestBusiness.requestOrderList). */
	private static Order listed(String id) throws Exception {
		JSONObject o = order(id);
		// Each lonlat field holds two comma-separated parts, and Order takes them in reverse, the
		// second part first.
		String[] s = o.getString("start_lonlat").split(","), e = o.getString("end_lonlat").split(",");
		return new Order(id, o.getString("receiving_time"), o.getString("phone"), o.getString("start_addr"),
				o.getString("end_addr"), o.getString("payment"), o.getString("amount"), o.getString("status"), "",
				o.getString("number"), o.getString("saymore"), o.getString("thank_tip"), o.getString("yytime"),
				o.getString("p_status"), s[1], s[0], e[1], e[0], o.getString("chartered_bus"), o.getString("others"),
				o.getString("o_type"), "", false);
	}

	private static Intent with(Order order) {
		return new Intent().putExtra("order", order);
	}

	/** The bill as RequestBusiness.requestMeterEnd opens it. */
	private static Intent bill(Order order) {
		// The fixed amounts follow the chartered example: 39.00 start plus 6.69 for 12.23 km makes
		// 45.69, with no time charge.
		return with(order).putExtra("money", "45.69").putExtra("start_price", "39.00").putExtra("lmileage", "12.23")
				.putExtra("lengthCosts", "6.69").putExtra("time", "0").putExtra("tmoney", "0.00");
	}

	/** A label of the meter bubble (the info window that the map view shows), "" while none is shown. */
	private static String bubble(Activity trip, int id) {
		TextView t = (TextView) trip.findViewById(R.id.mapview).findViewById(id);
		// findViewById on the map view finds nothing until the bubble is shown, so "" stands for
		// no bubble.
		return t == null ? "" : t.getText().toString();
	}
}
