/*
 * Lets the user pick a default business circle by going from a city to its districts and then to
 * its streets. A location fix, or the fallback coordinates, starts a chain of requests: MyAsync
 * sends the coordinates to initCommunity, the handler reads the city, MyAsyncOne fetches that
 * city's districts, and MyAsyncTwo fetches the streets of the first district. All three tasks post
 * raw response strings to the one handler, which parses them on the main thread and fills the two
 * list adapters. Tapping a district repeats the street step, and picking another city restarts
 * from the district step. Tapping a street asks for confirmation and then posts the choice with
 * Volley.
 */
package com.renlarex.steward;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.igexin.sdk.PushManager;
import com.renlarex.steward.adapter.MerchantAddressDistrictAdapter;
import com.renlarex.steward.adapter.MerchantAddressStreetAdapter;
import com.renlarex.steward.app.MyApplication;
import com.renlarex.steward.bean.MearchantAddress;
import com.renlarex.steward.bean.MearchantAddressData;
import com.renlarex.steward.service.ShangQuanService;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.JsonUtils;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.NetConn;
import com.renlarex.steward.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDistrictActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AMapLocationListener {
	private LocationManagerProxy aMapManager;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Becomes false on the first successful fix, so later fixes do not rerun the lookup chain.
	 */
	private boolean isFirstLocated = true;
	private MapView mapView;
	private AMap aMap;
	private TextView cityText;
	private TextView changeCytyText;
	private ListView districtListview;
	private ListView streetListview;
	private UiSettings mUiSettings;
	private MerchantAddressDistrictAdapter addressDistrictAdapter;
	private MerchantAddressStreetAdapter addressStreetAdapter;
	/**
	 * Value of the "for" extra; "add" makes setDistrict use the set-circle endpoint, and any other
	 * value, or null, uses the update endpoint.
	 */
	private String from = null;
	private static final int ISSELECTCITY = 1;
	private String cityName;
	private String cityId;
	private String districtname;
	/**
	 * District id read by MyAsyncTwo on its background thread; it is parsed with Integer.parseInt
	 * there.
	 */
	private String cityTwo = "";
	private String cityOne = "";
	/**
	 * Fallback coordinates sent to initCommunity when no successful fix has replaced them.
	 */
	private double longitude = 116.29195961;
	private double latitude = 40.04798043;
	/**
	 * City id from the initCommunity response, passed to the city picker; it stays "" until a
	 * response carries an id.
	 */
	String id = "";
	/**
	 * Values of Message.what that tell the handler which step a response belongs to.
	 */
	private static int INIT_COM = 101;
	private static int GET_CITY_1 = 102;
	private static int GET_CITY_2 = 103;

	/**
	 * Must run before setListener, which attaches listeners to the views found here, and before
	 * init, whose location callbacks end up writing into cityText and the adapters.
	 */
	private void bindViews() {
		mapView = (MapView) findViewById(R.id.map);
		cityText = (TextView) findViewById(R.id.home_community_city);
		changeCytyText = (TextView) findViewById(R.id.home_community_changge_city);
		districtListview = (ListView) findViewById(R.id.address_district_listview);
		streetListview = (ListView) findViewById(R.id.address_street_listview);
		changeCytyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		addressDistrictAdapter = new MerchantAddressDistrictAdapter(this);
		districtListview.setAdapter(addressDistrictAdapter);
		addressStreetAdapter = new MerchantAddressStreetAdapter(this);
		streetListview.setAdapter(addressStreetAdapter);
	}

	/**
	 * The id is kept in a field because MyAsyncTwo reads it on its background thread. Nothing is
	 * fetched when there is no network, and the progress dialog is closed.
	 */
	protected void ShowTwo(String districtId) {
		cityTwo = districtId;
		if (NetConn.checkNetwork(this)) {
			new MyAsyncTwo().execute();
		} else {
			dismissProgressDialog();
		}
	}

	/**
	 * The id is kept in a field because MyAsyncOne reads it on its background thread. Nothing is
	 * fetched when there is no network, and the progress dialog is closed.
	 */
	protected void showOne(String id) {
		cityId = id;
		if (NetConn.checkNetwork(this)) {
			new MyAsyncOne().execute();
		} else {
			dismissProgressDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosedistrict);

		((TextView) findViewById(R.id.tv_title)).setText("添加商圈");
		from = getIntent().getStringExtra("for");
		// The dialog stays up through the whole chain. It is dismissed once the street list
		// arrives or when a step ends the chain early (no network, a non-zero status, no districts).
		showProgressDialog();
		bindViews();
		setListener();
		// The location request starts last, so every view and adapter the handler touches already
		// exists.
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The screen is gone, so its location updates stop.
		mLocationManagerProxy.removeUpdates(this);
	}

	/**
	 * 初始化网络定位
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		// Clears any earlier registration of this listener before requesting again, so callbacks
		// are not delivered twice.
		mLocationManagerProxy.removeUpdates(this);
		// Network-only positioning, every 20000 ms or after 15 m of movement. Callbacks run the
		// lookup chain until the first successful fix has run it.
		mLocationManagerProxy.requestLocationData("lbs", 20000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	/**
	 * The arguments are not read here; MyAsync reads the longitude and latitude fields, which
	 * onLocationChanged sets before it calls this.
	 */
	private void loadAddress(Double longitude, Double latitude) {
		if (NetConn.checkNetwork(this)) {
			try {
				new MyAsync().execute();
			} catch (Exception e) {
			}
		} else {
			dismissProgressDialog();
		}

	}

	/**
	 * Created during field initialisation on the main thread, so it handles messages there and may
	 * touch views. Each msg.obj is the raw response string posted by one of the three tasks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_COM) {
				try {
					String res = (String) msg.obj;
					JSONObject jo = new JSONObject(res);
					// optInt returns 0 when "status" is missing, so a response without that key
					// also takes this branch.
					if (jo.optInt("status") == 0) {
						JSONObject jsonObject = jo.getJSONObject("data");
						// isNull is true both for an absent key and for a JSON null, so id keeps
						// its previous value in those cases.
						if (!jsonObject.isNull("id")) {
							if (jsonObject.get("id") != null) {
								id = jsonObject.getString("id");
							}
						}
						if (!jsonObject.isNull("name")) {
							if (jsonObject.get("name") != null) {
								String name = jsonObject.getString("name");
								cityText.setText(name);
							}
						}

						showOne(id);
					} else {
						dismissProgressDialog();
						ToastUtil.show(getApplicationContext(),
								jo.optString("msg") + "");
					}

				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
				}
			} else if (msg.what == GET_CITY_1) {

				String res = (String) msg.obj;
				MearchantAddressData mMearchantAddressData = JsonUtils
						.fromJson(res, MearchantAddressData.class);
				// The district and street responses report success in a "res" field, read through
				// MearchantAddressData, unlike the "status" field of the initCommunity response.
				if (mMearchantAddressData.getRes().equals("0")) {
					// A null data list is treated like an empty one, which takes the no-district
					// branch below.
					List<MearchantAddress> mearchantAddress = mMearchantAddressData
							.getData() != null ? mMearchantAddressData.getData()
							: new ArrayList<MearchantAddress>();
					addressDistrictAdapter.setData(mearchantAddress);
					addressDistrictAdapter.notifyDataSetChanged();
					if (mearchantAddress.isEmpty()) {
						// A city without districts has no streets either, and the chain ends here.
						addressStreetAdapter.clearData();
						addressStreetAdapter.notifyDataSetChanged();
						dismissProgressDialog();
					} else {
						// The streets of the first district load automatically, so both lists are
						// filled without a tap.
						ShowTwo(mearchantAddress.get(0).getId());
					}
				} else {
					dismissProgressDialog();
					ToastUtil.show(getApplicationContext(),
							mMearchantAddressData.getMsg() + "");
				}

			} else if (msg.what == GET_CITY_2) {
				// This is the last step in every outcome, so the dialog closes before the response
				// is parsed.
				dismissProgressDialog();
				String res = (String) msg.obj;
				MearchantAddressData mMearchantAddressData = JsonUtils
						.fromJson(res, MearchantAddressData.class);
				if (mMearchantAddressData.getRes().equals("0")) {
					List<MearchantAddress> mearchantAddress = mMearchantAddressData
							.getData() != null ? mMearchantAddressData.getData()
							: new ArrayList<MearchantAddress>();
					addressStreetAdapter.setData(mearchantAddress);
					addressStreetAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(getApplicationContext(),
							mMearchantAddressData.getMsg() + "");
				}
			}
		}

	};

	private void setListener() {
		districtListview.setOnItemClickListener(this);
		streetListview.setOnItemClickListener(this);
		changeCytyText.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.address_district_listview:
			// getSets holds the ids of marked districts; tapping a district already there does
			// nothing, so the same streets are not fetched twice.
			if (!addressDistrictAdapter.getSets().contains(
					addressDistrictAdapter.getItem(position).getId())) {
				showProgressDialog();
				addressDistrictAdapter.setSets(addressDistrictAdapter.getItem(
						position).getId());
				addressDistrictAdapter.notifyDataSetChanged();
				// Clears the previous district's streets so they are not shown while the new ones
				// load.
				addressStreetAdapter.clearData();
				addressStreetAdapter.notifyDataSetChanged();
				ShowTwo(addressDistrictAdapter.getItem(position).getId());
			}
			break;
		case R.id.address_street_listview:

			// A street is the final choice; the user confirms it in a dialog before anything is
			// sent.
			confirmChoose(addressStreetAdapter.getItem(position).getId(),
					addressStreetAdapter.getItem(position).getName());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_community_changge_city:
			Intent intent = new Intent(this,
					ChooseCommunity_AfterActivity.class);
			// Empty until initCommunity has returned a city id.
			intent.putExtra("cityid", id);
			// The picker shows the city on screen (located or picked) as the current one.
			intent.putExtra("cityname", cityText.getText().toString());
			startActivityForResult(intent, ISSELECTCITY); // callback cityname
															// id
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ISSELECTCITY:
				// The picker returns its choice in the "cityId" and "cityName" extras.
				cityId = data.getStringExtra("cityId");
				cityName = data.getStringExtra("cityName");
				cityText.setText(data.getStringExtra("cityName"));
				// Shown again because the district and street steps close it when they finish.
				showProgressDialog();
				showOne(cityId);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Required by the listener interface; only the AMapLocation callback below does any work.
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
		// mListener is not assigned in this class, so this call only happens if something else
		// sets it.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		// On a failed fix the last known or fallback coordinates are used, so the lookup still
		// runs. Only the first successful fix runs it again; later fixes would replace the city and
		// district the user has chosen.
		if (aLocation != null
				&& aLocation.getAMapException().getErrorCode() == 0) {
			longitude = aLocation.getLongitude();
			latitude = aLocation.getLatitude();
			if (isFirstLocated) {
				isFirstLocated = false;
				loadAddress(longitude, latitude);
			}
		} else if (isFirstLocated) {
			loadAddress(longitude, latitude);
		}
	}

	/**
	 * Fetches the districts of cityId and posts them as GET_CITY_1. Integer.parseInt throws on a
	 * user id or city id that is not numeric.
	 */
	private class MyAsyncOne extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ShangQuanService shangQuanService = new ShangQuanService(
					ChooseDistrictActivity.this);
			Message message = handler.obtainMessage(GET_CITY_1);
			LoginManager manager = new LoginManager(context);
			int hourseid = Integer.parseInt(manager.getUserId());

			String res = shangQuanService.getCity(hourseid,
					Integer.parseInt(cityId), manager.getToken());
			message.obj = res;
			handler.sendMessage(message);
			return null;
		}
	}

	/**
	 * Same service call as MyAsyncOne, but given the district id in cityTwo, so it returns that
	 * district's streets, posted as GET_CITY_2.
	 */
	private class MyAsyncTwo extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ShangQuanService shangQuanService = new ShangQuanService(
					ChooseDistrictActivity.this);
			Message message = handler.obtainMessage(GET_CITY_2);
			LoginManager manager = new LoginManager(context);
			int hourseid = Integer.parseInt(manager.getUserId());

			String res = shangQuanService.getCity(hourseid,
					Integer.parseInt(cityTwo), manager.getToken());
			message.obj = res;
			handler.sendMessage(message);
			return null;
		}
	}

	private class MyAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			ShangQuanService shangQuanService = new ShangQuanService(
					ChooseDistrictActivity.this);
			Message message = handler.obtainMessage(INIT_COM);
			LoginManager manager = new LoginManager(context);
			// Without a logged-in user id, no message is sent, so the handler never runs and the
			// chain stops here.
			if (manager.getUserId() == null || manager.getUserId().equals("null")) {
				return null;
			}
			int hourseid = Integer.parseInt(manager.getUserId());
			String res = shangQuanService.initCommunity(hourseid,
					manager.getToken(), longitude + "", latitude + "");
			message.obj = res;
			handler.sendMessage(message);
			return null;
		}
	}

	private void setDistrict(final String circleId, final String name) {
		districtname = name;
		showProgressDialog();
		String requestUrl;
		// The null check keeps equals from being called on a missing "for" extra.
		if (null != from && from.equals("add")) {
			requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_USER, Constants.SECOND_PARAM_SET_CIRCLE);
		} else {
			requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_USER, Constants.SECOND_PARAM_UPDATE_CIRCLE);
		}
		
		// Volley form-encodes the map from getParams as the body of this POST.
		StringRequest request = new StringRequest(Request.Method.POST, requestUrl, setCircleListener(), createMyReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("communityid", circleId);
				map.put("token", new LoginManager(context).getToken());
				return map;
			}
		};
		queue.add(request);
	}
	
	private Response.Listener<String> setCircleListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before parsing, so the dialog closes whatever the response holds.
				dismissProgressDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (null != json) {
					if (0 == json.optInt("status")) {
						ToastUtil.showToast(context, "设置成功", 2000);
						// With the "admit" extra, a successful choice opens MainActivity, starts
						// the push service and closes the other activities; otherwise it returns
						// RESULT_OK to the caller and closes this screen.
						if (getIntent().getBooleanExtra("admit", false)) {
							Intent intent = new Intent(context, MainActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							
							PushManager.getInstance().initialize(context.getApplicationContext());
							MyApplication.getApp().closeOthers();
						} else {
							ChooseDistrictActivity.this.setResult(RESULT_OK);
							finish();
						}
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}

	/**
	 * The circle is sent only from the positive button; the negative button does nothing, and the
	 * dialog simply closes.
	 */
	private void confirmChoose(final String circleId, final String name) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("提示");
		ad.setMessage("确定将" + name + "设为默认商圈？");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDistrict(circleId, name);
			}

		});
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		ad.show();
	}

}
