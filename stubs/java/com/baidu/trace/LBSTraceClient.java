// Stand-in for the Baidu trace SDK's LBSTraceClient (not served by any registry): records and answers tracks.
// While a trace is started, each fix the LocationClient stand-in delivers is recorded (time in seconds, lat, lon) in
// a track per entity name that lasts until reset(); queries answer on the main looper from that track, in the
// JSON the trace service sends.
package com.baidu.trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class LBSTraceClient {

	/** Recorded points by entity name: {time in seconds, latitude, longitude}. */
	private static final Map<String, List<double[]>> TRACKS = new HashMap<String, List<double[]>>();
	/** Entity names being traced. */
	private static final Set<String> TRACING = new HashSet<String>();

	static {
		LocationClient.watchFixes(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				if (location.getLocType() != BDLocation.TypeGpsLocation)
					return;
				for (String entity : TRACING)
					track(entity).add(new double[] { System.currentTimeMillis() / 1000,
							location.getLatitude(), location.getLongitude() });
			}
		});
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Not part of the SDK: a new run of the app (a test) starts with no trace running and no tracks recorded. */
	public static void reset() {
		TRACKS.clear();
		TRACING.clear();
	}

	public LBSTraceClient(Context context) {
	}

	/** Points are taken as the location fixes come, so the gather and pack intervals change nothing here. */
	public void setInterval(int gatherInterval, int packInterval) {
	}

	public void startTrace(Trace trace) {
		TRACING.add(trace.entityName);
	}

	public void startTrace(Trace trace, final OnStartTraceListener listener) {
		startTrace(trace);
		handler.post(new Runnable() {
			public void run() {
				listener.onTraceCallback(0, "成功");
			}
		});
	}

	public void stopTrace(Trace trace, final OnStopTraceListener listener) {
		TRACING.remove(trace.entityName);
		handler.post(new Runnable() {
			public void run() {
				listener.onStopTraceSuccess();
			}
		});
	}

	/** Metres along the entity's points recorded from startTime to endTime (seconds), as {"distance": ...}. */
	public void queryDistance(long serviceId, String entityName, int isProcessed, String processOption,
			String supplementMode, int startTime, int endTime, final OnTrackListener listener) {
		List<double[]> points = between(entityName, startTime, endTime);
		double distance = 0;
		for (int i = 1; i < points.size(); i++)
			distance += DistanceUtil.getDistance(new LatLng(points.get(i - 1)[1], points.get(i - 1)[2]),
					new LatLng(points.get(i)[1], points.get(i)[2]));
		final JSONObject answer = answer(entityName);
		try {
			answer.put("distance", Math.round(distance * 100) / 100.0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryDistanceCallback(answer.toString());
			}
		});
	}

	/** One page (pageIndex from 1) of the entity's points from startTime to endTime, each as [lon,lat]. */
	public void queryHistoryTrack(long serviceId, String entityName, int simpleReturn, int isProcessed,
			String processOption, int startTime, int endTime, int pageSize, int pageIndex,
			final OnTrackListener listener) {
		List<double[]> points = between(entityName, startTime, endTime);
		JSONArray page = new JSONArray();
		final JSONObject answer = answer(entityName);
		try {
			for (int i = (pageIndex - 1) * pageSize; i < Math.min(points.size(), pageIndex * pageSize); i++)
				page.put(new JSONArray().put(points.get(i)[2]).put(points.get(i)[1]));
			answer.put("total", points.size());
			answer.put("size", page.length());
			answer.put("points", page);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryHistoryTrackCallback(answer.toString());
			}
		});
	}

	private static List<double[]> track(String entityName) {
		List<double[]> track = TRACKS.get(entityName);
		if (track == null) {
			track = new ArrayList<double[]>();
			TRACKS.put(entityName, track);
		}
		return track;
	}

	private static List<double[]> between(String entityName, int startTime, int endTime) {
		List<double[]> points = new ArrayList<double[]>();
		for (double[] point : track(entityName))
			if (point[0] >= startTime && point[0] <= endTime)
				points.add(point);
		return points;
	}

	private static JSONObject answer(String entityName) {
		try {
			return new JSONObject().put("status", 0).put("message", "成功").put("entity_name", entityName);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
