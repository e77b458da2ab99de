/*
 * Paged list of the user's orders, loaded by POST through the Volley queue inherited from
 * BaseFragment. onResume clears the list and fetches page 1 only when MainActivity reports this
 * fragment as current; onLoadMore fetches the page after currentPage. Each successful response is
 * appended to the list the adapter reads, currentPage takes the server's "p", and load-more stays
 * enabled only after a full page.
 */
package com.renlarex.steward.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlarex.steward.MainActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.adapter.OrderListAdapter;
import com.renlarex.steward.bean.MyOrderBean;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.views.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的订单列表
 */
public class MyOrderFragment extends BaseFragment implements PullRefreshListView.PullRefreshListener {
	private PullRefreshListView listView;
	/**
	 * The adapter reads this same list, so rows are appended in place and followed by
	 * notifyDataSetChanged rather than replacing the list.
	 */
	private List<MyOrderBean> list = new ArrayList<MyOrderBean>();
	private OrderListAdapter adapter;

	/**
	 * currentPage is the last page received, 0 before any; the request asks for currentPage + 1.
	 * pageSize comes from each response's "pagesize".
	 */
	private int currentPage, pageSize;// 当前页，每页条数

	/**
	 * Only a first-page request shows the progress dialog; load-more requests run without it.
	 */
	private boolean isFirst = true;// 是否第一次请求

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_order_list, null);
		listView = (PullRefreshListView) contentView
				.findViewById(R.id.lv_order_list);

		adapter = new OrderListAdapter(context, list, true);
		listView.setPullRefreshListener(this);
		listView.setAdapter(adapter);

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity context = (MainActivity) getActivity();
		// The cast requires the host activity to be MainActivity; reattaching the adapter after
		// clearing puts the list back to its empty first-page state.
		if (context.getCurrentFragment() == this) {
			isFirst = true;
			list.clear();
			currentPage = 0;
			listView.setAdapter(adapter);
			getOrderList();
		}
	}

	private void getOrderList() {
		if (isFirst) {
			showProgressDialog();
		}

		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_MINE, Constants.SECOND_PARAM_MY_ORDERS);
		StringRequest request = new StringRequest(Request.Method.POST,
				requestUrl, getOrderListener(), createMyReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// User id and token are read from LoginManager when Volley builds the body, not
				// when the request object is created.
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				// For example, currentPage 2 sends "3".
				map.put("p", String.valueOf(currentPage + 1));
				return map;
			}
		};

		queue.add(request);

	}

	/**
	 * Runs while getOrderList builds each request, so the load-more footer is reset then; the
	 * error handling itself is BaseFragment's listener.
	 */
	@Override
	public com.android.volley.Response.ErrorListener createMyReqErrorListener() {
		listView.onLoadMoreComplete();
		return super.createMyReqErrorListener();
	}

	private Response.Listener<String> getOrderListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				listView.onLoadMoreComplete();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					// A non-zero status shows the server's "msg" and leaves the list and page
					// unchanged.
					if (json.optInt("status") == 0) {
						pageSize = json.optInt("pagesize");
						List<MyOrderBean> retList = null;
						try {
							Gson gson = new Gson();
							retList = gson.fromJson(json.optString("list"),
									new TypeToken<List<MyOrderBean>>() {
									}.getType());
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(context, "发生未知错误",
									2000);
						}
						if (retList != null && retList.size() > 0) {
							list.addAll(retList);
							adapter.notifyDataSetChanged();
							// The page number is taken from the server rather than incremented
							// locally.
							currentPage = json.optInt("p");
							// With pagesize 10, ten orders keep load-more on, while seven turn it
							// off.
							if (retList.size() == pageSize) {
								listView.setCanLoadMore(true);
							} else {
								// 没有更多订单，不能查看更多
								listView.setCanLoadMore(false);
							}
						} else {
							// 没有订单数据，不能查看更多
							listView.setCanLoadMore(false);
						}
					} else {
						ToastUtil.showToast(context, json.optString("msg"),
								2000);
					}
				}

			}
		};
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Clearing isFirst stops later pages from showing the progress dialog.
		isFirst = false;
		getOrderList();
	}
}
