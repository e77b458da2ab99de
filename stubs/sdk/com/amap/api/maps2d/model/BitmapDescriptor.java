// Stand-in for the AMap 2D map SDK's BitmapDescriptor: not the real SDK; it only names a drawable resource
// (the stand-in MapView draws every marker as a plain dot).
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
