/*
 * Drives the start screen through each launch path while the test controls the clock: first run to
 * the guide, a saved account's own login to the main screen (or, when its password is refused, to
 * the login screen), no account to the login screen, and a retired version to the forced update.
 * Each test presets the "version" and "user" preferences before launching, moves the clock past
 * the delay, and then checks which screen was started and whether the start screen is finishing.
 */
package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.draratra.driver.activity.ForceUpdateDialog;
import com.draratra.driver.activity.GuideActivity;
import com.draratra.driver.activity.LoginActivity;
import com.draratra.driver.activity.MainActivity;
import com.draratra.driver.activity.StartActivity;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.PublicUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunShowsTheGuideAfterTheVersionCheck() {
		StartActivity start = launch(StartActivity.class, new Intent());
		// The guide path depends on "versionName" being empty at launch, and the version check
		// writes it. Waiting for a non-empty value means the check has answered before the clock
		// moves.
		waitFor("the version check", () -> !start.getSharedPreferences("version", 0).getString("versionName", "").isEmpty());
		advance(3000);
		waitForStart(GuideActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void aSavedAccountLogsInByItselfAndOpensTheMainScreen() {
		seenVersion();
		app().getSharedPreferences("user", 0).edit().putString("phone", "13800000003").putString("password", "123456").commit();
		StartActivity start = launch(StartActivity.class, new Intent());
		waitForLoginAnswer();
		assertEquals("9", start.getSharedPreferences("user", 0).getString("id", ""));
		// The login has already answered, yet nothing may start until the delay has run.
		assertNull(nextStarted());
		advance(3000);
		waitForStart(MainActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void aSavedAccountWhosePasswordNoLongerWorksGoesToTheLoginScreen() {
		seenVersion();
		app().getSharedPreferences("user", 0).edit().putString("phone", "13800000003").putString("password", "111111").commit();
		StartActivity start = launch(StartActivity.class, new Intent());
		waitForLoginAnswer();
		advance(3000);
		waitForStart(LoginActivity.class);
		waitForToast("密码错误");
		assertTrue(start.isFinishing());
	}

	@Test
	public void withNoSavedAccountTheLoginScreenOpensAfterThreeSeconds() {
		seenVersion();
		StartActivity start = launch(StartActivity.class, new Intent());
		// The push service is started at launch, before any delay runs.
		Intent push = shadowOf(start).getNextStartedService();
		assertEquals(MqttService.class.getName(), push.getComponent().getClassName());
		waitForTimer();
		// 2900 ms starts nothing and 100 ms more opens the login screen, so the delay is exactly
		// 3000 ms.
		advance(2900);
		assertNull(nextStarted());
		advance(100);
		waitForStart(LoginActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void leavingTheStartScreenWithinThreeSecondsOpensNothingLater() {
		seenVersion();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, new Intent()).setup();
		waitForTimer();
		// Destroying the screen before the delay ends must drop the pending step, so advancing
		// past it starts nothing.
		start.pause().stop().destroy();
		advance(3000);
		assertNull(nextStarted());
	}

	@Test
	public void aStoppedVersionOpensTheForcedUpdateAndGoesNoFurther() throws Exception {
		get("https://ride-api.example/stub/config?version_number=2.0&min_version=2.0");
		// The config call sets both the current and the minimum version to 2.0 before the launch.
		seenVersion();
		StartActivity start = launch(StartActivity.class, new Intent());
		Intent force = waitForStart(ForceUpdateDialog.class);
		assertEquals("您的版本已停用，请更新后再使用，谢谢", force.getStringExtra("content"));
		assertEquals("http://ride-api.example/xxxs/Public/app/driver.apk", force.getStringExtra("url"));
		advance(3000);
		// Once the forced update is open, the usual delay leads nowhere and the start screen stays
		// open.
		assertNull(nextStarted());
		assertFalse(start.isFinishing());
	}

	/** The installed version was seen before: no guide. */
	private void seenVersion() {
		// Storing the current version name makes the next launch treat this version as already
		// seen.
		app().getSharedPreferences("version", 0).edit().putString("versionName", PublicUtil.getVersionName(app())).commit();
	}

	/** Waits until requestLogin's answer has set the next screen's timer (its loading dialog closes then). */
	private void waitForLoginAnswer() {
		waitFor("the login's answer", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits until login() has set its delayed step (a task due later on the main looper). */
	private void waitForTimer() {
		// A main-looper task due after the current uptime means the delayed step is queued;
		// advancing the clock before that would run nothing.
		waitFor("login()'s timer", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
	}
}
