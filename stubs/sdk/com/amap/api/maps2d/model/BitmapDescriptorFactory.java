// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: not the real SDK; only fromResource.
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
