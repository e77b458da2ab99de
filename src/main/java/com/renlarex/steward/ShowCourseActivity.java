/*
 * Shows a delivery order's start and end points on an AMap 2D map and asks the route service for a
 * walking route between them. onCreate reads the order from the intent and runs init before
 * bindViews and initData, because initData needs the map, the route searcher and both text views.
 * initData adds the two markers, centres on the start and starts an asynchronous walk search, and
 * onWalkRouteSearched draws the first returned path with MyOverlay. The activity also acts as the
 * map's location source: activate starts updates and deactivate, which onPause calls, tears them
 * down.
 */
package com.renlarex.steward;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.renlarex.steward.bean.OrderBean;

/**
 * 显示配送路线
 * 
 *
 */
public class ShowCourseActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		RouteSearch.OnRouteSearchListener {
	private static String TAG = "ShowCourseActivity";

	private AMap amap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy amapLocationManager;
	private boolean isFirstLocated = true;
	private UiSettings mUiSettings;
	private TextView tv_from, tv_destination;

	private OrderBean order;

	/**
	 * Created in init only when UiSettings is non-null; initData relies on it to start the route
	 * search.
	 */
	private RouteSearch routeSearch;
	/**
	 * Set in initData from the order's coordinates and reused by onWalkRouteSearched for the
	 * overlay's end markers.
	 */
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;

	private void bindViews() {
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_destination = (TextView) findViewById(R.id.tv_destination);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		
		((TextView) findViewById(R.id.tv_title)).setText("查看路线");
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before init calls getMap; each
		// later lifecycle call is forwarded in the overrides below.
		mapView.onCreate(savedInstanceState);
		
		order = (OrderBean) getIntent().getSerializableExtra("order");
		init();
		bindViews();
		
		// Without an order extra, the map shows no markers and no route search is made.
		if(order != null)
			initData();
	}
	
	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		tv_from.setText(order.getStartplace());
		tv_destination.setText(order.getFinishplace());
		
		MarkerOptions optionStart = new MarkerOptions();
		optionStart.position(new LatLng(
				Double.valueOf(order.getStart_latitude()), 
				Double.valueOf(order.getStart_longitude())));
		optionStart.title(order.getShop_username());
		optionStart.snippet(order.getStartplace());
		optionStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start));
		amap.addMarker(optionStart);
		
		MarkerOptions optionFinish = new MarkerOptions();
		optionFinish.position(new LatLng(
				Double.valueOf(order.getFinish_latitude()), 
				Double.valueOf(order.getFinish_longitude())));
		optionFinish.title(order.getUsername());
		optionFinish.snippet(order.getFinishplace());
		optionFinish.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_terminal));
		amap.addMarker(optionFinish);
		
		// Zoom 14 centred on the start point; if a walk route arrives, zoomToSpan later reframes
		// the view to fit it.
		amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double
				.valueOf(order.getStart_latitude()), Double.valueOf(order
				.getStart_longitude())), 14));
		
		startPoint = new LatLonPoint(Double.valueOf(order.getStart_latitude()), 
				Double.valueOf(order.getStart_longitude()));
		endPoint = new LatLonPoint(Double.valueOf(order.getFinish_latitude()), 
				Double.valueOf(order.getFinish_longitude()));
    	RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
    	// The walk mode is passed as 0; the answer arrives asynchronously in onWalkRouteSearched,
    	// the listener registered in init.
    	RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
    	
		routeSearch.calculateWalkRouteAsyn(query);
	}

	/**
	 * 初始化amap对象
	 */
	private void init() {
		if (amap == null) {
			amap = mapView.getMap();
			mUiSettings = amap.getUiSettings();
		}
		
		if (mUiSettings != null) {
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
			mUiSettings.setScaleControlsEnabled(true);
			mUiSettings.setCompassEnabled(true);
	
			amap.setLocationSource(this);// 设置定位监听
			mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			// The location layer starts hidden; AMap calls activate to request updates only when
			// the layer is enabled.
			amap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop on every pause, and since deactivate also nulls the manager,
		// activate must run again to restart them.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * These four come from the platform LocationListener contract and are left empty; only the
	 * AMapLocation overload below does work.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		
		double bookingLongitue = aLocation.getLongitude();
		double bookingLatitude = aLocation.getLatitude();
		
		if (isFirstLocated) {
			isFirstLocated = false;
		}

	}

	// -------------------------------------------定位-----------------------------------------------------

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Only the first activate after creation or after deactivate builds a manager and requests
		// updates; a repeat call just replaces the listener.
		if (amapLocationManager == null) {
			amapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数是时间间隔(毫秒)，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			amapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (amapLocationManager != null) {
			amapLocationManager.removeUpdates(this);
			amapLocationManager.destory();
		}
		// Nulled so the next activate creates a fresh manager instead of reusing the destroyed
		// one.
		amapLocationManager = null;
	}

	// -------------------------------------------定位^-----------------------------------------------------

	// -------------------------------------------规划路线-----------------------------------------------------
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker click handling in place.
		return false;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult arg0, int rCode) {
		// Only a walk query is issued in this activity, so this callback just prints its result
		// code.
		System.out.println(rCode);
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// rCode 0 is taken as success; any other code, or a result with no paths, leaves the map
		// with just the two markers from initData.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				WalkPath walkPath = result.getPaths().get(0);
				// Only the first of the returned paths is drawn, and zoomToSpan then fits the
				// camera to the route and its end points.
				MyOverlay walkRouteOverlay = new MyOverlay(ShowCourseActivity.this,
						amap, walkPath, startPoint, endPoint);
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
			}
		}
	}

	/**
	 * 重写WalkRouteOverlay，添加起点marker，终点marker
	 * 
	 *
	 */
	class MyOverlay extends WalkRouteOverlay {

		/**
		 * Receives the same start and end points used for the query, so the overlay's own start
		 * and end markers sit where initData placed its markers.
		 */
		public MyOverlay(Context arg0, AMap arg1, WalkPath arg2,
				LatLonPoint arg3, LatLonPoint arg4) {
			super(arg0, arg1, arg2, arg3, arg4);
		}

		@Override
		protected BitmapDescriptor getWalkBitmapDescriptor() {
			// A transparent icon hides the per-step walk markers, leaving only the route line and
			// the two end markers visible.
			return BitmapDescriptorFactory
					.fromResource(R.drawable.marker_transparent);
		}

		@Override
		protected BitmapDescriptor getStartBitmapDescriptor() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.marker_start);
		}

		@Override
		protected BitmapDescriptor getEndBitmapDescriptor() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.marker_terminal);
		}
	}
}
