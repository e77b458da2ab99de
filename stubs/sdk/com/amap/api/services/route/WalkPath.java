// Stand-in for the AMap search SDK's WalkPath: not the real SDK; one walking path as its points, its
// length in metres and its duration in seconds.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkPath {
	private final List<LatLonPoint> points;
	private final float distance;
	private final long duration;

	WalkPath(List<LatLonPoint> points, float distance, long duration) {
		this.points = points;
		this.distance = distance;
		this.duration = duration;
	}

	/** Stand-in only: the path's points, start first (used by WalkRouteOverlay). */
	public List<LatLonPoint> getPoints() {
		return points;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}
