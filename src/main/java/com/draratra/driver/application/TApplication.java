package com.draratra.driver.application;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.draratra.driver.service.LocationService;

import java.util.LinkedList;
import java.util.List;

/**
 * The app's Application: starts the map SDK, holds the one location service, and keeps the opened
 * screens so that they can all be closed at once.
 */
public class TApplication extends Application {
	private static TApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SDKInitializer.initialize(getApplicationContext());
		locationService = new LocationService(getApplicationContext());
	}

	public static TApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Closes every screen added with addActivity (the login after a remote log-out uses it to drop
	 * the old screens before it opens the main screen again).
	 */
	public void exit(int code) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
