/*
 * Shows a paged list of stores fetched from the server with Volley. getStoreList posts the user
 * id, token and next page number. The listener appends each returned page to list and stores the
 * page the server reports in currentPage. It turns load-more on only when a full page came back.
 * The first load shows a progress dialog, but later loads started by onLoadMore do not.
 */
package com.renlarex.steward;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlarex.steward.adapter.SubordinateListAdapter;
import com.renlarex.steward.bean.StoreBean;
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

public class SubordinatetListActivity extends BaseActivity implements
		android.widget.AdapterView.OnItemClickListener,
		PullRefreshListView.PullRefreshListener {
	private SubordinateListAdapter adapter;
	private PullRefreshListView listView;
	/**
	 * Last page received, 0 before any. Each request asks for currentPage + 1.
	 */
	private int currentPage = 0;
	/**
	 * Page size the server reports. A reply with exactly this many items means another page may
	 * follow.
	 */
	private int pageSize = 0;
	private List<StoreBean> list = new ArrayList<StoreBean>();
	
	/**
	 * True only until the first onLoadMore, so the progress dialog appears just for the opening
	 * load.
	 */
	private boolean isFirst = true;

	private void bindViews() {
		((TextView) findViewById(R.id.tv_title)).setText("旗下商店");
		listView = (PullRefreshListView) findViewById(R.id.lv_list_main);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshListener(this);
		adapter = new SubordinateListAdapter(context, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subordinate_list);
		bindViews();
		getStoreList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	private void getStoreList(){
		if (isFirst) {
			showProgressDialog();
		}
		
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_MINE, Constants.SECOND_PARAM_GET_STORE);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				requestUrl, getStoreListener(), createMyReqErrorListener()) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				// p is 1 on the first call and then the server's last p plus one. For example,
				// after a reply with p 2, the next request sends 3.
				map.put("p", (currentPage + 1) + "");
				return map;
			}

		};
		queue.add(stringRequest);
	}

	private Response.Listener<String> getStoreListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog and the list's loading state are both closed before parsing, so they
				// are reset even when the reply cannot be read.
				dismissProgressDialog();
				listView.onLoadMoreComplete();
				
				JSONObject retJSONObject = null;
				try {
					retJSONObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误",
							2000);
				}
				
				
				// A reply that is not JSON stops after its toast, and the list and paging stay as
				// they were.
				if (retJSONObject != null) {
					if (retJSONObject.optInt("status") == 0) {
						pageSize = retJSONObject.optInt("pagesize");
						
						Gson gson = new Gson();
						String companysJson = retJSONObject.optString("list");
						List<StoreBean> retList = gson.fromJson(companysJson,
								new TypeToken<List<StoreBean>>() {
									
								}.getType());
						
						
						// Example: with pagesize 10, a reply of 10 items keeps load-more on and
						// stores p, while 4 items are appended but turn it off. An empty or
						// missing list turns it off and leaves currentPage unchanged.
						if(null != retList && retList.size() > 0){
							list.addAll(retList);
							adapter.notifyDataSetChanged();
							
							currentPage = retJSONObject.optInt("p");
							if (retList.size() == pageSize) {
								listView.setCanLoadMore(true);
							}else{
								listView.setCanLoadMore(false);
							}
						}else{
							listView.setCanLoadMore(false);
						}
						
						

					} else {
						// A nonzero status only shows the server's msg, and load-more keeps its
						// previous state.
						ToastUtil.showToast(context,
								retJSONObject.optString("msg"),
								2000);

					}
				} 
				
			}
		};
	}
	/**
	 * Pull-to-refresh fetches nothing. Only loading more requests data.
	 */
	@Override
	public void onRefresh() {
		
		
	}
	@Override
	public void onLoadMore() {
		isFirst = false;
		getStoreList();
		
	}
}
