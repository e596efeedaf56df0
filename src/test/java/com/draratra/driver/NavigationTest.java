/*
 * Drives order 301's car-pooling screen into its navigation chooser and checks each outcome: the
 * in-app guide starting from the driver's position, a refusal when the driver is already close, a
 * wait message with no fix, a missing-app message for the other map, and the GPS settings prompt.
 * The navigation tests go pickupScreen, then choose, then a check. Because choose hands the
 * chooser's result back to the order screen, what is tested is the order screen's own handling of
 * that result.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.draratra.driver.activity.CarPoolingInfoActivity;
import com.draratra.driver.activity.GPSDialog;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.NavigationActivity;
import com.draratra.driver.activity.StartGuideActivity;

import org.junit.Test;

/** Navigation from the car-pooling order screen (NavigationActivity chooser, request 1063), and the GPS prompt. */
public class NavigationTest extends PoolTestBase {

	@Test
	public void inAppNavigationOpensTheGuideFromTheDriversPosition() {
		MainActivity main = loginAndOpenMain("13800000005");
		choose(pickupScreen(main), R.id.btn_baidu);
		Intent guide = waitForStart(StartGuideActivity.class);
		BNRoutePlanNode from = (BNRoutePlanNode) guide.getSerializableExtra("routePlanNode");
		// The guide's start must match the coordinates the main screen holds, to within 1e-9
		// degrees.
		assertEquals(main.lat, from.getLatitude(), 1e-9);
		assertEquals(main.lon, from.getLongitude(), 1e-9);
		launch(StartGuideActivity.class, guide);
	}

	@Test
	public void underFiftyMetresNeedsNoNavigation() {
		System.setProperty("baidu.location", "39.9052,116.4082"); // about 28 m from 301's pickup
		choose(pickupScreen(loginAndOpenMain("13800000005")), R.id.btn_baidu);
		waitForToast("距离目的地过近，无需导航");
		assertNoGuide();
	}

	@Test
	public void withoutAFixNothingIsPlanned() {
		System.setProperty("baidu.location", "off");
		choose(pickupScreen(openMain("13800000005")), R.id.btn_baidu);
		waitForToast("正在获取定位中，请稍后重试");
	}

	@Test
	public void theOtherMapAppMustBeInstalled() {
		choose(pickupScreen(loginAndOpenMain("13800000005")), R.id.btn_gaode);
		waitForToast("您的手机中未发现高德地图");
		assertNoGuide();
	}

	@Test
	public void withGpsOffTheMainScreenAsksToSwitchItOn() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		openMain("13800000005");
		GPSDialog dialog = launch(GPSDialog.class, waitForStart(GPSDialog.class));
		click(dialog, R.id.btn_content_confirm);
		// Confirming the dialog must send the driver to the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
	}

	/** Nothing navigates: neither the in-app guide nor the map app was started. */
	private void assertNoGuide() {
		// The one-second advance lets any delayed start appear before the started intents are
		// drained.
		advance(1000);
		// Every intent started since the tap is checked, so a guide or map-app launch queued
		// behind another start still fails the test.
		for (Intent i; (i = nextStarted()) != null;) {
			assertNull(i.getPackage());
			assertFalse(i.getComponent().getClassName().equals(StartGuideActivity.class.getName()));
		}
	}

	private CarPoolingInfoActivity pickupScreen(MainActivity main) {
		CarPoolingInfoActivity cp = openOrder(main, "301", CarPoolingInfoActivity.class);
		// Waits until the title shows the pickup leg, so the chooser is opened while the order is
		// still on its way to the passenger.
		waitFor("the pickup leg", () -> text(cp, R.id.tv_title).equals("去接乘客"));
		return cp;
	}

	/** Opens the chooser from the order screen, taps a way to navigate and hands the answer back. */
	private void choose(CarPoolingInfoActivity cp, int button) {
		click(cp, R.id.iv_position);
		Intent asked = waitForStart(NavigationActivity.class);
		NavigationActivity chooser = launch(NavigationActivity.class, asked);
		click(chooser, button);
		// The result goes back to the order screen as the answer to the intent it started, and
		// that is where the chosen way is acted on.
		returnResult(chooser, cp, asked);
	}
}
