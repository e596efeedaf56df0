/*
 * Checks the pushes that raise the home banner or open the chat, and the share screen that sends a
 * banner to the city's drivers. Pushes go to topic through push(...). The results are read on the
 * main screen, in the chat list, in the spoken text and in the chat table. Banner timing is driven
 * with advance(...): a banner stays for about 8000 ms, and one that arrives meanwhile waits in a
 * thread of the inform receiver until then. Shares are limited per hour by a "time" value in the
 * driver's preferences, which the long share test backdates.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.draratra.driver.activity.ChatActivity;
import com.draratra.driver.activity.ShareActivity;
import com.draratra.driver.db.DatabaseHelper;

import org.junit.Test;

import java.util.Arrays;

public class ChatShareTest extends HomeTestBase {
	@Test
	public void informPushesShowTheirBannersOneAfterAnotherForThisKindOfDriverOnly() throws Exception {
		startHome();
		View banner = main.findViewById(R.id.ll_inform);
		// This push is for driver kind 1; it never reaches the banner or the speech, while the
		// kind 3 push that follows does.
		push(topic, "{\"type\":\"12\",\"driver\":\"1\",\"content\":\"出租车专用通知\"}");
		push(topic, "{\"type\":\"12\",\"driver\":\"3\",\"content\":\"京津高速拥堵\"}");
		waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
		assertEquals("京津高速拥堵", text(main, R.id.tv_inform));
		assertTrue(spoken().contains("京津高速拥堵"));
		assertFalse(spoken().contains("出租车专用通知"));

		push(topic, "{\"type\":\"12\",\"driver\":\"3\",\"content\":\"机场路畅通\"}");
		// The second banner counts as queued only once some thread whose stack includes
		// InformReceiver sits in WAITING, so the clock is advanced only after that.
		waitFor("the second banner to wait its turn", () -> Thread.getAllStackTraces().entrySet().stream()
				.anyMatch(e -> e.getKey().getState() == Thread.State.WAITING && Arrays.stream(e.getValue())
						.anyMatch(f -> f.getClassName().contains("InformReceiver"))));
		// At 7900 ms the first banner still shows; another 200 ms passes the 8000 ms mark, and the
		// queued banner replaces it.
		advance(7900);
		assertEquals("京津高速拥堵", text(main, R.id.tv_inform));
		advance(200);
		waitFor("the second banner", () -> text(main, R.id.tv_inform).equals("机场路畅通"));
		assertEquals(View.VISIBLE, banner.getVisibility());
		advance(8000);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void chatPushOpensTheChatAndARepliesGoesToThePassenger() throws Exception {
		startHome();
		push(topic, "{\"type\":\"200\",\"content\":\"师傅我在路口等你\",\"time\":\"" + System.currentTimeMillis()
				+ "\",\"p_phone\":\"13900000301\"}");
		ChatActivity chat = launch(ChatActivity.class, waitForStart(ChatActivity.class));
		// The title masks the middle four digits of the passenger's phone, which p_phone supplied.
		assertEquals("139****0301", text(chat, R.id.tv_title));
		ListView list = (ListView) chat.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("师傅我在路口等你", text(row(list, 0), R.id.tv_receive));

		click(chat, R.id.btn_send);
		// An empty send is refused with a toast and adds no row.
		waitForToast("请输入聊天内容");
		type(chat, R.id.et_content, "马上到\"路口\"");
		click(chat, R.id.btn_send);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("马上到\"路口\"", text(row(list, 1), R.id.tv_send));
		assertEquals("", text(chat, R.id.et_content));
		// Both the received and the sent message are stored under the passenger's phone.
		assertEquals(2, chatRows("13900000301"));
	}

	/** Each share reaches the drivers of the city as a banner: this app is one of them, on the city topic it subscribes. */
	@Test
	public void eachShareShowsItsBannerToTheCitysDriversTwiceAnHour() throws Exception {
		startHome();
		// Banner text starts with the driver's name, so the test waits until that name is saved in
		// the "info" preferences.
		waitFor("the driver's name", () -> app().getSharedPreferences("info", 0).getString("name", "").equals("刘师傅"));
		View banner = main.findViewById(R.id.ll_inform);
		String from = "来自刘师傅的分享，";
		click(main, R.id.tv_share);
		ShareActivity share = launch(ShareActivity.class, waitForStart(ShareActivity.class));
		// btn_one sends a fixed message built from the main screen's address and closes the share
		// screen.
		click(share, R.id.btn_one);
		waitFor("the first share's banner", () -> banner.getVisibility() == View.VISIBLE
				&& text(main, R.id.tv_inform).equals(from + main.addr + "附近，此段道路特别拥堵"));
		assertTrue(share.isFinishing());
		advance(8000);

		share = launch(ShareActivity.class, new Intent());
		type(share, R.id.et_content, "前方");
		click(share, R.id.btn_send);
		// "前方" has only two characters, below the five required, so the share is refused and the
		// screen stays open.
		waitForToast("分享消息不得少于5个字");
		assertFalse(share.isFinishing());
		type(share, R.id.et_content, "前方五百米事故");
		click(share, R.id.btn_send);
		waitForToast("分享成功");
		assertTrue(share.isFinishing());
		waitFor("the written share's banner", () -> banner.getVisibility() == View.VISIBLE
				&& text(main, R.id.tv_inform).equals(from + "前方五百米事故"));
		advance(8000);

		ShareActivity third = launch(ShareActivity.class, new Intent());
		click(third, R.id.btn_two);
		// A third share within the hour is refused and the screen stays open.
		waitForToast("每小时只能分享两次，60分钟后可再次分享");
		assertFalse(third.isFinishing());
		// Each earlier banner was let run out with advance(8000), so nothing shows while this
		// share is refused.
		assertEquals(View.GONE, banner.getVisibility());
		// an hour after the first share
		app().getSharedPreferences("13800000005", 0).edit().putLong("time", System.currentTimeMillis() - 3600001).commit();
		// With "time" backdated by one hour plus 1 ms, the same button is now accepted.
		click(third, R.id.btn_two);
		waitFor("the third share's banner", () -> banner.getVisibility() == View.VISIBLE
				&& text(main, R.id.tv_inform).equals(from + main.addr + "附近，此处订单量较多"));
	}

	@Test
	public void aNameWithQuotesIsSharedAsItIs() throws Exception {
		get("https://ride-api.example/stub/driver?id=11&name=%22%E5%88%98%22%5C");
		// The name set just before, which holds quotes and a backslash, must come through into the
		// banner exactly as stored.
		startHome();
		waitFor("the driver's name", () -> app().getSharedPreferences("info", 0).getString("name", "").equals("\"刘\"\\"));
		View banner = main.findViewById(R.id.ll_inform);
		click(launch(ShareActivity.class, new Intent()), R.id.btn_one);
		waitFor("the share's banner", () -> banner.getVisibility() == View.VISIBLE
				&& text(main, R.id.tv_inform).equals("来自\"刘\"\\的分享，" + main.addr + "附近，此段道路特别拥堵"));
	}

	@Test
	public void closeShutsTheShareScreenWhileThePushServiceIsDown() {
		// Launched without startHome, so no push service is running; close still finishes the
		// screen.
		ShareActivity share = launch(ShareActivity.class, new Intent());
		click(share, R.id.iv_close);
		assertTrue(share.isFinishing());
	}

	/**
	 * Counts one passenger's chat rows straight from the app's database, closing the cursor and
	 * the helper before returning.
	 */
	int chatRows(String passenger) {
		DatabaseHelper helper = new DatabaseHelper(app());
		Cursor c = helper.getReadableDatabase().rawQuery("select * from chat where p_phone=?", new String[] { passenger });
		int n = c.getCount();
		c.close();
		helper.close();
		return n;
	}
}
