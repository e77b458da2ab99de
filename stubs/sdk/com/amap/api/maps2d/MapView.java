// Stand-in for the AMap 2D map SDK's MapView: not the real SDK; a plain View that draws markers as dots
// and routes as lines, projected linearly around the camera target / the points. No tiles.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	// 生命周期：这个替身没有需要创建、暂停或保存的东西。
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(236, 234, 226));
		List<LatLng> points = new ArrayList<LatLng>();
		for (Marker m : map.markers) {
			if (!m.isRemoved() && m.getPosition() != null) points.add(m.getPosition());
		}
		for (List<LatLng> line : map.lines) points.addAll(line);
		LatLng me = null;
		if (map.myLocationEnabled && map.myLocation != null) {
			me = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
			points.add(me);
		}
		if (points.isEmpty()) return;

		// 中心：相机目标，没有则取所有点的中点；比例：让所有点落在视图内（留 10% 边距）。
		double cLat, cLng;
		if (map.cameraTarget != null) {
			cLat = map.cameraTarget.latitude;
			cLng = map.cameraTarget.longitude;
		} else {
			double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
			for (LatLng p : points) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
			cLat = (minLat + maxLat) / 2;
			cLng = (minLng + maxLng) / 2;
		}
		double dLat = 0.001, dLng = 0.001;
		for (LatLng p : points) {
			dLat = Math.max(dLat, Math.abs(p.latitude - cLat));
			dLng = Math.max(dLng, Math.abs(p.longitude - cLng));
		}
		float w = getWidth(), h = getHeight();
		// The scale only fits the points into view and never reads the update's zoom, unlike the
		// SDK's map, which shows tiles at the set zoom.
		double scale = Math.min(w * 0.4 / dLng, h * 0.4 / dLat);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(30, 110, 230));
		for (List<LatLng> line : map.lines) {
			for (int i = 1; i < line.size(); i++) {
				LatLng a = line.get(i - 1), b = line.get(i);
				canvas.drawLine(x(a, cLng, scale, w), y(a, cLat, scale, h),
						x(b, cLng, scale, w), y(b, cLat, scale, h), paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(220, 50, 40));
		for (Marker m : map.markers) {
			LatLng p = m.getPosition();
			if (m.isRemoved() || p == null) continue;
			canvas.drawCircle(x(p, cLng, scale, w), y(p, cLat, scale, h), 12, paint);
		}
		if (me != null) {
			paint.setColor(Color.rgb(40, 140, 255));
			canvas.drawCircle(x(me, cLng, scale, w), y(me, cLat, scale, h), 10, paint);
		}
	}

	private static float x(LatLng p, double cLng, double scale, float w) {
		return (float) (w / 2 + (p.longitude - cLng) * scale);
	}

	private static float y(LatLng p, double cLat, double scale, float h) {
		return (float) (h / 2 - (p.latitude - cLat) * scale);
	}
}
