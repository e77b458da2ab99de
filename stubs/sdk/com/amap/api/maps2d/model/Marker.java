// Stand-in for the AMap 2D map SDK's Marker: not the real SDK; a marker added to the stand-in AMap.
package com.amap.api.maps2d.model;

public final class Marker {
	private final MarkerOptions options;
	private boolean removed;

	/** Stand-in only: AMap.addMarker creates it. */
	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	/** 从地图上去掉（下次重绘时不再画）。 */
	public void remove() {
		// No redraw is posted, unlike the SDK's immediate removal.
		removed = true;
	}

	/** Stand-in only: MapView skips removed markers. */
	public boolean isRemoved() {
		return removed;
	}
}
