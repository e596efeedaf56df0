// Stand-in for the Baidu map SDK's RoutePlanSearch (not served by any registry): plans straight-leg driving routes.
// A driving search answers, on the main looper, one route from the from-node through the pass-by nodes to the
// to-node; its length is the great-circle distance along them and its duration that length at 30 km/h.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {

	private static final double SPEED = 30 / 3.6; // metres per second

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	/** Releases the search: no answer comes after it. */
	public void destroy() {
		listener = null;
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		List<LatLng> nodes = new ArrayList<LatLng>();
		nodes.add(option.from.getLocation());
		for (PlanNode node : option.passBy)
			nodes.add(node.getLocation());
		nodes.add(option.to.getLocation());
		List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
		double metres = 0;
		for (int i = 1; i < nodes.size(); i++) {
			steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(nodes.get(i - 1), nodes.get(i))));
			metres += DistanceUtil.getDistance(nodes.get(i - 1), nodes.get(i));
		}
		DrivingRouteLine line = new DrivingRouteLine(RouteNode.location(option.from.getLocation()),
				RouteNode.location(option.to.getLocation()), steps, (int) Math.round(metres),
				(int) Math.round(metres / SPEED));
		final DrivingRouteResult result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Arrays.asList(line));
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}
}
