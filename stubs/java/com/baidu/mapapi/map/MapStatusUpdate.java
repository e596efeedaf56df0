// Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry): a change of centre and/or zoom.
// Or a box to fit in the map view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public class MapStatusUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	/** A null target or NaN zoom keeps the current value. */
	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = null;
	}

	MapStatusUpdate(LatLngBounds bounds) {
		this.target = null;
		this.zoom = Float.NaN;
		this.bounds = bounds;
	}

	MapStatus apply(MapStatus current, int width, int height) {
		if (bounds == null)
			return new MapStatus(target != null ? target : current.target,
					Float.isNaN(zoom) ? current.zoom : zoom);
		// Centre on the box; at zoom z a pixel covers 2^(18-z) metres, so pick the z that fits the box in the view
		// (levels 3 to 21). Without a laid-out view or with a one-point box the zoom is kept.
		LatLng ne = bounds.northeast, sw = bounds.southwest;
		LatLng centre = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
		double across = DistanceUtil.getDistance(new LatLng(centre.latitude, sw.longitude),
				new LatLng(centre.latitude, ne.longitude));
		double down = DistanceUtil.getDistance(new LatLng(sw.latitude, centre.longitude),
				new LatLng(ne.latitude, centre.longitude));
		if (width <= 0 || height <= 0 || across + down == 0)
			return new MapStatus(centre, current.zoom);
		double metresPerPixel = Math.max(across / width, down / height);
		double fit = 18 - Math.log(metresPerPixel) / Math.log(2);
		return new MapStatus(centre, (float) Math.max(3, Math.min(21, Math.floor(fit))));
	}
}
