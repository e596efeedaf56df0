// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): keeps what the app puts on the map.
// That is the overlays, status, location data, heat map, info window and listeners.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
	private OnMapStatusChangeListener statusChangeListener;
	// Starts over central Beijing at zoom 12.
	private MapStatus status = new MapStatus(new LatLng(39.9042, 116.4074), 12f);
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private HeatMap heatMap;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays)
			overlay.map = null;
		overlays.clear();
		hideInfoWindow();
	}

	/** What the map holds, in drawing order (the last is on top). */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view);
	}

	private void hideInfoWindow() {
		if (infoWindow != null)
			mapView.removeView(infoWindow.view);
		infoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListeners.add(listener);
	}

	public void removeMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListeners.remove(listener);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = update.apply(status, mapView.getWidth(), mapView.getHeight());
		if (statusChangeListener != null)
			statusChangeListener.onMapStatusChangeStart(status);
		status = next;
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	/** No animation here: the new status is set at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (!enabled)
			locationData = null;
	}

	/** Kept only while the location layer is enabled, as the map shows it only then. */
	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled)
			locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void addHeatMap(HeatMap heatMap) {
		this.heatMap = heatMap;
	}

	public HeatMap getHeatMap() {
		return heatMap;
	}
}
