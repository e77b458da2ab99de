// Stand-in for the AMap 2D map SDK's WalkRouteOverlay: not the real SDK; it puts one walk path on the
// stand-in AMap as a line with a start marker, an end marker and a marker on each inner point.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {
	private final AMap map;
	private final WalkPath path;
	private final LatLonPoint start;
	private final LatLonPoint end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private List<LatLng> line;

	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.path = path;
		this.start = start;
		this.end = end;
	}

	public void addToMap() {
		line = new ArrayList<LatLng>();
		for (LatLonPoint p : path.getPoints()) line.add(toLatLng(p));
		if (line.isEmpty()) {
			line.add(toLatLng(start));
			line.add(toLatLng(end));
		}
		map.addLine(line);
		markers.add(map.addMarker(new MarkerOptions().position(toLatLng(start)).icon(getStartBitmapDescriptor())));
		for (int i = 1; i < line.size() - 1; i++) {
			markers.add(map.addMarker(new MarkerOptions().position(line.get(i)).icon(getWalkBitmapDescriptor())));
		}
		markers.add(map.addMarker(new MarkerOptions().position(toLatLng(end)).icon(getEndBitmapDescriptor())));
	}

	public void removeFromMap() {
		for (Marker m : markers) m.remove();
		markers.clear();
		if (line != null) map.removeLine(line);
		line = null;
	}

	/** 把相机移到路线中点，缩放级别按路线跨度估算。 */
	public void zoomToSpan() {
		List<LatLng> pts = new ArrayList<LatLng>();
		if (line != null) pts.addAll(line);
		pts.add(toLatLng(start));
		pts.add(toLatLng(end));
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : pts) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-5);
		// Zoom is log2(360 / span), at most 19, so a 0.01-degree span gives about 15.1; the SDK
		// overlay fits the camera to the points' bounds instead.
		float zoom = (float) Math.min(19, Math.log(360 / span) / Math.log(2));
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
	}

	protected BitmapDescriptor getStartBitmapDescriptor() {
		// Null here, so no start icon is set; the SDK overlay supplies a default one.
		return null;
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return null;
	}

	protected BitmapDescriptor getWalkBitmapDescriptor() {
		return null;
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
