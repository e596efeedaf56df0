// Stand-in for the Baidu map SDK's MarkerOptions (not served by any registry): builds a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Drawing hint only; nothing is drawn here. */
	public MarkerOptions rotate(float rotate) {
		return this;
	}

	/** Drawing hint only; nothing is drawn here. */
	public MarkerOptions flat(boolean flat) {
		return this;
	}

	/** Drawing hint only; nothing is drawn here. */
	public MarkerOptions anchor(float anchorX, float anchorY) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(position, icon);
	}
}
