/*
 * Shows a courier's orders in four tabs (new, awaiting pickup, in delivery, delivered), each
 * loaded page by page with Volley POST requests, next to an AMap 2D map with a location layer. Tab
 * taps, onResume and pushes reset state with cleanAll and call getOrderList. The shared
 * getOrderListener passes replies to handleJson, which sets the tab badges from server counts and
 * appends the page to whichever list currentList names when the reply arrives. Per-order actions
 * (accept, submit goods number, finish, pass on) post the tapped order's id, and on success adjust
 * the badge counters locally. Awaiting-pickup data is written to a file and read back when its
 * request fails.
 */
package com.renlarex.steward.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlarex.steward.MainActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.adapter.FinishedOrderAdapter;
import com.renlarex.steward.adapter.NewOrderAdapter;
import com.renlarex.steward.adapter.ReceivedOrderAdapter;
import com.renlarex.steward.adapter.SendingOrderAdapter;
import com.renlarex.steward.adapter.StewardBean;
import com.renlarex.steward.bean.DeviceInfoResponse;
import com.renlarex.steward.bean.OrderBean;
import com.renlarex.steward.task.CheckDownAsyncTask;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.Engine;
import com.renlarex.steward.utils.FileUtils;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.TelephoneUtil;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.utils.VolleyErrorHelper;
import com.renlarex.steward.views.BadgeView;
import com.renlarex.steward.views.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for its own list, the adapters' row actions, the version check, the map's
 * location source and location updates, so all of these callbacks read and change the same list,
 * counter and flag fields.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, PullRefreshListView.PullRefreshListener, 
		NewOrderAdapter.OnGetOrder,ReceivedOrderAdapter.OnSubmitOrder,SendingOrderAdapter.OnFinishClickListener,MediaPlayer.OnCompletionListener,NewOrderAdapter.OnPassOnListner,
		CheckDownAsyncTask.OnCheckDownListener,LocationSource, AMapLocationListener {
	
	/**
	 * Tag for the lifecycle warnings logged below.
	 */
	private String LOG = HomeFragment.class.getSimpleName();
	
	private TextView tv_title_one, tv_title_two, tv_title_three;
	private PullRefreshListView listView;
	/**
	 * Number of pages loaded so far. Requests ask for currentPage + 1 and handleJson stores the
	 * server's "p" back, so after cleanAll sets 0 the first request asks for page 1 and a later
	 * load-more asks for page 2.
	 */
	private int currentPage = 0;
	/**
	 * Not sent to the server; handleJson compares it with the size of each returned page to decide
	 * whether load-more stays enabled.
	 */
	private int pageSize = 20;
	
	private NewOrderAdapter newOrderAdapter;
	private ReceivedOrderAdapter receivedAdapter;
	private SendingOrderAdapter sendingAdapter;
	private FinishedOrderAdapter finishedAdapter;
	
	/**
	 * The four lists are filled and cleared in place, and the adapters built from them in
	 * bindViews are notified after each change.
	 */
	private List<OrderBean> newOrderList = new ArrayList<OrderBean>();
	private List<OrderBean> receivedList = new ArrayList<OrderBean>();
	private List<OrderBean> sendingList = new ArrayList<OrderBean>();
	private List<OrderBean> finishedList = new ArrayList<OrderBean>();
	/**
	 * Replaced by each getStewards reply. passOn looks a steward up by the dialog's row index, so
	 * this list must not change between showing the dialog and the tap.
	 */
	private List<StewardBean> stewardList = new ArrayList<StewardBean>();
	
	private BadgeView bvTitleOne, bvTitleTwo, bvTitleThree, bvTitleFour;
	/**
	 * Start from the server's counts in handleJson and are then moved along locally: accepting
	 * takes one from new and adds one to received, submitting moves one from received to sending,
	 * and finishing takes one from sending.
	 */
	private int newOrderCount = 0;
	private int receivedOrderCount = 0;
	private int sendingOrderCount = 0;
	
	/**
	 * Tab codes. Each is also sent as the "state" value of getOrderList, and currentList decides
	 * which list a reply is appended to.
	 */
	private final int NEW_ORDER = 1;
	private final int RECEIVED_ORDER = 2;
	private final int SENDING_ORDER = 3;
	private final int FINISHED_ORDER = 4;
	private int currentList = NEW_ORDER;

	private List<TextView> viewList;
	/**
	 * While true, getOrderList shows the progress dialog. cleanAll sets it to true and onLoadMore
	 * clears it, so only the first page of a tab shows the dialog.
	 */
	private boolean isFirst = true;
	
	private MediaPlayer mpNewOrder;
	private MediaPlayer mpCancelOrder;
	
	UITimeReceiver receiver;
	/**
	 * Set only while this fragment is resumed and is MainActivity's current fragment; onPause
	 * clears it.
	 */
	public static boolean isRunning = false;
	/**
	 * Pairs registration in onStart with unregistration in onStop, so the receiver is never
	 * registered twice or unregistered when absent.
	 */
	private boolean isRegistered = false;
	/**
	 * True while the awaiting-pickup list may still hold file data. The first server page for that
	 * tab clears the list and resets this flag, and the error listener reloads from the file only
	 * while it is true.
	 */
	private boolean shouldLoadFromFile = true;
	private CheckDownAsyncTask checkDownTask;

	private TextView tv_line_one,tv_line_two,tv_line_three,tv_line_four;
	private TextView tv_title_four;
	/**
	 * Static, so every instance shares the latest fix that onLocationChanged stored.
	 */
	public static double longitude = 119.82553;
	public static double latitude = 38.52901;
	private DisplayMetrics metrics;
	
	/**
	 * When true, the next onResume that finds this fragment current switches to the new-orders tab
	 * and reloads, then clears the flag.
	 */
	public boolean isFromMain = true;
	
	/**
	 * Action the receiver's intent filter listens for.
	 */
	public static String NEW_ORDER_ACTION = "com.renlarex.esteward.action.NEW_ORDER_ACTION";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports this install's version to the server once; onCheckDown gets the reply.
		checkDownTask = new CheckDownAsyncTask(context);
		// The listener is set before execute so that the task's result reaches onCheckDown.
		checkDownTask.setOnCheckDownListener(this);
		checkDownTask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_main, container, false);
		// bindViews assigns mapView and the adapters, so it has to run before mapView.onCreate and
		// before any request can arrive.
		bindViews(contentView);
		mapView.onCreate(savedInstanceState);
		receiver = new UITimeReceiver();
		// MediaPlayer.create returns null if the sound can't be set up. Every later use of either
		// player sits in a try block that swallows the exception.
		mpNewOrder = MediaPlayer.create(context, R.raw.order_new);
		mpCancelOrder = MediaPlayer.create(context, R.raw.order_cancel);
		
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return contentView;
	}
	
	@Override
	public void onClick(View v) {
		// Every tab runs the same steps: move the underline, clear all lists and paging, set
		// currentList before the request (replies are routed by it), swap the adapter, request
		// page 1 and set the activity title.
		switch (v.getId()) {
		case R.id.tv_title_one:
			changeTitle(tv_line_one);
			cleanAll();
			currentList = NEW_ORDER;
			listView.setAdapter(newOrderAdapter);
			getOrderList(currentList);
			((MainActivity)getActivity()).tv_title.setText("待接单");
			break;
		case R.id.tv_title_two:
			changeTitle(tv_line_two);
			cleanAll();
			currentList = RECEIVED_ORDER;
			listView.setAdapter(receivedAdapter);
			getOrderList(currentList);
			((MainActivity)getActivity()).tv_title.setText("待取货");
			// Only this tab re-arms the flag, so its first server page replaces any file data on
			// screen rather than appending to it.
			shouldLoadFromFile = true;
			break;
		case R.id.tv_title_three:
			changeTitle(tv_line_three);
			cleanAll();
			currentList = SENDING_ORDER;
			listView.setAdapter(sendingAdapter);
			getOrderList(currentList);
			((MainActivity)getActivity()).tv_title.setText("派送中");
			break;
		case R.id.tv_title_four:
			changeTitle(tv_line_four);
			cleanAll();
			currentList = FINISHED_ORDER;
			listView.setAdapter(finishedAdapter);
			getOrderList(currentList);
			((MainActivity)getActivity()).tv_title.setText("已送达");
			break;

		default:
			break;
		}
	}

	/**
	 * Matches by identity against the four underline views. A view not in viewList hides all of
	 * them.
	 */
	public void changeTitle(View v) {
		for (int i = 0; i < viewList.size(); i++) {
			if (viewList.get(i) == v) {
				viewList.get(i).setVisibility(View.VISIBLE);
			} else {
				viewList.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private MapView mapView;
	private AMap aMap;
	private LocationManagerProxy aMapManager;
	/**
	 * Holds the map's listener between activate and deactivate; fixes are forwarded only while it
	 * is set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private UiSettings mUiSettings;
	
	private void bindViews(View view) {
		mapView = (MapView)view.findViewById(R.id.map);
		tv_title_one = (TextView)view.findViewById(R.id.tv_title_one);
		tv_title_two = (TextView)view.findViewById(R.id.tv_title_two);
		tv_title_three = (TextView)view.findViewById(R.id.tv_title_three);
		tv_title_four = (TextView)view.findViewById(R.id.tv_title_four);
		tv_title_one.setOnClickListener(this);
		tv_title_two.setOnClickListener(this);
		tv_title_three.setOnClickListener(this);
		tv_title_four.setOnClickListener(this);
		
		tv_line_one = (TextView)view.findViewById(R.id.tv_line_one);
		tv_line_two = (TextView)view.findViewById(R.id.tv_line_two);
		tv_line_three = (TextView)view.findViewById(R.id.tv_line_three);
		tv_line_four = (TextView)view.findViewById(R.id.tv_line_four);
		
		listView = (PullRefreshListView)view.findViewById(R.id.lv_list_main);
		listView.setPullRefreshListener(this);
		listView.setItemsCanFocus(true);
		
		newOrderAdapter = new NewOrderAdapter(context, newOrderList);
		newOrderAdapter.setOrderListener(this);
		newOrderAdapter.setOnPassOnListner(this);
		
		receivedAdapter = new ReceivedOrderAdapter(context, receivedList);
		receivedAdapter.setSubmitListener(this);
		
		sendingAdapter = new SendingOrderAdapter(context, sendingList);
		sendingAdapter.setFinishListener(this);
		
		finishedAdapter = new FinishedOrderAdapter(context, finishedList);
		
		// Starts on the new-orders adapter, matching the initial value of currentList.
		listView.setAdapter(newOrderAdapter);
		
		bvTitleOne = new BadgeView(context, tv_title_one);
		bvTitleOne.setTextSize(10);
		bvTitleOne.setBackgroundResource(R.drawable.bg_badge);
		bvTitleOne.setGravity(Gravity.CENTER);
		
		bvTitleTwo = new BadgeView(context, tv_title_two);
		bvTitleTwo.setTextSize(10);
		bvTitleTwo.setBackgroundResource(R.drawable.bg_badge);
		bvTitleTwo.setGravity(Gravity.CENTER);
		
		bvTitleThree = new BadgeView(context, tv_title_three);
		bvTitleThree.setTextSize(10);
		bvTitleThree.setBackgroundResource(R.drawable.bg_badge);
		bvTitleThree.setGravity(Gravity.CENTER);
		
		bvTitleFour = new BadgeView(context, tv_title_four);
		bvTitleFour.setTextSize(10);


		// Kept in tab order so that changeTitle can show one underline and hide the other three.
		viewList = new ArrayList<TextView>();
		viewList.add(tv_line_one);
		viewList.add(tv_line_two);
		viewList.add(tv_line_three);
		viewList.add(tv_line_four);
		init();
	}
	
	/**
	 * getMap runs only once, while aMap is still null. Setting this fragment as the location
	 * source before enabling the location layer is what leads the map to call activate.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		if (mUiSettings != null) {
			aMap.setLocationSource(this);
			mUiSettings.setMyLocationButtonEnabled(true);
			aMap.setMyLocationEnabled(true);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, so pushes are handled only while the fragment is started.
		if (!isRegistered)
			registerBroadcastReceiver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.w(LOG, "onResume()");
		mapView.onResume();
		
		MainActivity activity = (MainActivity)getActivity();
		
		// When another fragment is current, nothing reloads and isRunning keeps its value.
		if(activity.getCurrentFragment() == HomeFragment.this){
			if(isFromMain){
				cleanAll();
				currentList = NEW_ORDER;
				listView.setAdapter(newOrderAdapter);
				getOrderList(NEW_ORDER);
				changeTitle(tv_line_one);
				isFromMain = false;
				((MainActivity)getActivity()).tv_title.setText("待接单");
				shouldLoadFromFile = true;
			}
			
			isRunning = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w(LOG, "onPause()");
		mapView.onPause();
		isRunning = false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.w(LOG, "onStop()");
		if (isRegistered)
			unRegisterBroadcast();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(LOG, "onDestroy()");
		// Turning the location layer off deactivates the location source, even before a first fix.
		aMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		
		// Both players are released together; a failed create or an earlier release ends in the
		// swallowed exception.
		try {
			mpNewOrder.release();
			mpCancelOrder.release();
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * Clears all four lists, not just the current one, and resets paging. Load-more stays off
	 * until handleJson sees a reply. It doesn't notify adapters: callers either set an adapter on
	 * the list or notify it afterwards.
	 */
	private void cleanAll() {
		this.currentPage = 0;
		this.isFirst = true;
		this.newOrderList.clear();
		this.receivedList.clear();
		this.sendingList.clear();
		this.finishedList.clear();
		listView.setCanLoadMore(false);
		listView.onLoadMoreComplete();
	}
	
	/**
	 * Credentials are read from a new LoginManager when Volley builds the body, not when this
	 * method runs. Failures go to orderErrorListener, which can fall back to the file for the
	 * awaiting-pickup tab.
	 */
	private void getOrderList(final int state) {
		if (isFirst) 
			showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER, 
				Constants.FIRST_PARAM_SEND_ORDER, Constants.SECOND_PARAM_DISTRIBUTE_ORDER);
		StringRequest request = new StringRequest(Request.Method.POST, 
				requestUrl, getOrderListener(), orderErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("state", String.valueOf(state));
				map.put("p", String.valueOf(currentPage +1));
				return map;
			}
		};
		queue.add(request);
	}
	
	private void receiveOrder(final int position) {
		showProgressDialog();
		final OrderBean order = newOrderList.get(position);
		String requestUrl = String.format(Constants.REQUEST_SERVER, 
				Constants.FIRST_PARAM_SEND_ORDER, Constants.SECOND_PARAM_RECEIVE_ORDER);
		StringRequest request = new StringRequest(Request.Method.POST, 
				requestUrl, receiveOrderListener(order), createMyReqErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				// The order is the one tapped, taken before the list can be cleared or reloaded. The
				// success listener removes that same order, if the list still holds it.
				map.put("id", order.getId());
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * Sends the goods number held in the tapped order at that moment. handleJson and the success
	 * listener both reset these values to empty.
	 */
	private void submitArticleNumber(final int position) {
		showProgressDialog();
		final OrderBean order = receivedList.get(position);
		String requestUrl = String.format(Constants.REQUEST_SERVER, 
				Constants.FIRST_PARAM_SEND_ORDER, Constants.SECOND_PARAM_SUBMIT_NUMBER);
		StringRequest request = new StringRequest(Request.Method.POST, 
				requestUrl, submitNumberListener(order), createMyReqErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("id", order.getId());
				map.put("goodsnum", order.getMyGoodsNum());
				return map;
			}
		};
		queue.add(request);
	}
	
	private void finishSending(final int position) {
		showProgressDialog();
		final OrderBean order = sendingList.get(position);
		String requestUrl = String.format(Constants.REQUEST_SERVER, 
				Constants.FIRST_PARAM_SEND_ORDER, Constants.SECOND_PARAM_COMPLETE_ORDER);
		StringRequest request = new StringRequest(Request.Method.POST, 
				requestUrl, finishSendingListener(order), createMyReqErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("id", order.getId());
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * Asks the server which stewards this order can be passed to. The reply opens the choice
	 * dialog through getStewardsListener.
	 */
	private void getStewards(final int position) {
		showProgressDialog();
		final OrderBean order = newOrderList.get(position);
		String requestUrl = String.format(Constants.REQUEST_SERVER, 
				Constants.FIRST_PARAM_SEND_ORDER, Constants.SECOND_PARAM_GET_STEWARDS);
		StringRequest request = new StringRequest(Request.Method.POST, 
				requestUrl, getStewardsListener(order), createMyReqErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("id", order.getId());
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * The chosen steward's id comes from stewardList at the dialog's index; the order object was
	 * captured when the row was tapped.
	 */
	private void passOn(final OrderBean order, final int stewardIndex) {
		showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER, 
				Constants.FIRST_PARAM_SEND_ORDER, Constants.SECOND_PARAM_PASS_ON);
		StringRequest request = new StringRequest(Request.Method.POST, 
				requestUrl, passOnListener(order), createMyReqErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("id", order.getId());
				map.put("second_houserid", stewardList.get(stewardIndex).getSecond_houserid());
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * Every listener below uses the same pattern: JSON that won't parse gives a generic toast,
	 * status 0 means success, and any other status shows the server's msg. Here a missing "list"
	 * reads as an empty string, Gson returns null for it, and no dialog opens.
	 */
	private Response.Listener<String> getStewardsListener(final OrderBean order) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					Gson gson = new Gson();
					if (json.optInt("status") == 0) {
						List<StewardBean> retList = gson.fromJson(json.optString("list"), new TypeToken<List<StewardBean>>(){}.getType());
						if (retList != null) {
							stewardList.clear();
							stewardList.addAll(retList);
							showStewards(order);
						}
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	/**
	 * On success, performClick runs the new-orders tab path of onClick, which clears everything
	 * and reloads page 1 without the passed-on order.
	 */
	private Response.Listener<String> passOnListener(final OrderBean order) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						tv_title_one.performClick();
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	private Response.Listener<String> getOrderListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The load-more footer is reset before parsing, so it is reset whatever the reply
				// holds.
				dismissProgressDialog();
				listView.onLoadMoreComplete();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						handleJson(json);
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	/**
	 * The order is removed by object and not by position, so other rows shifting since the tap
	 * don't matter. Example: newOrderCount 3 becomes 2 and the badge shows "2"; from 1 it becomes
	 * 0 and the badge hides. The received badge is pre-incremented, so 0 shows "1".
	 */
	private Response.Listener<String> receiveOrderListener(final OrderBean order) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						ToastUtil.showToast(context, "接单成功！", 2000);
						newOrderList.remove(order);
						newOrderAdapter.notifyDataSetChanged();
						newOrderCount --;
						if (newOrderCount > 0) {
							bvTitleOne.setText(String.valueOf(newOrderCount));
							bvTitleOne.show();
						} else {
							bvTitleOne.hide();
						}
						
						bvTitleTwo.setText(String.valueOf(++receivedOrderCount));
						bvTitleTwo.show();
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	private Response.Listener<String> submitNumberListener(final OrderBean order) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						ToastUtil.showToast(context, "提交成功", 2000);
						receivedList.remove(order);
						// After the submitted order leaves, every remaining row's goods number is
						// blanked, so values typed into other rows must be entered again.
						for(OrderBean order : receivedList){
							order.setMyGoodsNum("");
						}
						receivedAdapter.notifyDataSetChanged();
						receivedOrderCount --;
						if (receivedOrderCount > 0) {
							bvTitleTwo.setText(String.valueOf(receivedOrderCount));
							bvTitleTwo.show();
						} else {
							bvTitleTwo.hide();
						}
						
						bvTitleThree.setText(String.valueOf(++sendingOrderCount));
						bvTitleThree.show();
						
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	/**
	 * Moves the sending counter the same way as in receiveOrderListener. No delivered-tab count is
	 * kept.
	 */
	private Response.Listener<String> finishSendingListener(final OrderBean order) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						ToastUtil.showToast(context, "送货完成", 2000);
						sendingList.remove(order);
						sendingAdapter.notifyDataSetChanged();
						sendingOrderCount --;
						if (sendingOrderCount > 0) {
							bvTitleThree.setText(String.valueOf(sendingOrderCount));
							bvTitleThree.show();
						} else {
							bvTitleThree.hide();
						}
					} else {
						listView.setCanLoadMore(false);
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	@Override
	public com.android.volley.Response.ErrorListener createMyReqErrorListener() {
		listView.onLoadMoreComplete();
		return super.createMyReqErrorListener();
	}
	
	/**
	 * Used only for page loads. For the awaiting-pickup tab, while shouldLoadFromFile holds, the
	 * file copy replaces the list; a null read leaves the list as it is.
	 */
	public com.android.volley.Response.ErrorListener orderErrorListener() {
		return new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onLoadMoreComplete();
				dismissProgressDialog();
				ToastUtil.showToast(context, 
						VolleyErrorHelper.getMessage(error, context), 2000);
				
				if (currentList == RECEIVED_ORDER) {
					if (shouldLoadFromFile) {
						List<OrderBean> retList = loadOffLineData();
						if (retList != null) {
							receivedList.clear();
							receivedList.addAll(retList);
							receivedAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
	}

	/**
	 * Badges are updated from the counts even when the page is empty. A count of 0 or a missing
	 * key hides the badge, since optInt then gives 0.
	 */
	private void handleJson(JSONObject json) {
		Gson gson = new Gson(); 
		newOrderCount = json.optInt("placenum");
		receivedOrderCount = json.optInt("receivenum");
		sendingOrderCount = json.optInt("getgoodsnum");
		
		if (newOrderCount > 0) {
			bvTitleOne.setText(json.optString("placenum"));
			bvTitleOne.show();
		} else {
			bvTitleOne.hide();
		}
		
		if (receivedOrderCount > 0) {
			bvTitleTwo.setText(json.optString("receivenum"));
			bvTitleTwo.show();
		} else {
			bvTitleTwo.hide();
		}
		
		if (sendingOrderCount > 0) {
			bvTitleThree.setText(json.optString("getgoodsnum"));
			bvTitleThree.show();
		} else {
			bvTitleThree.hide();
		}
		
		// Example: a full page of 20 stores the server's "p" and enables load-more; a page of 13
		// stores "p" and disables it. An empty or missing list leaves currentPage unchanged and
		// disables load-more.
		List<OrderBean> retList  = gson.fromJson(json.optString("list"), new TypeToken<List<OrderBean>>(){}.getType());
		if (retList != null && retList.size() > 0) {
			switch (currentList) {
			case NEW_ORDER:
				newOrderList.addAll(retList);
				newOrderAdapter.notifyDataSetChanged();
				break;
			case RECEIVED_ORDER:
				// Incoming orders start with an empty goods number, matching the blanking done
				// after a submit.
				for(OrderBean order : retList){
					order.setMyGoodsNum("");
				}
				
				// The first server page after the flag was set replaces the file data; later pages
				// append.
				if (shouldLoadFromFile)
				{
					shouldLoadFromFile = false;
					receivedList.clear();
				}
				receivedList.addAll(retList);
				
				receivedAdapter.notifyDataSetChanged();
				
				// The whole accumulated list is written after each page, so the file holds every
				// page loaded so far and not only the last one.
				if(receivedList.size() > 0){
					FileUtils.createFile(CommonUtil.orderOfflinePath);
					CommonUtil.writeOrderToFile(receivedList, CommonUtil.orderOfflinePath);
				}
				break;
			case SENDING_ORDER:
				sendingList.addAll(retList);
				sendingAdapter.notifyDataSetChanged();
				break;
			case FINISHED_ORDER:
				finishedList.addAll(retList);
				finishedAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			currentPage = json.optInt("p");
			if (retList.size() == pageSize) {
				listView.setCanLoadMore(true);
			} else {
				listView.setCanLoadMore(false);
			}
		} else {
			listView.setCanLoadMore(false);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Cleared so that pages after the first don't show the progress dialog; the request uses
		// the current tab and the page stored by handleJson.
		isFirst = false;
		getOrderList(currentList);
	}

	@Override
	public void onGetOrder(int position) {
		receiveOrder(position);
	}

	@Override
	public void onSubmitOrder(int position) {
		submitArticleNumber(position);
	}
	
	@Override
	public void onFinishClick(int position) {
		finishSending(position);
	}
	

	class UITimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Type 2 reloads the new-orders tab when it is showing, and otherwise only bumps its
			// badge. Type 3 reloads whichever tab is showing. Both play their sound; any other
			// type is ignored.
			if (intent.getIntExtra("type", -1) == 2) { //有新订单
				if (currentList == NEW_ORDER) {
					// Throttle: after a reload, further type 2 pushes on this tab within 2 seconds
					// neither reload nor bump the badge, though they still play the sound.
					// Example: pushes at 0 s, 1 s and 2.5 s reload at 0 s and 2.5 s.
					if (canRefresh) {
						cleanAll();
						listView.setAdapter(newOrderAdapter);
						getOrderList(NEW_ORDER);
						canRefresh = false;
						handler.postDelayed(new Runnable() {
							public void run() {
								handler.sendEmptyMessage(111);
							}
						}, 2000);
					}
				} else {
					newOrderCount ++;
					bvTitleOne.setText(String.valueOf(newOrderCount));
					bvTitleOne.show();
				}
				
				try {
					// A player that is still playing is stopped, then prepared again, because
					// start after stop needs prepare; the sound then starts from the beginning.
					if (mpNewOrder.isPlaying()) {
						mpNewOrder.stop();
						mpNewOrder.prepare();
					}
					mpNewOrder.start();
				} catch (Exception e) {
				}
				
				
			} else if (intent.getIntExtra("type", -1) == 3) { //有取消订单
				cleanAll();
				getOrderList(currentList);
				// cleanAll has already emptied the lists, so notifying the current adapter clears
				// the screen right away, before the reload's reply arrives.
				switch (currentList) {
				case NEW_ORDER:
					newOrderAdapter.notifyDataSetChanged();
					break;
				case RECEIVED_ORDER:
					receivedAdapter.notifyDataSetChanged();
					break;
				case SENDING_ORDER:
					sendingAdapter.notifyDataSetChanged();
					break;
				case FINISHED_ORDER:
					finishedAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				try {
					if (mpCancelOrder.isPlaying()) {
						mpCancelOrder.stop();
						mpCancelOrder.prepare();
					}
					mpCancelOrder.start();
				} catch (Exception e) {
				}
			}
		}
	}
	
	private boolean canRefresh = true;
	/**
	 * Handler() binds to the looper of the thread that creates the fragment. Any message re-opens
	 * the throttle, whatever its what value.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			canRefresh = true;
		}
	};
	
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter(NEW_ORDER_ACTION);
		context.registerReceiver(receiver, filter);
		isRegistered = true;
	}
	
	private void unRegisterBroadcast() {
		context.unregisterReceiver(receiver);
		isRegistered = false;
	}
	
	private void playSound() {
		try {
			mpNewOrder.start();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}


	/**
	 * Returns whatever the file read yields, which may be null; the only caller checks for that.
	 */
	private List<OrderBean> loadOffLineData() {
		String path = CommonUtil.orderOfflinePath;
		List<OrderBean> list = CommonUtil.readOrderFromFile(path);
		return list;
	}

	private void showStewards(final OrderBean order) {
		// Tapping a name passes the order, the one tapped, to the steward at the same index in
		// stewardList.
		final AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_expandable_list_item_1,	getData());
		ad.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				passOn(order, which);
			}
		});
		ad.setTitle("请选择");
		ad.show();
	}
	
	/**
	 * Built from stewardList in order, which keeps the dialog's which argument valid as an index
	 * in passOn.
	 */
	private List<String> getData(){
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < stewardList.size(); i++){
			list.add(stewardList.get(i).getName());
		}
		return list;
	}

	@Override
	public void onPassOn(int position) {
		getStewards(position);
	}
	/**
	 * 	#CheckDownAsyncTask接口
	 */
	@Override
	public void onCheckDown(DeviceInfoResponse response) {
		// The task is cancelled and dropped once it has reported. Res "0" saves the current
		// version code, while "1", any other value or a null response changes nothing.
		if(checkDownTask != null) {
			checkDownTask.cancel(true);
			checkDownTask = null;
		}
		if(response != null) {
			if("0".equals(response.getRes())) {
				TelephoneUtil.saveState(context, Engine.getVersionCode(context));
			} else if("1".equals(response.getRes())) {
				
			}
		}
		
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			aMapManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Removes and destroys the proxy and then nulls it, so the next activate builds a fresh
		// one.
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destory();
		}
		aMapManager = null;
	}


	/**
	 * Plain Android location callbacks that AMapLocationListener inherits. Fixes arrive only
	 * through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {}


	@Override
	public void onProviderDisabled(String provider) {}


	@Override
	public void onProviderEnabled(String provider) {}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}


	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
		}

		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);

		aMap.setMyLocationEnabled(false);

		// The static coordinates keep the last good fix. Their initial values stand until the first
		// one arrives; a missing or failed fix leaves them as they are.
		if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
			longitude = aLocation.getLongitude();
			latitude = aLocation.getLatitude();
		}
		if (isFirstLocated) {
			isFirstLocated = false;

		}

	}
	
	private boolean isFirstLocated = true;
}
