// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): fixes from a system property.
// The position is read at each fix from the system property baidu.location:
//   "lat,lon[,cityCode,city,district,street]"  a GPS fix there (missing address parts are the default's), or
//   "off"                                       a failed fix (TypeServerError, no position or address).
// Unset, the fix is 39.9042,116.4074,131,北京市,东城区,长安街 (Beijing). Fixes come on the main looper: the first
// just after start(), then one every scan span (a span below 1000 ms gives a single fix per start()).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static final String[] DEFAULT = { "39.9042", "116.4074", "131", "北京市", "东城区", "长安街" };
	/** Told of every fix any client delivers (the trace stand-in records them). */
	private static final List<BDLocationListener> watchers = new ArrayList<BDLocationListener>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	/** Not part of the SDK: lets the trace stand-in see each fix delivered. */
	public static void watchFixes(BDLocationListener watcher) {
		watchers.add(watcher);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private void deliver() {
		BDLocation location = currentFix();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(location);
		for (BDLocationListener watcher : new ArrayList<BDLocationListener>(watchers))
			watcher.onReceiveLocation(location);
	}

	private static BDLocation currentFix() {
		String setting = System.getProperty("baidu.location", "");
		if (setting.trim().equals("off"))
			return new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE, 0f, null, null,
					null, null);
		String[] parts = setting.trim().length() == 0 ? DEFAULT : setting.split(",");
		String[] f = DEFAULT.clone();
		System.arraycopy(parts, 0, f, 0, Math.min(parts.length, f.length));
		return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(f[0].trim()),
				Double.parseDouble(f[1].trim()), 10f, f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim());
	}
}
