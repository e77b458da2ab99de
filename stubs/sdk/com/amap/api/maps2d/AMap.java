// Stand-in for the AMap 2D map SDK's AMap: not the real SDK; it keeps markers, route lines, the camera
// target and the my-location layer for MapView to draw.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	boolean myLocationEnabled;
	Location myLocation;
	LatLng cameraTarget;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<List<LatLng>> lines = new ArrayList<List<LatLng>>();

	/** 定位来源把结果交给地图：记下位置并重绘小蓝点。 */
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			view.postInvalidate();
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** true 时激活定位来源（调用其 activate），由 true 变为 false 时调用其 deactivate。 */
	public void setMyLocationEnabled(boolean enabled) {
		boolean was = myLocationEnabled;
		myLocationEnabled = enabled;
		if (enabled && !was && locationSource != null) {
			locationSource.activate(myLocationListener);
		} else if (!enabled && was && locationSource != null) {
			locationSource.deactivate();
		}
		view.postInvalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		// Only the target is kept: the zoom is ignored and nothing animates, unlike the SDK, which
		// moves the camera there at that zoom.
		cameraTarget = update.target;
		view.postInvalidate();
	}

	/** Stand-in only (used by WalkRouteOverlay): draws a polyline through the points. */
	public void addLine(List<LatLng> points) {
		lines.add(points);
		view.postInvalidate();
	}

	/** Stand-in only (used by WalkRouteOverlay): removes a line added with addLine. */
	public void removeLine(List<LatLng> points) {
		lines.remove(points);
		view.postInvalidate();
	}
}
