/*
 * Drives the car-pooling order screen through its legs as driver 13800000005, checking both the
 * screen and the order record after each tap. Each test opens order 301 or 302 from the main
 * screen and waits for a title or button label that marks the leg before it taps. It then reads
 * the record back with order(...), whose argument can also carry extra key=value pairs that set
 * fields first. Payment goes through TransparencyDialog, which payDialog starts, taps and hands
 * back to the order screen as a result, so the states after payment are checked only once that
 * result has arrived.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.TransparencyDialog;

import org.json.JSONObject;
import org.junit.Test;

/** The car-pooling order screen: pickup, passenger on board, the payment dialog, cash. Driver 11 holds order 301. */
public class CarPoolTest extends PoolTestBase {

	@Test
	public void pickUpCarryFinishAndCollectCash() throws Exception {
		MainActivity main = loginAndOpenMain("13800000005");
		CarPoolingInfoActivity cp = openOrder(main, "301", CarPoolingInfoActivity.class);
		// The title is the first sign that the order has loaded, and the 60.00元 price read next
		// depends on that load.
		waitFor("the pickup leg", () -> text(cp, R.id.tv_title).equals("去接乘客"));
		assertEquals("60.00元", text(cp, R.id.tv_money));

		click(cp, R.id.btn_arrive);
		waitForToast("已通知乘客您已到达");
		// Arriving stores the main screen's last fix on the order as rtaddr, in "lat,lon" form.
		assertEquals(main.lat + "," + main.lon, order("301").getString("rtaddr"));

		click(cp, R.id.btn_already); // 乘客已上车
		waitFor("the drop-off leg", () -> text(cp, R.id.tv_title).equals("去送乘客"));
		// Boarding moves the order to status 3, and the title switches to the drop-off leg.
		assertEquals("3", order("301").getString("status"));

		// Confirm is the online-payment button; once its result is back, the order reaches status
		// 5 and the cash row becomes visible.
		payDialog(cp, R.id.btn_content_confirm); // 线上支付
		waitFor("the delivered state", () -> text(cp, R.id.btn_already).equals("完成订单"));
		assertEquals("5", order("301").getString("status"));
		assertEquals(View.VISIBLE, cp.findViewById(R.id.ll_cash).getVisibility());

		click(cp, R.id.ll_cash);
		waitForToast("收款成功");
		// Collecting cash completes the order at status 6 with payment recorded as 现金.
		waitFor("the order done", () -> status("301").equals("6"));
		assertEquals("现金", order("301").getString("payment"));
		click(cp, R.id.btn_already); // 完成订单
		// The final 完成订单 tap closes the screen.
		assertTrue(cp.isFinishing());
	}

	@Test
	public void cashAtTheDialogCollectsThenFinishes() throws Exception {
		// Starts with the passenger already on board (status 3, p_status 1), so the screen opens
		// straight on the drop-off leg.
		order("301&p_status=1&status=3");
		MainActivity main = loginAndOpenMain("13800000005");
		CarPoolingInfoActivity cp = openOrder(main, "301", CarPoolingInfoActivity.class);
		waitFor("the drop-off leg", () -> text(cp, R.id.tv_title).equals("去送乘客"));
		// Cancel is the cash button: it collects at once, sets p_status to 2 and completes the
		// order without the online step.
		payDialog(cp, R.id.btn_content_cancel); // 现金收款
		waitForToast("收款成功");
		waitFor("the order done", () -> status("301").equals("6"));
		JSONObject o = order("301");
		assertEquals("2", o.getString("p_status"));
		assertEquals("现金", o.getString("payment"));
		waitFor("the finished state", () -> text(cp, R.id.btn_already).equals("完成订单"));
	}

	@Test
	public void aCallOrderCannotBePaidOnline() throws Exception {
		// With others=1 the dialog still shows its online button but leaves it unclickable.
		order("301&p_status=1&status=3&others=1");
		MainActivity main = loginAndOpenMain("13800000005");
		CarPoolingInfoActivity cp = openOrder(main, "301", CarPoolingInfoActivity.class);
		waitFor("the drop-off leg", () -> text(cp, R.id.tv_title).equals("去送乘客"));
		click(cp, R.id.btn_already);
		TransparencyDialog dialog = launch(TransparencyDialog.class, waitForStart(TransparencyDialog.class));
		assertFalse(dialog.findViewById(R.id.btn_content_confirm).isClickable());
	}

	@Test
	public void aReservationIsConfirmedBeforeThePickup() throws Exception {
		// Order 302 at status 2, assigned to driver 11, is a reservation that has not been
		// confirmed yet.
		order("302&driver=11&status=2");
		MainActivity main = loginAndOpenMain("13800000005");
		CarPoolingInfoActivity cp = openOrder(main, "302", CarPoolingInfoActivity.class);
		waitFor("the reservation", () -> text(cp, R.id.btn_already).equals("确定预约"));
		// A reservation shows its seats marked 包车 and hides the arrive button.
		assertEquals("4人(包车)", text(cp, R.id.tv_people));
		assertEquals(View.GONE, cp.findViewById(R.id.btn_arrive).getVisibility());
		click(cp, R.id.btn_already);
		waitFor("the screen to close", cp::isFinishing);
		// Confirming closes the screen and sets yy_status to 1 on the order.
		assertEquals("1", order("302").getString("yy_status"));
	}

	@Test
	public void boardingACancelledOrderShowsTheServersAnswer() throws Exception {
		MainActivity main = loginAndOpenMain("13800000005");
		CarPoolingInfoActivity cp = openOrder(main, "301", CarPoolingInfoActivity.class);
		waitFor("the pickup leg", () -> text(cp, R.id.tv_title).equals("去接乘客"));
		// The cancel lands after the screen has loaded, so the screen still offers boarding; the
		// server's refusal comes back as a toast and p_status stays 0.
		order("301&status=0"); // the passenger cancels
		click(cp, R.id.btn_already);
		waitForToast("订单已取消");
		assertEquals("0", order("301").getString("p_status"));
	}

	@Test
	public void aRemarkEndingInTelShowsNoNumber() throws Exception {
		// A remark ending in "tel:" with nothing after it shows the text before it followed by an
		// empty pair of brackets, "bag ()".
		order("301&saymore=bag%20tel:");
		CarPoolingInfoActivity cp = openOrder(loginAndOpenMain("13800000005"), "301", CarPoolingInfoActivity.class);
		waitFor("the remark", () -> text(cp, R.id.tv_remark).equals("bag ()"));
	}

	/** Taps 乘客已送达目的地, then the dialog's button, and hands its answer back to the order screen. */
	private void payDialog(CarPoolingInfoActivity cp, int button) {
		assertEquals("乘客已送达目的地", text(cp, R.id.btn_already));
		click(cp, R.id.btn_already);
		// The dialog is only requested through an intent; launching it by hand from that intent is
		// what lets the test tap it.
		Intent asked = waitForStart(TransparencyDialog.class);
		TransparencyDialog dialog = launch(TransparencyDialog.class, asked);
		click(dialog, button);
		// Hands the dialog's answer to the order screen as the result for that same intent, which
		// is what moves the order on.
		returnResult(dialog, cp, asked);
	}

	/**
	 * Wraps order's checked exception so that the status can be read inside a waitFor lambda.
	 */
	private static String status(String id) {
		try {
			return order(id).getString("status");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
