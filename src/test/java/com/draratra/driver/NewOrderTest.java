/*
 * Pushes new orders to logged-in drivers and follows each one through the main screen's new-order
 * card. It checks storage in the neworder table, the card's fields and spoken text, grabbing,
 * refusing, closing, the countdown, automatic grabbing, expiry and the listening range. Orders
 * wait in the table and are shown one at a time, so after one card is dealt with, the next appears
 * only once the clock is advanced 1.5 s. Server-side results are read back through order fields
 * such as driver, status and refused. In these tests 13800000001 gets taxi orders, 13800000003
 * express and chauffeur orders, and 13800000005 car-pooling orders.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.baidu.mapapi.map.MapView;
import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.DrivingActivity;
import com.draratra.driver.activity.ExpressBusInfoActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.ReceivingOrderDialogActivity;
import com.draratra.driver.activity.TaxiInfoActivity;
import com.draratra.driver.activity.TransparencyDialog;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;

import org.junit.Test;

public class NewOrderTest extends PushTestBase {
	/** What the card of order 101 says, for a taxi driver at the location stand-in's default fix. */
	static final String SAY_101 = "实时，距离0.7公里，,拼车1人,从天安门东到北京站，备注：带一个行李箱   ";

	@Test
	public void orderPushLandsInTheTableAndShowsAsTheCard() throws Exception {
		loginAndOpenMain("13800000001");
		pushOrder("2", "101");
		waitFor("order 101 in the neworder table", () -> rows().contains("101"));
		waitForCard("101");
		assertEquals("天安门东", card(R.id.tv_startPlace));
		assertEquals("北京站", card(R.id.tv_endPlace));
		assertEquals("备注：带一个行李箱", card(R.id.tv_remark));
		assertEquals("距离0.7公里", card(R.id.tv_distance));
		assertEquals("拼车1人", card(R.id.tv_number));
		assertEquals("抢单", card(R.id.tv_grab));
		// tv_time holds the countdown, which must have started above zero.
		assertTrue(Integer.parseInt(card(R.id.tv_time)) > 0);
		assertTrue(said(SAY_101));
	}

	@Test
	public void anotherScreenInFrontGetsTheOrderDialog() throws Exception {
		loginAndOpenMain("13800000001");
		// With isShow set, the main screen counts as not in front, so the push opens
		// ReceivingOrderDialogActivity instead of the card.
		MainActivity.isShow = true;
		pushOrder("2", "101");
		Intent dialog = waitForStart(ReceivingOrderDialogActivity.class);
		assertEquals("101", ((Order) dialog.getSerializableExtra("order")).getId());
		// The dialog's countdown is the spoken text's length divided by 3 in integer seconds,
		// times 1000; for example, 31 characters give 10 × 1000 = 10000 ms.
		assertEquals(SAY_101.length() / 3 * 1000, dialog.getIntExtra("time", 0));
	}

	@Test
	public void grabOpensTheTaxiOrderAndTakesTheNext() throws Exception {
		loginAndOpenMain("13800000001");
		pushOrder("2", "101");
		pushOrder("7", "102");
		waitForCard("101");
		click(main, R.id.ll_grab);
		Intent taxi = waitForStart(TaxiInfoActivity.class);
		assertEquals("101", ((Order) taxi.getSerializableExtra("order")).getId());
		// The server now records this driver, id 7, and status 2 for order 101, and the local row
		// is gone.
		assertEquals("7", order("101").getString("driver"));
		assertEquals("2", order("101").getString("status"));
		assertFalse(rows().contains("101"));
		// The queued order 102 is shown only after 1.5 s; its card shows the appointment time and
		// the tip instead of a passenger count.
		advance(1500);
		waitForCard("102");
		assertEquals("预约：2030-01-01 09:00", card(R.id.tv_appointment));
		assertEquals("小费5.00元", card(R.id.tv_number));
	}

	@Test
	public void orderTakenByAnotherDriverShowsTheServersMsg() throws Exception {
		loginAndOpenMain("13800000001");
		pushOrder("2", "103");
		waitForCard("103");
		click(main, R.id.ll_grab);
		// Order 103 already belongs to driver 8 on the server, so the grab fails with the server's
		// message and both the card and the row are dropped.
		waitForToast("订单已被抢");
		assertFalse(cardShown());
		assertFalse(rows().contains("103"));
		assertEquals("8", order("103").getString("driver"));
	}

	@Test
	public void expressReservationIsGrabbedAndChauffeurOrderIsOpened() throws Exception {
		loginAndOpenMain("13800000003");
		pushOrder("7", "202");
		pushOrder("9", "203");
		waitForCard("202");
		// Express reservation 202 offers 抢单. Chauffeur order 203 only offers 查看 and opens without
		// a grab, yet its row is still removed.
		assertEquals("抢单", card(R.id.tv_grab));
		click(main, R.id.ll_grab);
		Intent express = waitForStart(ExpressBusInfoActivity.class);
		assertEquals("202", ((Order) express.getSerializableExtra("order")).getId());
		assertEquals("9", order("202").getString("driver"));
		advance(1500);
		waitForCard("203");
		assertEquals("查看", card(R.id.tv_grab));
		click(main, R.id.ll_grab);
		Intent driving = waitForStart(DrivingActivity.class);
		assertEquals("203", ((Order) driving.getSerializableExtra("order")).getId());
		assertFalse(rows().contains("203"));
	}

	@Test
	public void carPoolingRealTimeOrderOpensItsScreen() throws Exception {
		loginAndOpenMain("13800000005");
		pushOrder("8", "301");
		waitForCard("301");
		assertEquals("查看", card(R.id.tv_grab));
		assertEquals("拼车人数2人", card(R.id.tv_number));
		click(main, R.id.ll_grab);
		Intent pooling = waitForStart(CarPoolingInfoActivity.class);
		assertEquals("301", ((Order) pooling.getSerializableExtra("order")).getId());
		assertFalse(cardShown());
	}

	@Test
	public void refuseWithAReason() throws Exception {
		loginAndOpenMain("13800000003");
		pushOrder("7", "202");
		waitForCard("202");
		click(main, R.id.rl_quit);
		Intent ask = waitForStart(TransparencyDialog.class);
		TransparencyDialog dialog = launch(TransparencyDialog.class, ask);
		((RadioButton) dialog.findViewById(R.id.radio1)).setChecked(true);
		click(dialog, R.id.btn_content_confirm);
		// Confirming with a reason finishes the dialog with result code 1053. The test then
		// delivers that result to the main screen through receiveResult.
		assertEquals(1053, shadowOf(dialog).getResultCode());
		shadowOf(main).receiveResult(ask, 1053, shadowOf(dialog).getResultIntent());
		waitFor("the card to close", () -> !cardShown());
		// The refused field collects driver ids, each followed by a comma, so "9," marks this
		// driver.
		assertTrue(order("202").getString("refused").contains("9,"));
		assertFalse(rows().contains("202"));
		assertTrue(said("取消成功"));
	}

	@Test
	public void mapPreviewThenCloseWithoutTheServer() throws Exception {
		loginAndOpenMain("13800000001");
		pushOrder("2", "101");
		waitForCard("101");
		MapView map = (MapView) main.findViewById(R.id.mapview);
		click(main, R.id.ll_check_map);
		// The pickup route counts as drawn once the map holds more than two overlays.
		waitFor("the pickup route", () -> map.getMap().getOverlays().size() > 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_hidden_map).getVisibility());
		click(main, R.id.ll_back_order);
		// Going back to the order clears every overlay and restores the order panel.
		assertTrue(map.getMap().getOverlays().isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_hidden_order).getVisibility());

		// Closing drops the card and the row without asking the server, so order 101 keeps status
		// 1 there.
		click(main, R.id.rl_close);
		assertFalse(cardShown());
		assertFalse(rows().contains("101"));
		assertEquals("1", order("101").getString("status"));
	}

	@Test
	public void countdownEndShowsTheTaxiOrderAgain() throws Exception {
		loginAndOpenMain("13800000001");
		pushOrder("2", "101", "saymore", "");
		waitForCard("101");
		// The taxi card closes when its countdown runs out; since the row stays in the table, the
		// same order is shown again.
		waitFor("the countdown to end", () -> !cardShown());
		waitForCard("101");
		assertTrue(rows().contains("101"));
	}

	@Test
	public void autoGrabAtTheCountdownEnd() throws Exception {
		loginAndOpenMain("13800000003");
		// isAuto in the setting preferences makes the main screen grab by itself when the
		// countdown ends, with no click.
		main.getSharedPreferences("setting", 0).edit().putBoolean("isAuto", true).commit();
		pushOrder("7", "202");
		waitForCard("202");
		Intent express = waitForStart(ExpressBusInfoActivity.class);
		assertEquals("202", ((Order) express.getSerializableExtra("order")).getId());
		assertEquals("9", order("202").getString("driver"));
		// The grabbed order is done with: the card stays closed.
		long end = System.currentTimeMillis() + 3000;
		// Polls for three seconds and fails at once if any card reappears.
		waitFor("3 s", () -> {
			if (cardShown())
				fail("the grabbed order came back");
			return System.currentTimeMillis() > end;
		});
		assertFalse(rows().contains("202"));
	}

	@Test
	public void expiredOrderIsGivenUp() throws Exception {
		startPush();
		Intent open = login("13800000003");
		pushOrder("7", "202");
		waitFor("order 202 in the neworder table", () -> rows().contains("202"));
		// Backdates every stored order's time by 61 s before the main screen is first opened, so
		// the queue starts with an order that old.
		db().execSQL("update neworder set time=?", new Object[] { System.currentTimeMillis() - 61000 + "" });
		main = launch(MainActivity.class, open);
		// Advancing 5 s and then 1.5 s lets the main screen reach the stored order; it is refused
		// as driver 9, its row is removed, and no card is left up.
		advance(5000);
		advance(1500);
		waitFor("the give-up", () -> orderField("202", "refused").contains("9,"));
		waitFor("the row to go", () -> !rows().contains("202"));
		assertFalse(cardShown());
	}

	@Test
	public void rangeDropsFarTaxiOrdersAndZeroMeansAll() throws Exception {
		// This fix puts order 101 9.04 km away, as the last assertion shows, and under the
		// driver's range it is dropped while 102 is kept.
		System.setProperty("baidu.location", "39.9900,116.4000");
		loginAndOpenMain("13800000001");
		pushOrder("2", "101");
		pushOrder("7", "102");
		// After a drop the queue goes on 1.5 s later (continueShowOrder).
		waitFor("the card of order 102", () -> {
			if (!cardShown())
				advance(1500);
			return cardShown() && main.order != null && "102".equals(main.order.getId());
		});
		assertFalse(rows().contains("101"));
		click(main, R.id.rl_close);

		// A range of "0" sent through the request shows as 全部 and is stored in the user
		// preferences, after which the same far order is shown.
		new RequestBusiness(main).requestPreferenceSetting("0", "0", "", "");
		waitFor("range 全部", () -> "听单范围：全部".equals(main.mainFragment.tv_mileage.getText().toString()));
		assertEquals("0", main.getSharedPreferences("user", 0).getString("range", ""));
		pushOrder("2", "101");
		waitForCard("101");
		assertEquals("距离9.04公里", card(R.id.tv_distance));
	}
}
