// Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): names a drawable resource.
// Two descriptors of the same resource are equal.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
	}

	@Override
	public int hashCode() {
		return resourceId;
	}
}
