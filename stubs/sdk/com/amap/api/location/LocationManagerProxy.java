// Stand-in for the AMap location SDK's LocationManagerProxy: not the real SDK; it hands the requests on
// to android.location.LocationManager ("lbs" = network provider, plus GPS unless setGpsEnable(false))
// and passes every fix to the listener as an AMapLocation on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static final String TAG = "LocationManagerProxy";
	private static LocationManagerProxy instance;

	private final Context app;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> wrappers = new HashMap<AMapLocationListener, LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		app = context.getApplicationContext();
		manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		// 每个 Application 一个 (测试里一个进程先后有多个 Application)
		if (instance == null || instance.app != context.getApplicationContext()) instance = new LocationManagerProxy(context);
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		LocationListener wrapper = wrapper(listener);
		String[] providers = "lbs".equals(provider)
				? (gpsEnable ? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
						: new String[] { LocationManager.NETWORK_PROVIDER })
				: new String[] { provider };
		Location last = null;
		for (String p : providers) {
			try {
				manager.requestLocationUpdates(p, minTime, minDistance, wrapper, Looper.getMainLooper());
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
			} catch (RuntimeException e) { // 无此 provider 或无定位权限
				Log.w(TAG, "provider " + p + ": " + e);
			}
		}
		// 和真 SDK 一样尽快给出第一次定位：有上次的位置就先交出去。
		if (last != null) {
			final Location first = last;
			final AMapLocationListener target = listener;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (wrappers.containsKey(target)) target.onLocationChanged(new AMapLocation(first));
				}
			});
		}
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener wrapper = wrappers.remove(listener);
		if (wrapper != null) manager.removeUpdates(wrapper);
	}

	/** 停止全部定位并释放；下次 getInstance 重新创建。 */
	public void destory() {
		for (LocationListener wrapper : wrappers.values()) manager.removeUpdates(wrapper);
		wrappers.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) instance = null;
		}
	}

	private LocationListener wrapper(final AMapLocationListener listener) {
		LocationListener wrapper = wrappers.get(listener);
		if (wrapper == null) {
			wrapper = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			wrappers.put(listener, wrapper);
		}
		return wrapper;
	}
}
