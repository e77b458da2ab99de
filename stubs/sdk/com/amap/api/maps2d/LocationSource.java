// Stand-in for the AMap 2D map SDK's LocationSource: not the real SDK; written from this app's callers.
package com.amap.api.maps2d;

import android.location.Location;

/** 由应用实现的定位来源：地图开启定位层时调用 activate，关闭时调用 deactivate。 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** 地图自己的监听：定位来源把每次定位结果交给它（显示小蓝点）。 */
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
