// Stand-in for the AMap location SDK's AMapLocation: not the real SDK; a copy of a device fix from
// android.location.LocationManager, with error code 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/**
	 * Always 0 here, unlike the SDK's failure codes.
	 */
	private final AMapException exception = new AMapException(0);

	AMapLocation(Location fix) {
		super(fix);
	}

	public AMapException getAMapException() {
		return exception;
	}
}
