// Stand-in for the Baidu map SDK's Polyline (not served by any registry): a line through points on a BaiduMap.
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Polyline extends Overlay {

	private final List<LatLng> points;
	private final int color;

	Polyline(List<LatLng> points, int color) {
		this.points = points;
		this.color = color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
