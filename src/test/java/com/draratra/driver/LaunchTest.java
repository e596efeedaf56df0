package com.draratra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draratra.driver.activity.GuideActivity;
import com.draratra.driver.activity.StartActivity;
import com.draratra.driver.service.MqttService;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunShowsTheGuideAfterTheVersionCheck() {
		StartActivity start = launch(StartActivity.class, new Intent());
		waitFor("the version check", () -> !start.getSharedPreferences("version", 0).getString("versionName", "").isEmpty());
		advance(3000);
		waitForStart(GuideActivity.class);
		assertTrue(start.isFinishing());
	}
}
