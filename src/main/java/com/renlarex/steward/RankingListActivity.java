/*
 * Loads a ranking list from the server and shows it in a pull-refresh list. onCreate binds an
 * adapter to the shared list field, then calls getRankingList, which POSTs the user id and token
 * through the base class's request queue. The response listener parses the JSON reply. On success
 * with a non-empty array it replaces the list contents in place so the adapter sees them, and it
 * dismisses the progress dialog that was shown before the request.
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
import com.renlarex.steward.adapter.RankingListAdapter;
import com.renlarex.steward.bean.RankingBean;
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
 * 排行榜
 *
 */
public class RankingListActivity extends BaseActivity {

	private PullRefreshListView listView;
	
	/**
	 * Owned by this activity and handed to the adapter once; it is only changed in place with
	 * clear and addAll, never reassigned, so the adapter keeps seeing the same instance.
	 */
	private List<RankingBean> list = new ArrayList<RankingBean>();
	private RankingListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_list);
		
		((TextView) findViewById(R.id.tv_title)).setText("排行榜");
		
		listView = (PullRefreshListView) findViewById(R.id.lv_ranking_list);
		
		adapter = new RankingListAdapter(context, list);
		listView.setAdapter(adapter);
		
		getRankingList();
	}
	
	/**
	 * 获取排行榜
	 *
	 */
	private void getRankingList() {
		showProgressDialog();
		
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_RANKING, Constants.SECOND_PARAM_RANKING_LIST);
		StringRequest request = new StringRequest(Request.Method.POST, requestUrl, getRankingListListener(),
				createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so the id and token are
				// read then, not when getRankingList runs.
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				return map;
			}
			
		};
		queue.add(request);
	}
	
	@Override
	public Response.ErrorListener createMyReqErrorListener() {
		// This runs once per request, while getRankingList builds it, not when an error arrives; it
		// then defers to the base listener.
		listView.onLoadMoreComplete();
		return super.createMyReqErrorListener();
	}
	
	/**
	 * 获取排行榜响应监听
	 *
	 * @return
	 */
	private Response.Listener<String> getRankingListListener() {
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
					// optInt yields 0 when status is absent, so a reply with no status field also
					// takes the success branch.
					if (json.optInt("status") == 0) {
						Gson gson = new Gson();
						// optString gives an empty string when list is missing; a null or empty
						// parse result falls to the 暂无数据 toast below and leaves the rows already
						// shown unchanged.
						List<RankingBean> retList = gson.fromJson(json.optString("list"),
								new TypeToken<List<RankingBean>>() {
								}.getType());
						if (retList != null && retList.size() > 0) {
							list.clear();
							list.addAll(retList);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.showToast(context, "暂无数据", 2000);
						}
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
}
