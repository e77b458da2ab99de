package com.renlarex.steward;

import android.os.Bundle;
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

/**
 * 我推荐的客户("tag"=1)或门店("tag"=2), 按推荐码 "recode" 分页加载
 */
public class MyRecommendListActivity extends BaseActivity implements
		PullRefreshListView.PullRefreshListener {
	private SubordinateListAdapter adapter;
	private PullRefreshListView listView;
	/** 已加载的最后一页, 请求 currentPage + 1 */
	private int currentPage = 0;
	private int pageSize = 0;
	private List<StoreBean> list = new ArrayList<StoreBean>();
	/** 只有第一次加载显示加载框 */
	private boolean isFirst = true;
	private int tag;
	private String recode;

	private void bindViews() {
		((TextView) findViewById(R.id.tv_title)).setText(tag == 2 ? "我推荐的门店" : "我推荐的客户");
		listView = (PullRefreshListView) findViewById(R.id.lv_recommend_list);
		listView.setPullRefreshListener(this);
		adapter = new SubordinateListAdapter(context, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_recommend_list);
		tag = getIntent().getIntExtra("tag", 1);
		recode = getIntent().getStringExtra("recode");
		bindViews();
		getRecommendList();
	}

	private void getRecommendList() {
		if (isFirst) {
			showProgressDialog();
		}
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_MINE, Constants.SECOND_PARAM_RECOMMEND_LIST);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				requestUrl, getRecommendListener(), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("tag", String.valueOf(tag));
				map.put("recode", recode);
				map.put("p", (currentPage + 1) + "");
				return map;
			}

		};
		queue.add(stringRequest);
	}

	/**
	 * 每次建请求时调用, 先结束"加载更多"的状态
	 */
	@Override
	public Response.ErrorListener createMyReqErrorListener() {
		listView.onLoadMoreComplete();
		return super.createMyReqErrorListener();
	}

	private Response.Listener<String> getRecommendListener() {
		return new Response.Listener<String>() {
			@Override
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
					if (json.optInt("status") == 0) {
						pageSize = json.optInt("pagesize");
						Gson gson = new Gson();
						List<StoreBean> retList = gson.fromJson(json.optString("list"),
								new TypeToken<List<StoreBean>>() {
								}.getType());
						// 满一页时可能还有下一页
						if (retList != null && retList.size() > 0) {
							list.addAll(retList);
							adapter.notifyDataSetChanged();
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
						ToastUtil.showToast(context, json.optString("msg"), 2000);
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
		isFirst = false;
		getRecommendList();
	}
}
