/*
 * Exercises the main screen's home list. Row 0 is the line card, row 1 holds the reservation list,
 * and the rows after them are stored messages, newest first. Tests push notices, payments,
 * reservations and stats, then check the rows, the spoken text, the screens each row opens, and
 * what the server and preferences hold. The line card tests change direction, line and seat count,
 * and check the limits the card enforces. One test builds and lays out the home list by hand at a
 * fixed size to show that a reservation list lying below the screen still gets its full height.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.draratra.driver.activity.AllLineActivity;
import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.InformActivity;
import com.draratra.driver.activity.QueueActivity;
import com.draratra.driver.activity.SettingsActivity;
import com.draratra.driver.activity.WebActivity;
import com.draratra.driver.adapter.YYOrederAdapter;
import com.draratra.driver.entity.Order;
import com.draratra.driver.util.PublicUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class HomeTest extends HomeTestBase {

	@Test
	public void noticeAndPaymentPushesListSpeakOpenAndDelete() throws Exception {
		startHome();
		ListView list = messages();
		// Notices are dated in the current year, and the row shows such a full timestamp as month,
		// day and time without the year.
		String year = new SimpleDateFormat("yyyy").format(new Date());
		// the notice on the phone's own topic, the one that login reported to the server
		String device = new JSONObject(get("https://ride-api.example/stub/driver?id=11")).getString("dcode");
		// The device code comes from the driver record that login updated, so this push goes to
		// the phone's own topic rather than the shared one.
		push(device, "{\"type\":\"1\",\"date\":\"" + year + "-01-02 08:30:00\",\"message\":\"明日道路施工\"}");
		// The count includes the card and the reservation row, so 3 means one message and 4 means
		// two.
		waitFor("the notice row", () -> list.getAdapter().getCount() == 3);
		assertTrue(spoken().contains("明日道路施工"));
		push(topic, "{\"type\":\"3\",\"date\":\"" + year + "-01-02 09:00:00\",\"message\":\"乘客已付款60元\"}");
		waitFor("the payment row", () -> list.getAdapter().getCount() == 4);
		assertTrue(spoken().contains("乘客已付款60元"));

		// newest first: the payment row, then the notice
		assertEquals("收款消息", text(row(list, 2), R.id.tv_type));
		assertEquals("乘客已付款60元", text(row(list, 2), R.id.tv_content));
		assertEquals("1月2日 08:30", text(row(list, 3), R.id.tv_time));
		// Opening the notice row passes its type, full time and content on to the info screen.
		list.performItemClick(row(list, 3), 3, 3);
		Intent open = waitForStart(InformActivity.class);
		InformActivity inform = launch(InformActivity.class, open);
		assertEquals("通知消息", text(inform, R.id.tv_title));
		assertEquals(year + "-01-02 08:30:00", text(inform, R.id.tv_time));
		assertEquals("明日道路施工", text(inform, R.id.tv_content));

		// Deleting the payment row removes it from the list and from the info table, and the
		// notice moves up into its place.
		row(list, 2).findViewById(R.id.iv_delect).performClick();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("明日道路施工", text(row(list, 2), R.id.tv_content));
		assertEquals(1, infoRows());
	}

	@Test
	public void aNoticeDatedInAnotherFormShowsItsDateAsSent() throws Exception {
		startHome();
		ListView list = messages();
		// A date without a time is not the full timestamp form, so the row shows it as it was
		// sent.
		push(topic, "{\"type\":\"1\",\"date\":\"2026-01-02\",\"message\":\"明日道路施工\"}");
		waitFor("the notice row", () -> list.getAdapter().getCount() == 3);
		assertEquals("2026-01-02", text(row(list, 2), R.id.tv_time));
	}

	@Test
	public void reservationPushAddsARowThatOpensTheOrderUntilThePassengerIsPickedUp() throws Exception {
		// Reservation 302 at status 2 for driver 11, so it can still be confirmed.
		order("302&status=2&driver=11");
		startHome();
		// The reservation list sits inside row 1 of the home list.
		ListView yy = (ListView) row(messages(), 1).findViewById(R.id.listView);
		push(topic, "{\"type\":\"0\",\"id\":\"302\",\"yytime\":\"2030-01-03 08:00\",\"start_addr\":\"北京\","
				+ "\"end_addr\":\"天津\",\"start_lonlat\":\"39.9100,116.4000\",\"end_lonlat\":\"39.1300,117.2000\"}");
		waitFor("the reservation row", () -> yy.getAdapter().getCount() == 1);
		assertTrue(spoken().contains("您有一个预约订单，请注意预约时间"));
		assertEquals("2030-01-03 08:00", text(row(yy, 0), R.id.tv_yytime));

		// first visit: confirm the reservation; second: the passenger is on board
		for (String step : new String[] { "确定预约", "乘客已上车" }) {
			yy.performItemClick(row(yy, 0), 0, 0);
			CarPoolingInfoActivity info = launch(CarPoolingInfoActivity.class, waitForStart(CarPoolingInfoActivity.class));
			waitFor(step, () -> text(info, R.id.btn_already).equals(step));
			click(info, R.id.btn_already);
			// The first visit ends when confirming closes the screen; the second ends when
			// boarding removes the row from the reservation list.
			waitFor(step + " done", () -> step.equals("确定预约") ? info.isFinishing() : yy.getAdapter().getCount() == 0);
		}
		// Boarding moves the order to status 3.
		assertEquals("3", order("302").getString("status"));
	}

	/**
	 * The home list as MainFragment builds it on the default screen (320x470): the line card fills it, so the
	 * reservation list below (the second header) has not been laid out yet when a reminder grows it.
	 */
	@Test
	public void aReservationListBelowTheScreenGrowsAndShowsWhenScrolledTo() {
		// Inflating fragment_main twice gives two separate ListViews: the home list and the nested
		// reservation list.
		LayoutInflater inflater = LayoutInflater.from(app());
		ListView home = (ListView) inflater.inflate(R.layout.fragment_main, null);
		ListView yy = (ListView) inflater.inflate(R.layout.fragment_main, null);
		View card = new View(app());
		// A 600 px card is taller than the 470 px screen, so the reservation header starts below
		// the visible area.
		card.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 600));
		home.addHeaderView(card, null, false);
		home.addHeaderView(yy);
		home.setAdapter(new ArrayAdapter<String>(app(), android.R.layout.simple_list_item_1, new String[0]));
		Runnable layOut = () -> {
			home.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
			home.layout(0, 0, 320, 470);
		};
		// The first pass lays out only the card, leaving yy unmeasured.
		layOut.run();

		yy.setAdapter(new YYOrederAdapter(app(), Arrays.asList(new Order("302", "", "", "北京", "天津", "", "", "", "", "",
				"", "", "2030-01-03 08:00", "", "116.4000", "39.9100", "117.2000", "39.1300", "", "", "", "", false))));
		// The height the helper sets here is what yy must get once it is scrolled into view, as
		// the last assertion checks.
		PublicUtil.setListViewHeightBasedOnChildren(yy);
		home.requestLayout();   // the next frame lays the home list out again, the reservation list still below
		layOut.run();
		// Selecting position 1 scrolls to the reservation header, so the next pass lays it out.
		home.setSelection(1);
		layOut.run();
		assertEquals(home, yy.getParent());
		assertTrue(yy.getHeight() > 0);
		assertEquals(yy.getLayoutParams().height, yy.getHeight());
	}

	@Test
	public void lineCardSwapsDirectionOnlyWithNoTripUnderWay() throws Exception {
		startHome();
		View card = row(messages(), 0);
		// From the server, the card shows the line 北京 to 天津 with the driver off duty and the seat
		// row hidden.
		waitFor("the line card", () -> text(card, R.id.tv_startPlace).equals("北京"));
		assertEquals("天津", text(card, R.id.tv_endPlace));
		assertEquals("您已下班", text(card, R.id.tv_degree));
		assertEquals(View.GONE, card.findViewById(R.id.ll_number).getVisibility());

		// order 301 is still on its way to the pickup
		card.findViewById(R.id.ll_swerve).performClick();
		// The swap is refused while order 301 is still under way, and the card keeps its
		// direction.
		waitForToast("行程中不能换向");
		assertEquals("北京", text(card, R.id.tv_startPlace));

		// With 301 at status 6, the swap is accepted and also saved in the "line" preferences.
		order("301&status=6");
		card.findViewById(R.id.ll_swerve).performClick();
		waitForToast("换向成功");
		assertEquals("天津", text(card, R.id.tv_startPlace));
		assertEquals("北京", text(card, R.id.tv_endPlace));
		assertEquals("天津", app().getSharedPreferences("line", 0).getString("startPlace", ""));
	}

	@Test
	public void choosingALineRefreshesTheCardAndSeatsStayWithinZeroToSix() throws Exception {
		startHome();
		View card = row(messages(), 0);
		waitFor("the line card", () -> text(card, R.id.tv_endPlace).equals("天津"));
		SettingsActivity settings = launch(SettingsActivity.class, new Intent());
		click(settings, R.id.ll_all_line);
		AllLineActivity lines = launch(AllLineActivity.class, waitForStart(AllLineActivity.class));
		ListView list = (ListView) lines.findViewById(R.id.listView);
		// Two lines are offered, and the current one is checked at position 0.
		waitFor("the lines", () -> list.getAdapter().getCount() == 2);
		assertEquals(0, list.getCheckedItemPosition());
		// Picking the second line changes the end to 廊坊 and shows the seat counter at 4.
		list.performItemClick(row(list, 1), 1, 1);
		waitFor("the new line on the card", () -> text(card, R.id.tv_endPlace).equals("廊坊"));
		waitForToast("切换成功");
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_number).getVisibility());
		assertEquals("4", text(card, R.id.tv_number));

		// Each step is a sign and the expected count, or "!" where the tap must be refused. From
		// 4, two plus taps reach 6 and a third is refused; minus taps then go down to 0 and one
		// more is refused.
		String[] steps = { "+5", "+6", "+!", "-5", "-4", "-3", "-2", "-1", "-0", "-!" };
		for (String step : steps) {
			card.findViewById(step.startsWith("+") ? R.id.iv_plus : R.id.iv_minus).performClick();
			if (step.endsWith("!")) {
				waitForToast(step.startsWith("+") ? "载客数最多为6人!" : "载客数不能少于0人!");
			} else {
				waitFor("seats " + step, () -> text(card, R.id.tv_number).equals(step.substring(1)));
				// Each accepted step is also stored on the server as the line's limit.
				assertEquals(step.substring(1), serverLine().getJSONObject("data").getString("limit"));
			}
		}
	}

	@Test
	public void statsPushAndTheQueueFollowTheDutyState() throws Exception {
		startHome();
		View card = row(messages(), 0);
		click(main, R.id.rl_circle);
		waitFor("on duty", () -> main.rl_work.getVisibility() == View.VISIBLE);
		// In this stats push, number sets the seats, count the cars on duty, order_count the
		// orders today, water the takings and deal the success rate.
		push(topic, "{\"type\":\"100\",\"ret\":\"200\",\"number\":\"3\",\"sort\":\"0\",\"count\":\"1\","
				+ "\"work\":\"0\",\"workst\":\"0\",\"deal\":\"90%\",\"water\":\"300\",\"order_count\":\"4\","
				+ "\"worktime\":\"6\"}");
		waitFor("the stats", () -> text(card, R.id.tv_order).equals("今日已抢 4 单"));
		assertEquals("3", text(card, R.id.tv_number));
		assertEquals("流水 300 元", text(card, R.id.tv_money));
		assertEquals("成交率 90%", text(card, R.id.tv_deal));
		assertEquals("您正在接单中(当前共1辆车)", text(card, R.id.tv_degree));
		// The seat number pushed is also saved in the "line" preferences.
		assertEquals("3", app().getSharedPreferences("line", 0).getString("number", ""));

		card.findViewById(R.id.btn_queue).performClick();
		QueueActivity queue = launch(QueueActivity.class, waitForStart(QueueActivity.class));
		ListView list = (ListView) queue.findViewById(R.id.listView);
		waitFor("the queue", () -> list.getAdapter().getCount() == 1);
		// Each queue row is the position, a dot and the driver's name.
		assertEquals("1.刘师傅", list.getAdapter().getItem(0));
	}

	@Test
	public void bannerAndPageLinksOpenTheirPages() throws Exception {
		startHome();
		View card = row(messages(), 0);
		ViewPager slides = (ViewPager) card.findViewById(R.id.vp_slide);
		// The slider holds three slides, and the first title is 司机竞赛.
		waitFor("the banner", () -> slides.getAdapter() != null && slides.getAdapter().getCount() == 3);
		assertEquals("司机竞赛", text(card, R.id.tv_slide_title));
		waitFor("the first picture", () -> slides.getChildCount() > 0
				&& ((ImageView) slides.getChildAt(0)).getDrawable() != null);
		// Tapping the first picture opens its page in WebActivity with the slide's title and URL.
		slides.getChildAt(0).performClick();
		Intent page = waitForStart(WebActivity.class);
		assertEquals("司机竞赛", page.getStringExtra("title"));
		assertEquals(PAGES + "jingsai", page.getStringExtra("url"));

		int[] links = { R.id.tv_jingsai, R.id.tv_miji, R.id.tv_zixun };
		String[] titles = { "竞赛", "秘籍", "咨询" };
		String[] urls = { "jingsai", "miji", "zixun" };
		// Each link pairs with a title and the page name appended to PAGES.
		for (int i = 0; i < links.length; i++) {
			card.findViewById(links[i]).performClick();
			page = waitForStart(WebActivity.class);
			assertEquals(titles[i], page.getStringExtra("title"));
			assertEquals(PAGES + urls[i], page.getStringExtra("url"));
		}
		// The last intent, 咨询, is launched to check that the web screen shows its title.
		WebActivity web = launch(WebActivity.class, page);
		assertEquals("咨询", text(web, R.id.tv_title));
	}

	/**
	 * Base of every page URL the card opens.
	 */
	static final String PAGES = "https://driver-portal.example/xxxs/index.php/Sectiondr/Active/";

	/** The driver's line as the server holds it. */
	JSONObject serverLine() throws Exception {
		// Reads the line with the ciraddr message, using the driver's id and token from the "user"
		// preferences.
		SharedPreferences user = app().getSharedPreferences("user", 0);
		return new JSONObject(get("https://ride-api.example/xxxs/index.php/Sectiondr/user/info?msg=ciraddr&sed_id="
				+ user.getString("id", "") + "&token=" + user.getString("token", "")));
	}
}
