// Stand-in for the Baidu map SDK's MapView (not served by any registry): a plain view that holds its BaiduMap.
// Nothing renders map tiles; the map's info window view is shown as its child.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** There are no zoom controls to show or hide. */
	public void showZoomControls(boolean show) {
	}

	/** No rendering to resume, pause or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
