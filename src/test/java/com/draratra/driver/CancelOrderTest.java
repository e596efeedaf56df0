package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draratra.driver.activity.CancelOrderActivity;
import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The driver cancels order 301 from its screen with a reason (order/dcancle). */
public class CancelOrderTest extends PoolTestBase {

	@Test
	public void cancelWithAReasonClosesTheOrderScreens() throws Exception {
		CarPoolingInfoActivity cp = orderScreen();
		CancelOrderActivity cancel = cancelScreen(cp);
		click(cancel, R.id.ll_three);
		click(cancel, R.id.btn_already);
		// The success toast appears only after the server has answered, so the finishing checks
		// come after it.
		waitForToast("取消成功");
		assertTrue(cancel.isFinishing());
		waitFor("the order screen to close", cp::isFinishing);
		JSONObject o = order("301");
		assertEquals("-1", o.getString("status"));
		assertEquals("乘客原因，不想用车了", o.getString("cancel_msg"));
		String token = cp.getSharedPreferences("user", 0).getString("token", "");
		JSONObject unfinished = new JSONObject(
				get("https://ride-api.example/xxxs/index.php/sectiondr/user/checkorder?sed_id=11&token=" + token));
		// An empty data from checkorder means the driver has no unfinished order left.
		assertEquals("", unfinished.getString("data"));
	}

	@Test
	public void aSpecificReasonIsRequired() throws Exception {
		CancelOrderActivity cancel = cancelScreen(orderScreen());
		click(cancel, R.id.ll_two);
		click(cancel, R.id.btn_already);
		waitForToast("请选择具体原因");
		click(cancel, R.id.btn_four);
		click(cancel, R.id.btn_already);
		waitForToast("请输入取消原因");
		// Status still "2" shows that neither refused attempt changed the order.
		assertEquals("2", order("301").getString("status"));

		type(cancel, R.id.et_other, "乘客电话打不通");
		click(cancel, R.id.btn_already);
		waitForToast("取消成功");
		assertEquals("乘客电话打不通", order("301").getString("cancel_msg"));
	}

	@Test
	public void anOrderTheServerRefusesStaysOpen() throws Exception {
		CarPoolingInfoActivity cp = orderScreen();
		CancelOrderActivity cancel = cancelScreen(cp);
		// Appending &status=0 to the id makes the stub hook set the order's status before the
		// driver tries to cancel.
		order("301&status=0"); // the passenger cancelled first
		click(cancel, R.id.btn_already);
		waitForToast("订单已取消");
		assertFalse(cancel.isFinishing());
		assertFalse(cp.isFinishing());
	}

	private CarPoolingInfoActivity orderScreen() {
		MainActivity main = loginAndOpenMain("13800000005");
		CarPoolingInfoActivity cp = openOrder(main, "301", CarPoolingInfoActivity.class);
		// The title changes only after the order's details arrive, so waiting here keeps the later
		// clicks from racing the load.
		waitFor("the pickup leg", () -> text(cp, R.id.tv_title).equals("去接乘客"));
		return cp;
	}

	private CancelOrderActivity cancelScreen(CarPoolingInfoActivity cp) {
		click(cp, R.id.ll_cancel);
		Intent i = waitForStart(CancelOrderActivity.class);
		// Robolectric only records the start request, so the screen is built from the recorded
		// intent.
		return launch(CancelOrderActivity.class, i);
	}
}
