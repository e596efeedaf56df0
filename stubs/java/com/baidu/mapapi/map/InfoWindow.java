// Stand-in for the Baidu map SDK's InfoWindow (not served by any registry): a view shown over a point of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;

	/** Nothing is drawn at map positions here, so only the view is kept (the map view shows it). */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}
}
