// Stand-in for the AMap location SDK's AMapLocationListener: not the real SDK. It extends
// android.location.LocationListener, because the app's listeners also override its methods.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
