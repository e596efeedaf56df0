package com.draratra.driver.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route on a BaiduMap: a line through its steps' points, and a start and an end
 * marker where getStartMarker / getTerminalMarker give an icon (none where they give null).
 * Subclasses choose the icons and the line colour.
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	private BaiduMap baiduMap;
	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	public void addToMap() {
		List<LatLng> points = getPoints();
		if (points.size() >= 2) {
			baiduMap.addOverlay(new PolylineOptions().points(points).width(10)
					.color(getLineColor()));
		}
		BitmapDescriptor start = getStartMarker();
		if (start != null) {
			baiduMap.addOverlay(new MarkerOptions()
					.position(routeLine.getStarting().getLocation()).icon(start));
		}
		BitmapDescriptor terminal = getTerminalMarker();
		if (terminal != null) {
			baiduMap.addOverlay(new MarkerOptions()
					.position(routeLine.getTerminal().getLocation()).icon(terminal));
		}
	}

	/** Moves and zooms the map so that the whole route is in view. */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(routeLine.getStarting().getLocation());
		builder.include(routeLine.getTerminal().getLocation());
		for (LatLng point : getPoints()) {
			builder.include(point);
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	public int getLineColor() {
		return 0xff3a80f6;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** The route's markers open nothing. */
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	private List<LatLng> getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		return points;
	}
}
