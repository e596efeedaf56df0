// Stand-in for the Baidu map SDK's PolylineOptions (not served by any registry): builds a Polyline.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;
	private int color = 0xff000000;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	/** Drawing hint only; nothing is drawn here. */
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(new ArrayList<LatLng>(points), color);
	}
}
