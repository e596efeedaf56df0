// Stand-in for the Baidu map SDK's HeatMap (not served by any registry): the points of a heat map layer.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class HeatMap {

	private final List<LatLng> data;

	HeatMap(List<LatLng> data) {
		this.data = data;
	}

	public List<LatLng> getData() {
		return data;
	}

	public static class Builder {

		private Collection<LatLng> data;

		public Builder data(Collection<LatLng> data) {
			this.data = data;
			return this;
		}

		public HeatMap build() {
			return new HeatMap(new ArrayList<LatLng>(data));
		}
	}
}
