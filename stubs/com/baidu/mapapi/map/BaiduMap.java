/* Stand-in for the Baidu map SDK (a renderer): keeps what the app sets so that it can be read; draws nothing. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public final List<Marker> markers = new ArrayList<Marker>();
	public MapStatus mapStatus = new MapStatus(null, 12f);
	public MyLocationData locationData;
	public boolean myLocationEnabled;
	public InfoWindow infoWindow;
	public OnMarkerClickListener onMarkerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/**
	 * Applies the update at once, with no animation, just as setMapStatus does.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}
}
