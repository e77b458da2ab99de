// Stand-in for the AMap 2D map SDK's UiSettings: not the real SDK; it only keeps the switches the app sets.
package com.amap.api.maps2d;

public class UiSettings {
	boolean myLocationButtonEnabled;
	boolean zoomControlsEnabled;
	boolean zoomGesturesEnabled = true;
	boolean scaleControlsEnabled;
	boolean compassEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
