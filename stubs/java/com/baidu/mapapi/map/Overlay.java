// Stand-in for the Baidu map SDK's Overlay (not served by any registry): something held by a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;

	public void remove() {
		if (map != null)
			map.overlays.remove(this);
		map = null;
	}
}
