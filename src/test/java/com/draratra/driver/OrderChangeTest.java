/*
 * Sends type 4, 10 and 11 pushes about orders the driver already holds, and checks how the card,
 * the neworder table and main.order react. A cancel or robbed push for the shown order turns the
 * card into a notice with grabbing disabled, then closes it after one second. The same push for a
 * queued order only removes its row. An update closes the card and shows the order again 1.5 s
 * later with the new fields.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draratra.driver.activity.CancelOrderDialog;

import org.junit.Test;

/** Pushes about orders already in the queue: cancelled (4), taken by another driver (10), updated (11). */
public class OrderChangeTest extends PushTestBase {

	@Test
	public void cancelPushClosesTheShownCard() throws Exception {
		loginAndOpenMain("13800000001");
		pushOrder("2", "101");
		waitForCard("101");
		pushToDriver("{\"type\":\"4\",\"id\":\"101\",\"message\":\"乘客已取消订单\",\"receiving\":\"0\"}");
		waitFor("the cancelled card", () -> card(R.id.tv_distance).equals("订单已取消"));
		assertEquals("窗口即将关闭", card(R.id.tv_number));
		assertFalse(main.findViewById(R.id.ll_grab).isEnabled());
		assertFalse(rows().contains("101"));
		advance(1000);
		assertFalse(cardShown());
		assertNull(main.order);
	}

	@Test
	public void cancelOfAnAcceptedOrderShowsTheMessage() throws Exception {
		loginAndOpenMain("13800000001");
		// With receiving 1 no card is involved: the message opens CancelOrderDialog and is also
		// spoken.
		pushToDriver("{\"type\":\"4\",\"id\":\"101\",\"message\":\"乘客取消了订单\",\"receiving\":\"1\"}");
		Intent dialog = waitForStart(CancelOrderDialog.class);
		assertEquals("乘客取消了订单", dialog.getStringExtra("msg"));
		assertTrue(said("乘客取消了订单"));
	}

	@Test
	public void robbedPushDropsAQueuedOrderAndClosesTheShownOne() throws Exception {
		loginAndOpenMain("13800000001");
		pushOrder("2", "101");
		pushOrder("7", "102");
		waitForCard("101");
		waitFor("order 102 queued", () -> rows().contains("102"));
		pushToDriver("{\"type\":\"10\",\"id\":\"102\"}");
		waitFor("order 102 to go", () -> !rows().contains("102"));
		// Dropping the queued 102 leaves the card for 101 up.
		assertTrue(cardShown());

		pushToDriver("{\"type\":\"10\",\"id\":\"101\"}");
		waitFor("the robbed card", () -> card(R.id.tv_distance).equals("订单已被抢"));
		advance(1000);
		assertFalse(cardShown());
		advance(1500);
		// main.order is cleared only after the further 1.5 s, once the card is gone.
		assertNull(main.order);
	}

	@Test
	public void updatePushShowsTheCardAgainWithTheNewFields() throws Exception {
		loginAndOpenMain("13800000001");
		pushOrder("2", "101");
		waitForCard("101");
		assertEquals("拼车1人", card(R.id.tv_number));
		pushToDriver("{\"type\":\"11\",\"id\":\"101\",\"yytime\":\"\",\"saymore\":\"两个人\",\"thank_tip\":\"10\","
				+ "\"number\":\"2\",\"h_id\":\"0\"}");
		waitFor("the card to close", () -> !cardShown());
		advance(1500);
		waitForCard("101");
		// The tip of 10 and the two riders come from the update's thank_tip and number.
		assertEquals("小费10元,拼车2人", card(R.id.tv_number));
		assertEquals("备注：两个人", card(R.id.tv_remark));
	}
}
