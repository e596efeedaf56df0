/*
 * Chooses car-pooling orders by long-pressing rows of the main screen's order history, then plans
 * a route through them in PlanActivity and reads the drawn route back off the map. Only
 * car-pooling drivers may choose, finished or cancelled orders are refused, and at most five can
 * be chosen. Pressing a chosen order again unchooses it. The stops helper turns the route's
 * polylines into an ordered list of points so each stop can be checked.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.PlanActivity;
import com.draratra.driver.activity.SearchActivity;
import com.draratra.driver.activity.StartGuideActivity;
import com.liucanwen.citylist.CityListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Route planning through chosen car-pooling orders (long press in the history list → PlanActivity). */
public class PlanTest extends PoolTestBase {

	@Test
	public void dropOffRouteThroughTheChosenOrdersToASearchedPlace() throws Exception {
		// Sets order 302 to driver 11 and status 2 before login, so that together with 301 there
		// are two orders to choose.
		order("302&driver=11&status=2");
		MainActivity main = loginAndOpenMain("13800000005");
		ListView list = settledHistory(main);
		longPress(list, "302");
		longPress(list, "301");
		click(main, R.id.rl_choose_end);
		PlanActivity plan = launch(PlanActivity.class, waitForStart(PlanActivity.class));

		click(plan, R.id.ll_point);
		Intent asked = waitForStart(SearchActivity.class);
		SearchActivity search = launch(SearchActivity.class, asked);
		assertEquals("北京市", text(search, R.id.tv_city));
		type(search, R.id.search_cet, "天津站");
		ListView places = (ListView) search.findViewById(R.id.listview);
		advance(100);
		// Searching in 北京市 finds no place for 天津站; the list fills only after the city is switched.
		assertEquals(0, places.getAdapter().getCount());

		click(search, R.id.tv_city);
		Intent cityAsked = waitForStart(CityListActivity.class);
		CityListActivity cities = launch(CityListActivity.class, cityAsked);
		ListView cityList = (ListView) ((ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0);
		cityList.performItemClick(null, 4, 4); // 天津市
		// The chosen city goes back to the search screen as the result of the intent it started.
		returnResult(cities, search, cityAsked);
		assertEquals("天津市", text(search, R.id.tv_city));
		type(search, R.id.search_cet, "天津站");
		waitFor("the place list", () -> places.getAdapter().getCount() == 1);
		places.performItemClick(null, 0, 0);
		// Returning the single place to PlanActivity shows its address and starts planning the
		// route.
		returnResult(search, plan, asked);

		assertEquals("河北区新纬路1号", text(plan, R.id.tv_end));
		waitFor("the route", () -> plan.findViewById(R.id.btn_point_s).getVisibility() == View.VISIBLE);
		List<LatLng> stops = stops(plan);
		// Four stops: the driver's position, the two drop-offs in the order their rows were
		// pressed, then the searched place.
		assertEquals(4, stops.size());
		assertAt(main.lat, main.lon, stops.get(0));
		assertAt(39.1300, 117.2000, stops.get(1)); // 302's drop-off
		assertAt(39.1250, 117.1900, stops.get(2)); // 301's drop-off
		assertAt(39.1365, 117.2104, stops.get(3)); // 天津站

		click(plan, R.id.btn_point_s);
		// The start button hands the planned route to the in-app guide.
		assertNotNull(waitForStart(StartGuideActivity.class).getSerializableExtra("routePlanNode"));
	}

	@Test
	public void onlyOpenOrdersUpToFiveAreChosen() throws Exception {
		// Five orders of driver 11 with status 2, plus 301, make six candidates against the
		// five-order limit.
		for (String id : new String[] { "101", "102", "103", "202", "302" }) {
			order(id + "&driver=11&status=2&o_type=5");
		}
		// Orders 401 and 402 get driver 11 but not status 2, and long presses refuse them as
		// finished and cancelled.
		order("401&driver=11");
		order("402&driver=11");
		MainActivity main = loginAndOpenMain("13800000005");
		ListView list = settledHistory(main);
		longPress(list, "401");
		waitForToast("该订单已完成，无须规划线路");
		longPress(list, "402");
		waitForToast("该订单已取消，无须规划线路");
		// A refused press chooses nothing, so the choose bar stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.rl_choose_start).getVisibility());

		for (String id : new String[] { "101", "102", "103", "202", "301" }) {
			longPress(list, id);
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_choose_start).getVisibility());
		longPress(list, "302");
		waitForToast("最多可规划5个订单的线路");
		// Pressing 101 again unchooses it, which frees a place for 302.
		longPress(list, "101");
		longPress(list, "302");
		click(main, R.id.rl_choose_start);
		PlanActivity plan = launch(PlanActivity.class, waitForStart(PlanActivity.class));
		// With five orders chosen, the plan map holds exactly five overlays.
		assertEquals(5, ((MapView) plan.findViewById(R.id.mapview)).getMap().getOverlays().size());
	}

	@Test
	public void planningIsForCarPoolingDriversOnly() {
		MainActivity main = loginAndOpenMain("13800000001");
		// 13800000001 is not a car-pooling driver, so any press is refused.
		longPress(settledHistory(main), "401");
		waitForToast("该功能仅限区间拼车司机使用");
	}

	@Test
	public void longPressOnTheLoadMoreRowChoosesNothing() {
		MainActivity main = loginAndOpenMain("13800000005");
		ListView list = settledHistory(main);
		// The last adapter position is the load-more row, and pressing it must choose nothing.
		int more = list.getAdapter().getCount() - 1;
		list.getOnItemLongClickListener().onItemLongClick(list, null, more, more);
		assertEquals(View.GONE, main.findViewById(R.id.rl_choose_start).getVisibility());
	}

	private static void assertAt(double lat, double lon, LatLng p) {
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lon, p.longitude, 1e-9);
	}

	private void longPress(ListView list, String id) {
		int r = row(list, id);
		// Calls the long-click listener directly, with no view and the row's position used as both
		// position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, r, r);
	}

	/** The planned route's stops: its line's points without the repeats where one leg meets the next. */
	private static List<LatLng> stops(PlanActivity plan) {
		List<LatLng> stops = new ArrayList<LatLng>();
		for (Overlay o : ((MapView) plan.findViewById(R.id.mapview)).getMap().getOverlays()) {
			if (o instanceof Polyline) {
				for (LatLng p : ((Polyline) o).getPoints()) {
					// Only the last added point is compared, so a point ending one leg and
					// starting the next is kept once: legs A-B and B-C give A, B, C. The
					// comparison is exact on both coordinates.
					LatLng last = stops.isEmpty() ? null : stops.get(stops.size() - 1);
					if (last == null || last.latitude != p.latitude || last.longitude != p.longitude) {
						stops.add(p);
					}
				}
			}
		}
		return stops;
	}
}
