/*
 * Shows a steward's breakfast orders in three tabs, pick-up, distribute and deliver, which share
 * one pull-to-refresh list whose adapter is swapped when a tab header is tapped. Each tab keeps
 * its own rows, last page and server total. A tab switch or resume clears that list and requests
 * page 1 by Volley POST, and getOrderListener hands a reply to handleJson only while its tab is
 * still current. Adapter row callbacks lead to takeTask, to getStewards then passOn, and to
 * orderConfirm, whose listeners mark a row or reload a list. Pick-up rows are saved to an offline
 * file after each page and read back when a pick-up request fails.
 */
package com.renlarex.steward.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlarex.steward.MainActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.adapter.BreakFastDeliverAdapter;
import com.renlarex.steward.adapter.BreakFastDistributeAdapter;
import com.renlarex.steward.adapter.BreakFastPickAdapter;
import com.renlarex.steward.adapter.StewardBean;
import com.renlarex.steward.bean.DeliverBean;
import com.renlarex.steward.bean.DistributeBean;
import com.renlarex.steward.bean.PickUpBean;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.FileUtils;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.utils.VolleyErrorHelper;
import com.renlarex.steward.views.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's pull callbacks and the pick and deliver adapters' row callbacks. The
 * context, request queue and progress dialog helpers used throughout are inherited, not declared
 * here.
 */
public class BreakFastFragment extends BaseFragment implements View.OnClickListener, PullRefreshListView.PullRefreshListener, BreakFastPickAdapter.OnGetOrderListener,
		BreakFastDeliverAdapter.OnDeliverFoodListener {
	/** 取货标题 */
	private TextView mTv_title_one;
	/** 分发标题 */
	private TextView mTv_title_two;
	/** 配送标题 */
	private TextView mTv_title_three;
	/** 取货分割线 */
	private TextView mTv_line_one;
	/** 分发分割线 */
	private TextView mTv_line_two;
	/** 配送分割线 */
	private TextView mTv_line_three;
	
	/**
	 * The single list view for all three tabs; only its adapter changes, so the load-more state
	 * set for one tab stays in force after a switch until the next reply sets it again.
	 */
	private PullRefreshListView mLv_breakfast_main;
	/**
	 * Search bar holding mEt_search and mBtn_search; the deliver tab makes it visible and the
	 * other two tabs hide it.
	 */
	private LinearLayout mLl_breakfast_search;
	private EditText mEt_search;
	private Button mBtn_search;
	
	/**
	 * Each adapter is built on one of the row lists below, and the code changes those lists in
	 * place and calls notifyDataSetChanged rather than building new adapters.
	 */
	private BreakFastPickAdapter pickUpAdapter;
	private BreakFastDistributeAdapter distributeAdapter;
	private BreakFastDeliverAdapter deliverAdapter;
	
	private String LOG = "BreakFastFragment";
	
	/**
	 * Static, so it is shared by every instance; onResume sets it true only when this fragment is
	 * the activity's current one.
	 */
	public static boolean isRunning = false;

	/** 取货 */
	private final int CLAIM_GOODS = 1;
	/** 分发 */
	private final int DISTRIBUTE_GOODS = 2;
	/** 配送 */
	private final int DELIVER_GOODS = 3;

	/**
	 * Underline views in tab order; changeTitle shows the one matching the tapped tab and hides
	 * the others.
	 */
	private List<TextView> viewList;
	
	/**
	 * When true, the next list request shows the progress dialog. Every reset to page 1 sets it,
	 * and the first successful reply clears it, so load-more pages load without the dialog.
	 */
	private boolean isFirst = true;
	
	/**
	 * Totals from the server's "count" field; handleJson compares each with its list's size to
	 * decide whether load-more stays on.
	 */
	private int pickUpCount = 0;
	private int distributeCount = 0;
	private int deliverCount = 0;

	/**
	 * Last page number reported by the server ("p"), starting at 0. Each request sends this plus
	 * one, so 0 asks for page 1, and a reply of p=1 makes the next load-more ask for page 2.
	 */
	private int pickUpPage = 0;
	private int distributePage = 0;
	private int deliverPage = 0;

	/** 当前标题栏 */
	private int currentIndex;
	
	/**
	 * True while the pick-up list may hold rows from the offline file or none from the server. The
	 * first non-empty server page clears the list and sets this false, and the pick-up error
	 * listener reads the file only while it is true.
	 */
	private boolean shouldLoadFromFile = true;
	
	private List<PickUpBean> pickList = new ArrayList<>();
	private List<DistributeBean> distributeList = new ArrayList<>();
	private List<DeliverBean> deliverList = new ArrayList<>();
	/**
	 * Stewards from the latest getStewards reply; the dialog lists their names in this order, so
	 * the tapped position is also the index passOn reads here.
	 */
	private List<StewardBean> stewardList = new ArrayList<>();
	
	
	/** 是否从主界面点击取货进入 */
	public boolean isFromMain = true;

	/**
	 * Looks up the views, wires the callbacks and starts the list on the pick-up adapter. It must
	 * run before any request, since every response and error listener uses mLv_breakfast_main.
	 */
	private void bindViews(View view) {
		mTv_title_one = (TextView) view.findViewById(R.id.tv_title_one);
		mTv_title_two = (TextView) view.findViewById(R.id.tv_title_two);
		mTv_title_three = (TextView) view.findViewById(R.id.tv_title_three);
		
		mTv_line_one = (TextView) view.findViewById(R.id.tv_line_one);
		mTv_line_two = (TextView) view.findViewById(R.id.tv_line_two);
		mTv_line_three = (TextView) view.findViewById(R.id.tv_line_three);
		
		mLv_breakfast_main = (PullRefreshListView) view.findViewById(R.id.lv_breakfast_main);
		mLl_breakfast_search = (LinearLayout) view.findViewById(R.id.ll_breakfast_search);
		mEt_search = (EditText)view.findViewById(R.id.et_search);
		mBtn_search = (Button) view.findViewById(R.id.btn_search);
		
		mLv_breakfast_main.setPullRefreshListener(this);
		/** 解决ListView点击无效问题 */
		mLv_breakfast_main.setItemsCanFocus(true);
		// Load-more is turned on only by handleJson, once a page shows that more rows remain;
		// pull-to-refresh stays off, and onRefresh does nothing.
		mLv_breakfast_main.setCanLoadMore(false);
		mLv_breakfast_main.setCanRefresh(false);
		
		pickUpAdapter = new BreakFastPickAdapter(context, pickList);
		distributeAdapter = new BreakFastDistributeAdapter(context, distributeList);
		deliverAdapter = new BreakFastDeliverAdapter(context, deliverList);
		
		pickUpAdapter.setOrderListener(this);
		deliverAdapter.setDeliverListener(this);
		mLv_breakfast_main.setAdapter(pickUpAdapter);
		
		mTv_title_one.setOnClickListener(this);
		mTv_title_two.setOnClickListener(this);
		mTv_title_three.setOnClickListener(this);
		
		mBtn_search.setOnClickListener(this);
		
		viewList = new ArrayList<TextView>();
		viewList.add(mTv_line_one);
		viewList.add(mTv_line_two);
		viewList.add(mTv_line_three);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View contentView = inflater.inflate(R.layout.fragment_breakfast, container, false);
		bindViews(contentView);
		return contentView;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_one:// 取货标题
			changeTitle(mTv_line_one);
			currentIndex = CLAIM_GOODS;
			mLv_breakfast_main.setAdapter(pickUpAdapter);
			// Restart from page 1 with an empty list and the dialog shown; shouldLoadFromFile lets
			// a failed request fall back to the offline pick-up file.
			pickUpPage = 0;
			pickList.clear();
			isFirst = true;
			shouldLoadFromFile = true;
			getPickUpList();
			((MainActivity) getActivity()).getSupportActionBar().setTitle("取货");
			mLl_breakfast_search.setVisibility(View.GONE);
			break;
		case R.id.tv_title_two:// 分发标题
			changeTitle(mTv_line_two);
			currentIndex = DISTRIBUTE_GOODS;
			mLv_breakfast_main.setAdapter(distributeAdapter);
			// Distribute has no offline copy, so only its page, list and dialog flag are reset.
			distributePage = 0;
			distributeList.clear();
			isFirst = true;
			getDistributeList();
			((MainActivity) getActivity()).getSupportActionBar().setTitle("分发");
			mLl_breakfast_search.setVisibility(View.GONE);
			break;
		case R.id.tv_title_three:// 配送标题
			changeTitle(mTv_line_three);
			currentIndex = DELIVER_GOODS;
			mLv_breakfast_main.setAdapter(deliverAdapter);
			deliverPage = 0;
			deliverList.clear();
			isFirst = true;
			// An empty goods number with isSearch false loads page 1 of the unfiltered list, and
			// the search box is cleared to match.
			getDeliverList("", false);
			mEt_search.setText("");
			((MainActivity) getActivity()).getSupportActionBar().setTitle("配送");
			mLl_breakfast_search.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_search:
			// A search sends only the goods number, and its reply replaces deliverList instead of
			// appending. Empty input sends nothing and only shows a prompt.
			if(!mEt_search.getText().toString().equals("")){
				isFirst = true;
				getDeliverList(mEt_search.getText().toString(),true);
			}else{
				ToastUtil.showToast(context, "请输入货号", 2000);
			}
			break;
		}
	}

	/**
	 * Compares each underline by identity, showing the match and making the others INVISIBLE so
	 * they keep their layout space and the header does not shift.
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

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page of the current tab; the request builders send page + 1, so this
		// appends the page after the last one handleJson recorded. Deliver always loads the
		// unfiltered list here, because search results leave load-more off.
		switch (currentIndex) {
		case CLAIM_GOODS:// 取货
			getPickUpList();
			break;
		case DISTRIBUTE_GOODS:// 分发
			getDistributeList();
			break;
		case DELIVER_GOODS:// 配送
			getDeliverList("", false);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.w(LOG, "onResume()");
		MainActivity activity = (MainActivity) getActivity();
		/**避免当前Fragment切换到其他界面后还继续执行*/
		if(activity.getCurrentFragment() == this){
			// A first resume from the main screen always lands on pick-up and clears isFromMain.
			// Later resumes reload the current tab from page 1, except deliver, which keeps its
			// rows, including any search result.
			if(isFromMain){
				currentIndex = CLAIM_GOODS;
				mLv_breakfast_main.setAdapter(pickUpAdapter);
				changeTitle(mTv_line_one);
				isFromMain = false;
				pickUpPage = 0;
				pickList.clear();
				isFirst = true;
				getPickUpList();
				shouldLoadFromFile = true;
			}else{
				switch (currentIndex) {
				case CLAIM_GOODS:
					pickUpPage = 0;
					pickList.clear();
					isFirst= true;
					shouldLoadFromFile = true;
					getPickUpList();
					break;
				case DISTRIBUTE_GOODS:
					distributePage = 0;
					distributeList.clear();
					isFirst = true;
					getDistributeList();
					break;
				case DELIVER_GOODS:
					break;
				default:
					break;
				}
			}
			isRunning  = true ;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public ErrorListener createMyReqErrorListener() {
		// Calls onLoadMoreComplete as the listener is built, then returns the base class's error
		// listener unchanged; distribute, deliver and the task requests use it.
		mLv_breakfast_main.onLoadMoreComplete();
		return super.createMyReqErrorListener();
	}
	
	/**
	 * Error path for pick-up list requests only. It ends load-more, closes the dialog and shows
	 * Volley's message. If the pick-up tab is current and no server page has arrived since the
	 * last reset, it replaces the list with the offline file's rows; a null read leaves the list
	 * as it is.
	 */
	public ErrorListener orderErrorListener(){
		return new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				mLv_breakfast_main.onLoadMoreComplete();
				dismissProgressDialog();
				ToastUtil.showToast(context,  VolleyErrorHelper.getMessage(error, context),2000);
				if(currentIndex == CLAIM_GOODS && shouldLoadFromFile){
					List<PickUpBean> retList = loadOffLinePickUp();
					if(retList != null){
						pickList.clear();
						pickList.addAll(retList);
						pickUpAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

	private void getPickUpList() {
		// Only the first page after a reset shows the dialog.
		if(isFirst){
			showProgressDialog();
		}
		// REQUEST_SERVER is a format string filled with two parameters, the same pattern that
		// builds every URL in this class.
		String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_PICK_UP_LIST);
		StringRequest request = new StringRequest(Method.POST, requestUrl, getOrderListener(CLAIM_GOODS, false), orderErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Volley calls getParams when it builds the POST body, so pickUpPage is read at
				// send time; a new LoginManager supplies each of the user id and token.
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("p", String.valueOf(pickUpPage + 1));
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 获取分发列表
	 * @Title: getDistributeList 
	 *
	 */
	private void getDistributeList() {
		if(isFirst){
			showProgressDialog();
		}
		String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_DISTRIBUTE_LIST);
		// Distribute uses the generic error listener, so a failure here gets no offline fallback.
		StringRequest request = new StringRequest(Method.POST, requestUrl, getOrderListener(DISTRIBUTE_GOODS, false), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("p", String.valueOf(distributePage + 1));
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 获取配送列表
	 * @Title: getDeliverList 
	 * @param goodsNo:货号 ；isSearch:是否是搜索加载
	 */
	private void getDeliverList(final String goodsNo,final boolean isSearch) {
		if(isFirst){
			showProgressDialog();
		}
		String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_DELIVER_LIST);
		StringRequest request = new StringRequest(Method.POST, requestUrl, getOrderListener(DELIVER_GOODS, isSearch), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				// A goods number, when given, takes the place of the page parameter, so a search
				// request carries goodsnum and no p.
				if(goodsNo != null && !goodsNo.equals("")){
					map.put("goodsnum", goodsNo);
				}else{
					map.put("p", String.valueOf(deliverPage + 1));
				}
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 领取管家交付任务
	 * @Title: takeTask 
	 *
	 */
	private void takeTask(final int position) {
		showProgressDialog();
		final PickUpBean task = pickList.get(position);
		String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_TAKE_TASK);
		// On success takeTaskListener marks this same object as received without reloading the
		// list.
		StringRequest request = new StringRequest(Method.POST, requestUrl, takeTaskListener(task), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				// The task is the one tapped, taken when takeTask was called, so a list cleared or
				// reloaded meanwhile changes neither the id sent nor the row marked.
				map.put("id", task.getId());
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 获取其他管家
	 * @Title: getStewards 
	 * @param missionIndex
	 */
	private void getStewards(final int missionIndex){
		showProgressDialog();
		// The task is captured before the request, so the steward dialog and passOn act on the
		// tapped row even if pickList is reloaded before the stewards arrive.
		final PickUpBean task = pickList.get(missionIndex);
		String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_GET_STEWARDS);
		StringRequest request = new StringRequest(Method.POST, requestUrl, getStewardsListener(task), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("id", task.getId());
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 转交其他管家
	 * @Title: passOn 
	 * @param task
	 * @param stewardIndex
	 */
	private void passOn(final PickUpBean task,final int stewardIndex){
		showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_PASS_ON);
		StringRequest request = new StringRequest(Method.POST, requestUrl, passOnListener(task), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("id", task.getId());
				// stewardIndex is the dialog row, which matches the index here because getData
				// lists names in stewardList order.
				map.put("second_houserid", stewardList.get(stewardIndex).getSecond_houserid());
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 配送货物已送达确认
	 * @Title: orderConfirm 
	 *
	 */
	private void orderConfirm(final int position) {
		showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_ORDER_CONFIRM);
		StringRequest request = new StringRequest(Method.POST, requestUrl, orderConfirmListener(position), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				// The id is read from deliverList when Volley builds the body, so position must
				// still index the confirmed row at that moment.
				map.put("id", deliverList.get(position).getId());
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 获取订单列表成功接口 取货&分发&配送
	 * */
	private Listener<String> getOrderListener(final int index, final boolean isSearch) {
		return new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A reply for a tab that was left before it arrived belongs to no list on screen.
				if (index != currentIndex) {
					return;
				}
				dismissProgressDialog();
				mLv_breakfast_main.onLoadMoreComplete();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					// org.json's optInt gives 0 for a missing or non-numeric status, so such a
					// reply counts as success; any other value shows the server's msg.
					if (json.optInt("status") == 0) {
						// Clearing isFirst here makes later load-more requests skip the dialog; a
						// failed reply leaves it set.
						isFirst= false;
						handleJson(json,isSearch);
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	private Listener<String> takeTaskListener(final PickUpBean task) {
		return new Listener<String>() {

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
						// Sets is_receive to "2" on the captured object and redraws, so the row
						// updates in place without a reload.
						task.setIs_receive("2");
						pickUpAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	private Listener<String> passOnListener(final PickUpBean task){
		return new Listener<String>() {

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
						// After a hand-over, the pick-up list is cleared and reloaded from page 1
						// to show the server's current list.
						pickUpPage = 0;
						pickList.clear();
						getPickUpList();
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	/**
	 * 获取交付管家成功
	 * @param task 选择的任务
	 * @return
	 */
	private Listener<String> getStewardsListener(final PickUpBean task){
		return new Listener<String>() {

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
						// A null result keeps the old stewards and opens no dialog; an empty list
						// still opens the dialog, with no rows.
						if(retList != null){
							stewardList.clear();
							stewardList.addAll(retList);
							showStewards(task);
						}
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	/**
	 * 配送确认送达
	 * @param position 选择的任务position
	 * @return
	 */
	private Listener<String> orderConfirmListener(final int position){
		return new Listener<String>() {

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
						// Confirmation reloads the deliver list from page 1 unfiltered, which
						// replaces any search result on screen.
						deliverPage = 0;
						deliverList.clear();
						getDeliverList("", false);
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
	
	/**
	 * Applies a successful list page to the current tab, the one that asked for it (the listener
	 * drops a reply that arrives after a tab switch). Each branch appends and sets
	 * load-more only while the list holds fewer rows than the server's "count"; for example, count
	 * 25 with 20 loaded keeps load-more on. An empty page turns load-more off and leaves the list
	 * untouched.
	 */
	private void handleJson(JSONObject json,boolean isSearch) {
		Gson gson = new Gson();
		switch (currentIndex) {
		case CLAIM_GOODS:// 取货
			List<PickUpBean> retList = gson.fromJson(json.optString("list"), new TypeToken<List<PickUpBean>>() {
			}.getType());
			if (retList != null && retList.size() > 0) {
				// The first server page after a reset replaces any offline rows; later pages
				// append.
				if(shouldLoadFromFile){
					shouldLoadFromFile = false;
					pickList.clear();
				}
				pickList.addAll(retList);
				pickUpAdapter.notifyDataSetChanged();
				if(pickList.size() > 0){
					// The whole pickList is passed each time, not just this page, so the file is
					// given every row loaded since the reset.
					FileUtils.createFile(CommonUtil.pickUpOfflinePath);
					CommonUtil.writePickUpToFile(pickList, CommonUtil.pickUpOfflinePath);
				}
				// The p from the reply becomes the base for the next request's page + 1.
				pickUpPage = json.optInt("p");
				pickUpCount = json.optInt("count");
				if (pickList.size() < pickUpCount) {
					mLv_breakfast_main.setCanLoadMore(true);
				} else {
					mLv_breakfast_main.setCanLoadMore(false);
				}
			}else{
				mLv_breakfast_main.setCanLoadMore(false);
			}
			break;
		case DISTRIBUTE_GOODS:// 分发
			List<DistributeBean> retDistributeList = gson.fromJson(json.optString("list"), new TypeToken<List<DistributeBean>>() {
			}.getType());
			if (retDistributeList != null && retDistributeList.size() > 0) {
				distributeList.addAll(retDistributeList);
				distributeAdapter.notifyDataSetChanged();
				distributePage = json.optInt("p");
				distributeCount = json.optInt("count");
				if (distributeList.size() < distributeCount) {
					mLv_breakfast_main.setCanLoadMore(true);
				} else {
					mLv_breakfast_main.setCanLoadMore(false);
				}
			}else{
				mLv_breakfast_main.setCanLoadMore(false);
			}
			break;
		case DELIVER_GOODS:// 配送
			List<DeliverBean> retDeliverList = gson.fromJson(json.optString("list"), new TypeToken<List<DeliverBean>>() {
			}.getType());
			if (retDeliverList != null && retDeliverList.size() > 0) {
				// Search results replace the list and turn load-more off, because the search
				// request carried no page; deliverPage and deliverCount keep their earlier values.
				if(isSearch){
					deliverList.clear();
					deliverList.addAll(retDeliverList);
					deliverAdapter.notifyDataSetChanged();
					mLv_breakfast_main.setCanLoadMore(false);
				}else{
					deliverList.addAll(retDeliverList);
					deliverAdapter.notifyDataSetChanged();
					deliverPage = json.optInt("p");
					deliverCount = json.optInt("count");
					if (deliverList.size() < deliverCount) {
						mLv_breakfast_main.setCanLoadMore(true);
					} else {
						mLv_breakfast_main.setCanLoadMore(false);
					}
				}
			}else{
				mLv_breakfast_main.setCanLoadMore(false);
				// Only a search reports an empty result; an empty normal page just stops
				// load-more.
				if(isSearch){
					ToastUtil.showToast(context,"该订单不存在", 2000);
				}
			}
			break;
		}
	}
	

	@Override
	public void onGetOrder(final int position) {
		takeTask(position);
	}

	@Override
	public void onDeliverConfirm(int position) {
		orderConfirm(position);
	}

	@Override
	public void onDeliverReject(int position) {
		
	}

	@Override
	public void onPassOn(int position) {
		// Passing a task on first fetches the other stewards; the choice dialog opens only when
		// that reply succeeds.
		getStewards(position);
	}
	
	private void showStewards(final PickUpBean task) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		// The dialog's item index is passed straight to passOn, which resolves it against
		// stewardList.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_expandable_list_item_1, getData());
		ad.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				passOn(task, which);
			}
		});
		ad.setTitle("请选择");
		ad.show();
	}

	private List<String> getData() {
		// Gives one name per steward in stewardList order, so dialog positions and list indices
		// line up.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < stewardList.size(); i++) {
			list.add(stewardList.get(i).getName());
		}
		return list;
	}
	
	private List<PickUpBean> loadOffLinePickUp(){
		// Reads the pick-up rows last written by handleJson; the caller treats a null result as
		// nothing to restore.
		String path = CommonUtil.pickUpOfflinePath;
		List<PickUpBean> list = CommonUtil.readPickUpFromFile(path);
		return list;
	}
}
