/*
 * Loads income records page by page into a pull-refresh list. Each request posts the user id,
 * token and page currentPage+1. A successful reply appends its records, stores the page number the
 * server reports, and keeps load-more on only when the page came back full, its size equal to
 * pagesize. onLoadMore asks for the next page, and only the first load shows a progress dialog.
 */
package com.renlarex.steward;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlarex.steward.adapter.IncomeListAdapter;
import com.renlarex.steward.bean.IncomeBean;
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

public class IncomeDetailActivity extends BaseActivity implements PullRefreshListView.PullRefreshListener {

	private PullRefreshListView listView;
	/**
	 * The last page loaded, 0 before any; it is taken from the reply's p, not counted locally.
	 */
	private int currentPage = 0;
	/**
	 * Replaced from the reply's pagesize on each success and used to tell a full page from the
	 * last one.
	 */
	private int pageSize = 0;
	private List<IncomeBean> list;
	private IncomeListAdapter listAdapter;
	/**
	 * Cleared on the first load-more, so later pages load without a dialog.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_detail);
		((TextView) findViewById(R.id.tv_title)).setText("营收明细");
		list = new ArrayList<IncomeBean>();
		listView = (PullRefreshListView) findViewById(R.id.lv_income_list);
		// The adapter holds this same list, so appending to it and notifying refreshes the rows.
		listAdapter = new IncomeListAdapter(context, list);
		listView.setAdapter(listAdapter);
		listView.setPullRefreshListener(this);
		getInComeList();
	}

	private void getInComeList() {
		if (isFirst) {
			showProgressDialog();
		}
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_MINE,
				Constants.SECOND_PARAM_INCOME_LIST);
		StringRequest request = new StringRequest(Request.Method.POST,
				requestUrl, getIncomeListener(), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				// Example: the first call sends p=1; after a reply with p=1, onLoadMore sends p=2.
				map.put("p",String.valueOf(currentPage+1));
				return map;
			}

		};
		queue.add(request);
	}

	@Override
	public Response.ErrorListener createMyReqErrorListener() {
		// This runs when getInComeList builds the request, before any reply, so the list's
		// load-more state is completed at send time as well as in the success listener.
		listView.onLoadMoreComplete();
		return super.createMyReqErrorListener();
	}

	private Response.Listener<String> getIncomeListener() {
		return new Response.Listener<String>() {
			public void onResponse(String response) {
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
					int status = json.optInt("status");
					if (status == 0) {
						pageSize = json.optInt("pagesize");
						Gson gson = new Gson();
						List<IncomeBean> retList = gson.fromJson(
								json.optString("list"),
								new TypeToken<List<IncomeBean>>() {
								}.getType());
						// Example: with pagesize 10, a page of 10 keeps load-more on and a page of
						// 7 turns it off; an empty or missing list turns it off and leaves
						// currentPage unchanged.
						if (retList != null && retList.size() > 0) {
							list.addAll(retList);
							listAdapter.notifyDataSetChanged();
							currentPage = json.optInt("p");
							if (retList.size() == pageSize) {
								listView.setCanLoadMore(true);
							} else {
								listView.setCanLoadMore(false);
							}
						} else {
							listView.setCanLoadMore(false);
						}
					} else {
						String msg = json.optString("msg");
						ToastUtil.showToast(context, msg, 2000);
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
		// Set before fetching, so this load and all later ones skip the progress dialog.
		isFirst = false;
		getInComeList();
	}

}
