/*
 * Every screen change after a delay goes through MyHandler, which holds the activity weakly:
 * message 0 chooses the intro or login by the first-use flag, and message 1 carries a fetched
 * UserBean in obj. The status listener sends message 1 two seconds after a usable reply, and sends
 * message 0 when parsing fails or no user comes back. A non-zero status skips the handler, clears
 * the saved login and opens login at once. The activity is also the map's LocationSource: activate
 * starts AMap updates, and each fix is written into the static longitude and latitude.
 */
package com.renlarex.steward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.renlarex.steward.app.VolleyQueue;
import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.utils.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen. With a saved user id it asks the server for the user's status and routes on the
 * result; when no status can be had it goes on as without one. Without one it waits 3s, then opens
 * the intro or the login screen. It also starts AMap location.
 */
public class FlashActvity extends Activity implements LocationSource,
		AMapLocationListener {

	private AMap aMap;
	private MapView mapView;
	Context context;
	RequestQueue queue;
	MyHandler handler;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;

	/**
	 * Static, so the last fix outlives this activity; until onLocationChanged writes one, these
	 * fixed defaults hold.
	 */
	public static double longitude = 119.82553;
	public static double latitude = 38.52901;
	private boolean isFirstLocated = true;
	private UiSettings mUiSettings;

	/**
	 * aMap is fetched once; registering this activity as location source lets the map call
	 * activate and deactivate on it.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		if (mUiSettings != null) {
			aMap.setLocationSource(this);// 设置定位监听
			mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity's lifecycle forwarded: onCreate here, then onResume, onPause,
		// onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);
		context = this;
		queue = VolleyQueue.getRequestQueue();
		handler = new MyHandler(this);
		// With a saved id, the status request decides the next screen; without one, message 0 is
		// sent after 3 seconds.
		if (new LoginManager(context).getUserId() != null) {
			getUserStatus();
		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 3000);
		}
		// Map setup runs whatever the routing branch, so location can start while the splash
		// waits.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * The splash may move on before any fix has come, so its location updates stop here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
		}
	}

	private void getUserStatus() {
		RequestQueue queue = VolleyQueue.getRequestQueue();
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_USER,
				Constants.SECOND_PARAM_USER_STATUS);
		StringRequest request = new StringRequest(Request.Method.POST,
				requestUrl, createGetStatusSuccessListener(),
				createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Id and token are read from LoginManager when Volley builds the body.
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				return map;
			}

		};
		queue.add(request);
	}

	private Response.Listener<String> createGetStatusSuccessListener() {
		return new Response.Listener<String>() {
			public void onResponse(String response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
					// The status is unknown, so the splash goes on as without a saved login.
					handler.sendEmptyMessage(0);
				}
				if (json != null) {
					// Example: a success reply without userinfo gives optString "", Gson returns
					// null for it, and the else branch falls back to message 0.
					int status = json.optInt("status");
					if (status == 0) {
						Gson gson = new Gson();
						final UserBean user = gson.fromJson(
								json.optString("userinfo"), UserBean.class);
						if (user != null) {
							// obtainMessage targets handler, so the delayed sendMessage reaches
							// MyHandler.
							final Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = user;
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									handler.sendMessage(msg);
								}
							}, 2000);
						} else {
							ToastUtil.showToast(context, "未知错误", 2000);
							handler.sendEmptyMessage(0);
						}
					} else {
						// Any non-zero status drops the saved login and opens login directly,
						// skipping the first-use check in MyHandler.
						String msg = json.optString("msg");
						ToastUtil.showToast(context, msg, 2000);
						new LoginManager(context).delete();
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						finish();
					}
				}
			}
		};
	}

	/**
	 * VolleyErrorHelper turns the error into the toast text.
	 */
	public Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(context,
						VolleyErrorHelper.getMessage(error, context), 2000);
				// The status is unknown, so the splash goes on as without a saved login.
				handler.sendEmptyMessage(0);
			}
		};
	}

	/**
	 * Static and holding the activity only weakly, so delayed messages do not keep a closed splash
	 * in memory.
	 */
	static class MyHandler extends Handler {

		WeakReference<FlashActvity> mActivity;

		MyHandler(FlashActvity activity) {
			mActivity = new WeakReference<FlashActvity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FlashActvity theActivity = mActivity.get();
			// A screen that is gone, or was left before this message, opens nothing more.
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0: {
				// The intro opens only while the first-use flag is set; FirstUseActivity clears
				// it.
				if (new LoginManager(theActivity).isFirstUse()) {
					Intent intent = new Intent(theActivity,
							FirstUseActivity.class);
					theActivity.startActivity(intent);
					theActivity.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					theActivity.finish();
				} else {
					Intent intent = new Intent(theActivity, LoginActivity.class);
					theActivity.startActivity(intent);
					theActivity.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					theActivity.finish();
				}
			}
				break;
			case 1:
				UserBean user = (UserBean) msg.obj;
				// Only a check_state equal to "2" opens the main screen, stores the fetched user
				// and starts push.
				if (user.getCheck_state().equals("2")) {
					Intent mainIntent = new Intent(theActivity,
							MainActivity.class);
					theActivity.startActivity(mainIntent);
					theActivity.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					new LoginManager(theActivity).saveUserInfo(user);
					PushManager.getInstance().initialize(
							theActivity.getApplicationContext());
				} else {
					// Any other state stops push and passes the user to CheckingActivity as the
					// Serializable extra "user".
					PushManager.getInstance().stopService(
							theActivity.getApplicationContext());
					Intent checkingIntent = new Intent(theActivity,
							CheckingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					checkingIntent.putExtras(bundle);
					theActivity.startActivity(checkingIntent);
					theActivity.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				// Both branches close the splash, so Back does not return to it.
				theActivity.finish();
				break;
			}
		}
	}

	/**
	 * Callbacks of the platform location listener interface, left empty; AMap fixes arrive through
	 * the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Each fix goes to the map's listener so it can draw the position, then the location button
	 * and layer are switched off and the coordinates stored.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false);
		longitude = aLocation.getLongitude();
		latitude = aLocation.getLatitude();
		if (isFirstLocated) {
			isFirstLocated = false;
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			// Uses provider "lbs" with a 2000 ms interval and a 10 m minimum distance; the proxy
			// is created only once until deactivate clears it.
			aMapManager = LocationManagerProxy.getInstance(this);
			aMapManager
					.requestLocationUpdates("lbs",
							2000, 10, this);// 每2000ms提供一次定位

		}
	}

	@Override
	public void deactivate() {
		// The proxy is destroyed and nulled, so a later activate builds a new one.
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destory();
		}
		aMapManager = null;
	}
}
