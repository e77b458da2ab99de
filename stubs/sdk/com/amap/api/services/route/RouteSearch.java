// Stand-in for the AMap search SDK's RouteSearch: not the real SDK; it works the walking path out
// locally as a straight line (great-circle length, duration at walking speed) and reports code 0 on
// the main looper. No network.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
	private static final double EARTH_RADIUS_M = 6371000;
	private static final double WALK_SPEED_M_PER_S = 1.2;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	public static class WalkRouteQuery {
		private final FromAndTo fromAndTo;

		/** mode: walking mode; the straight-line stand-in ignores it. */
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		LatLonPoint from = query.getFromAndTo().getFrom();
		LatLonPoint to = query.getFromAndTo().getTo();
		float distance = (float) distance(from, to);
		// Duration is the straight-line distance at 1.2 m/s, so 600 m gives 500 s; the SDK's comes
		// from its routed path.
		long duration = Math.round(distance / WALK_SPEED_M_PER_S);
		List<WalkPath> paths = new ArrayList<WalkPath>();
		paths.add(new WalkPath(Arrays.asList(from, to), distance, duration));
		final WalkRouteResult result = new WalkRouteResult(paths);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only the success code ever reaches the listener; the SDK can also report
				// failures.
				if (listener != null) listener.onWalkRouteSearched(result, 0);
			}
		});
	}

	/** 两点间大圆距离（米，haversine）。 */
	private static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
