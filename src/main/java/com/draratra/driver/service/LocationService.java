/*
 * Wraps one LocationClient built from the given context and forwards listener registration,
 * options, start and stop to it. The client is shared, so an option change or a stop from one
 * screen affects every registered listener, not only the caller's.
 */
package com.draratra.driver.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one Baidu LocationClient, shared by the screens that need position fixes.
 */
public class LocationService {
	private LocationClient client;

	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
