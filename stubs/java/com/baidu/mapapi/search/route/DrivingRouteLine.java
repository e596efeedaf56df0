// Stand-in for the Baidu map SDK's DrivingRouteLine (not served by any registry): a route of straight steps.
// One step between each pair of nodes; length in metres, duration in seconds.
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

public class DrivingRouteLine {

	/** One leg of the route, from one node to the next. */
	public static class DrivingStep {

		private final List<LatLng> wayPoints;

		DrivingStep(List<LatLng> wayPoints) {
			this.wayPoints = wayPoints;
		}

		public List<LatLng> getWayPoints() {
			return wayPoints;
		}
	}

	private final RouteNode starting;
	private final RouteNode terminal;
	private final List<DrivingStep> steps;
	private final int distance;
	private final int duration;

	DrivingRouteLine(RouteNode starting, RouteNode terminal, List<DrivingStep> steps, int distance, int duration) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = steps;
		this.distance = distance;
		this.duration = duration;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<DrivingStep> getAllStep() {
		return steps;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
