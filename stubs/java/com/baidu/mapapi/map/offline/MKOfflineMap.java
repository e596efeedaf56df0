// Stand-in for the Baidu map SDK's MKOfflineMap (not served by any registry): in-memory offline map downloads.
// A known city's map "downloads" in steps of 10% every 100 ms on the main looper, the listener told of each step;
// the records last for the process.
package com.baidu.mapapi.map.offline;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	/** The cities that have an offline map, by Baidu city code. */
	private static final Map<Integer, String> CITIES = new HashMap<Integer, String>();
	static {
		CITIES.put(131, "北京市");
		CITIES.put(289, "上海市");
		CITIES.put(257, "广州市");
		CITIES.put(340, "深圳市");
	}
	/** Downloads started, finished or paused, by city code. */
	private static final Map<Integer, MKOLUpdateElement> RECORDS = new HashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	/** Starts or resumes the download; false for a city without an offline map. */
	public boolean start(int cityId) {
		if (!CITIES.containsKey(cityId))
			return false;
		MKOLUpdateElement element = RECORDS.get(cityId);
		if (element == null) {
			element = new MKOLUpdateElement();
			element.cityName = CITIES.get(cityId);
			RECORDS.put(cityId, element);
		}
		if (element.status != MKOLUpdateElement.FINISHED && element.status != MKOLUpdateElement.DOWNLOADING) {
			element.status = MKOLUpdateElement.DOWNLOADING;
			step(cityId, element);
		}
		return true;
	}

	private void step(final int cityId, final MKOLUpdateElement element) {
		handler.postDelayed(new Runnable() {
			public void run() {
				element.ratio = Math.min(100, element.ratio + 10);
				if (element.ratio == 100)
					element.status = MKOLUpdateElement.FINISHED;
				else
					step(cityId, element);
				if (listener != null)
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
			}
		}, element, 100);
	}

	public boolean pause(int cityId) {
		return suspend(RECORDS.get(cityId));
	}

	private boolean suspend(MKOLUpdateElement element) {
		if (element == null || element.status != MKOLUpdateElement.DOWNLOADING)
			return false;
		element.status = MKOLUpdateElement.SUSPENDED;
		handler.removeCallbacksAndMessages(element);
		return true;
	}

	public boolean remove(int cityId) {
		MKOLUpdateElement element = RECORDS.remove(cityId);
		if (element != null)
			handler.removeCallbacksAndMessages(element);
		return element != null;
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		return RECORDS.get(cityId);
	}

	/** Pauses this instance's downloads and stops telling the listener. */
	public void destroy() {
		for (MKOLUpdateElement element : RECORDS.values())
			suspend(element);
		listener = null;
	}
}
