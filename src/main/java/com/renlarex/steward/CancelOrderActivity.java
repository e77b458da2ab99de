/*
 * Lists the user's cancelled orders in a pull-to-refresh list, loading them page by page. Each
 * request asks for the page after currentPage. Results are appended to cancelList, which the
 * adapter shares. The listview's load-more callback triggers the next page, and loading stops once
 * a page comes back short or empty.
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
import com.renlarex.steward.adapter.CanceledOrderAdapter;
import com.renlarex.steward.bean.OrderBean;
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
 * 已撤销订单
 *
 */

public class CancelOrderActivity extends BaseActivity implements PullRefreshListView.PullRefreshListener {
    /**
     * Last page number the server reported; 0 before any load, so the first request asks for page
     * 1.
     */
    private int currentPage = 0;
    /**
     * A page this full is taken to mean more pages may follow.
     */
    private int pageSize = 20;
    private PullRefreshListView listView;
    private CanceledOrderAdapter listAdapter;
    private List<OrderBean> cancelList = new ArrayList<OrderBean>();
    /**
     * Only the first load shows the progress dialog; later pages rely on the list's load-more
     * indicator.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("撤销订单");
        listView = (PullRefreshListView) findViewById(R.id.lv_cancel_list);
        listAdapter = new CanceledOrderAdapter(context, cancelList);
        listView.setAdapter(listAdapter);
        listView.setPullRefreshListener(this);
        getCancelList();
    }

    private void getCancelList() {
        if(isFirst){
            showProgressDialog();
        }
        String mUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SEND_ORDER, Constants.SECOND_PARAM_CANCEL_ORDER);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mUrl, getCancelListListener(), createMyReqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("houserid", new LoginManager(context).getUserId());
                map.put("token", new LoginManager(context).getToken());
                // Requests the next page; the server's reply sets currentPage rather than a local
                // increment.
                map.put("p", String.valueOf(currentPage + 1));
                return map;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * This runs as each request is built, so the load-more indicator is reset then as well as on a
     * successful response.
     */
    @Override
    public Response.ErrorListener createMyReqErrorListener() {
        listView.onLoadMoreComplete();
        return super.createMyReqErrorListener();

    }

    private Response.Listener<String> getCancelListListener() {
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
                        Gson gson = new Gson();
                        List<OrderBean> retList = gson.fromJson(json.optString("list"), new TypeToken<List<OrderBean>>() {
                        }.getType());
                        if (retList != null && retList.size() > 0) {
                            // New items are appended, so pages accumulate in one list that the
                            // adapter reads directly.
                            cancelList.addAll(retList);
                            listAdapter.notifyDataSetChanged();
                            // Taking the page number from the response keeps the next request in
                            // step with what the server actually returned.
                            currentPage = json.optInt("p");
                            // Exactly 20 items keeps loading enabled; fewer, e.g. 7, ends paging,
                            // as does an empty or missing list.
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

    /**
     * Each load-more gesture fetches one further page and turns off the progress dialog for all
     * later loads.
     */
    @Override
    public void onLoadMore() {
        isFirst = false;
        getCancelList();
    }
}
