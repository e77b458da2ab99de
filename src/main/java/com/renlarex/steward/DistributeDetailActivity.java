/*
 * Loads the distribution details for the order passed in the intent, shows each detail with its
 * goods as inflated rows, and lets the user submit how many of each good to send.
 * getDistributeList posts the order id and, on a status 0 reply with a non-empty list, replaces
 * the shared list and rebuilds the screen through showContent and showSetMeal. Each count field
 * writes straight into its DistributeGoodBean through typeNum, and handleConfirmClick later checks
 * that bean state in checkInput and serializes it in getJson. A successful submit reloads the
 * list, which redraws every row and resets each typeNum.
 */
package com.renlarex.steward;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlarex.steward.bean.DistributeBean;
import com.renlarex.steward.bean.DistributeDetailBean;
import com.renlarex.steward.bean.DistributeGoodBean;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.views.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributeDetailActivity extends BaseActivity implements
		PullRefreshListView.PullRefreshListener, View.OnClickListener {

	private LinearLayout llMain;
	/**
	 * Holds the details from the latest non-empty reply; each confirm button's tag is an index
	 * into it, and every refill is followed by showContent, so the tags match the current list.
	 */
	private List<DistributeDetailBean> list = new ArrayList<DistributeDetailBean>();
	private LayoutInflater inflater;
	/**
	 * Read from the "order" extra; its id is sent both when loading the details and with every
	 * submit.
	 */
	private DistributeBean distribute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breakfast_distribute_detail);
		llMain = (LinearLayout) findViewById(R.id.ll_set_meal_content);
		distribute = (DistributeBean) getIntent().getSerializableExtra(
				"order");
		inflater = LayoutInflater.from(this);
		// Without an order no request is made and the layout stays empty.
		if (distribute != null)
			getDistributeList(distribute.getId());
	}

	/**
	 * Shows the progress dialog, then queues a POST to the distribute-detail endpoint; the
	 * response listener dismisses the dialog.
	 */
	private void getDistributeList(final String id) {
		showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_SUBORDER,
				Constants.SECOND_PARAM_DISTRIBUTE_DETAIL);
		StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
				getDistributeListListener(), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the request body, so the user id and token
				// are read then and not when the request is created.
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid",
						new LoginManager(context).getUserId());
				map.put("token",
						new LoginManager(context).getToken());
				map.put("id", id);
				return map;
			}
		};

		queue.add(request);
	}

	@Override
	public Response.ErrorListener createMyReqErrorListener() {
		return super.createMyReqErrorListener();
	}

	private Response.Listener<String> getDistributeListListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				JSONObject json = null;
				// If the reply is not valid JSON, a toast is shown and json stays null, so nothing
				// below runs.
				try {
					json = new JSONObject(response);
				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastUtil.showToast(context,
							"发生未知错误",
							2000);
				}
				if (json != null) {
					// Only status 0 counts as success; any other status shows the server's msg
					// text.
					if (json.optInt("status") == 0) {
						Gson gson = new Gson();
						List<DistributeDetailBean> retList = gson
								.fromJson(
										json.optString("list"),
										new TypeToken<List<DistributeDetailBean>>() {
										}.getType());
						// A missing or empty list leaves the previous list and rows untouched.
						if (retList != null && retList.size() > 0) {
							list.clear();
							list.addAll(retList);
							showContent();
						}
					} else {
						ToastUtil.showToast(context, json.optString("msg"),
								2000);
					}
				}
			}
		};
	}

	private void showContent() {
		// Clearing first keeps a reload after submit from appending a second copy of every row.
		llMain.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View orderDetailView = inflater.inflate(
					R.layout.item_breakfast_order_detail, null);
			TextView mTv_shop_name = (TextView) orderDetailView
					.findViewById(R.id.tv_shop_name);
			TextView mTv_title = (TextView) orderDetailView
					.findViewById(R.id.tv_title);
			mTv_title.setText("可分数量");
			TextView mTv_date = (TextView) orderDetailView
					.findViewById(R.id.tv_date);
			TextView mTv_set_meal_profile = (TextView) orderDetailView
					.findViewById(R.id.tv_set_meal_profile);
			LinearLayout mLl_set_meal = (LinearLayout) orderDetailView
					.findViewById(R.id.ll_set_meal);
			Button mBtn_get_confirm = (Button) orderDetailView
					.findViewById(R.id.btn_get_confirm);
			mTv_shop_name.setText(list.get(i).getShopsname());
			mTv_date.setText(list.get(i).getExpect_date() + "("
					+ list.get(i).getExpect_time() + ")");
			mTv_set_meal_profile.setText("共" + list.get(i).getNums() + "份，已发"
					+ list.get(i).getSendgoods_num() + "份，剩余"
					+ list.get(i).getLeftover_nums() + "份");
			// The row index goes in the tag so handleConfirmClick can find this detail in list.
			mBtn_get_confirm.setTag(i);
			mBtn_get_confirm.setOnClickListener(this);
			// The comparison is against the text "0", so the button is greyed and disabled only
			// when the server sends exactly that string.
			if (list.get(i).getLeftover_nums().equals("0")) {
				mBtn_get_confirm.setEnabled(false);
				mBtn_get_confirm.setBackgroundResource(R.drawable.btn_fillet_gray);
			}
			showSetMeal(mLl_set_meal, list.get(i));
			llMain.addView(orderDetailView);
			// 分割线
			TextView tvLine = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 20);
			llMain.addView(tvLine, params);

		}
	}

	/**
	 * Fills one detail's container with a row per good, each with a count field bound to that
	 * good's typeNum; a null or empty goods list leaves the container empty.
	 */
	private void showSetMeal(LinearLayout mLl_set_meal,
			DistributeDetailBean pickDetail) {
		mLl_set_meal.removeAllViews();

		if (pickDetail.getGoodslist() != null
				&& pickDetail.getGoodslist().size() > 0) {
			for (int i = 0; i < pickDetail.getGoodslist().size(); i++) {
				View setMealView = inflater.inflate(
						R.layout.item_breakfast_pick_detail, null);
				TextView mCb_set_meal_name = (TextView) setMealView
						.findViewById(R.id.cb_set_meal_name);
				TextView mTv_total_money = (TextView) setMealView
						.findViewById(R.id.tv_total_money);
				TextView mTv_total_amount = (TextView) setMealView
						.findViewById(R.id.tv_total_amount);
				EditText mEt_count = (EditText) setMealView
						.findViewById(R.id.et_count);
				final DistributeGoodBean good = pickDetail.getGoodslist().get(
						i);
				good.setTypeNum("0");
				// 套餐数量
				int amount = Integer.valueOf(good.getNums());
				// 剩余数量
				int remainder = Integer.valueOf(good.getLeftover_nums());
				int picdedNum = Integer.valueOf(good.getSendgoods_num());
				// typeNum defaults to the amount still open, e.g. nums 10 and sendgoods_num 4 give
				// 6, so confirming without editing sends the whole remainder.
				good.setTypeNum(String.valueOf(amount - picdedNum));
				// The lock follows leftover_nums; a locked field shows the full nums, while
				// typeNum keeps the open amount computed above.
				if (remainder == 0) {// 全部领取，不允许修改
					mCb_set_meal_name.setTextColor(getResources().getColor(
							R.color.text_color_light));
					mEt_count.setEnabled(false);
					mEt_count.setText(String.valueOf(amount));
					mEt_count.setTextColor(getResources().getColor(
							R.color.text_color_light));
					mTv_total_money.setTextColor(getResources().getColor(
							R.color.text_color_light));
				} else {// 还未领完，可以修改
					mCb_set_meal_name.setTextColor(getResources().getColor(
							R.color.text_color_medium));
					mEt_count.setEnabled(true);
					mEt_count.setText(String.valueOf(amount - picdedNum));

				}

				// Each edit overwrites typeNum, so what is typed is exactly what checkInput and
				// getJson read later; no range check happens here.
				mEt_count.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// A cleared field counts as 0, so it sends none of this good.
						if (!s.toString().trim().equals(""))
							good.setTypeNum(s.toString().trim());
						else
							good.setTypeNum("0");
					}
				});

				mCb_set_meal_name.setText(pickDetail.getGoodslist().get(i)
						.getName());
				// The shown price is price divided by nums, e.g. a price of 30 over 10 portions
				// displays 3.00.
				Double totalPrice = Double.valueOf(good.getPrice());
				Double unitPrice = totalPrice / amount;
				mTv_total_money.setText(String.format("%.2f", unitPrice));
				mTv_total_amount.setText("（"
						+ pickDetail.getGoodslist().get(i).getNums() + "份）");

				mLl_set_meal.addView(setMealView);

			}
		}
	}

	/**
	 * Both pull-refresh callbacks do nothing; the list reloads only on create and after a
	 * successful submit.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_confirm:
			handleConfirmClick(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is sent unless checkInput passes and getJson finds at least one good with a non-zero
	 * count.
	 */
	private void handleConfirmClick(View v) {
		int index = (Integer) v.getTag();
		DistributeDetailBean pickDetail = list.get(index);
		if (checkInput(pickDetail)) {
			final String goodsArray = getJson(pickDetail.getGoodslist());
			if (goodsArray != null)
				submit(index, goodsArray);
			else
				ToastUtil.showToast(context, "未知错误",
						2000);
		}

	}

	/**
	 * Builds {"goodsarr":[{"id":…,"num":…}]} from goods whose typeNum is not "0"; returns null
	 * when none qualify or when building the outer object fails.
	 */
	private String getJson(List<DistributeGoodBean> goodslist) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < goodslist.size(); i++) {
			if (!goodslist.get(i).getTypeNum().equals("0")) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("id", goodslist.get(i).getId());
					int picdedNum = Integer.valueOf(goodslist.get(i)
							.getSendgoods_num());
					int typeNum = Integer.valueOf(goodslist.get(i).getTypeNum());
					// num is the new running total, not the increment: 4 already sent plus 3 typed
					// gives "7".
					obj.put("num", String.valueOf(picdedNum + typeNum));
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (array.length() > 0) {
			JSONObject goods = new JSONObject();
			try {
				goods.put("goodsarr", array);
				return goods.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else
			return null;
		return null;
	}

	/**
	 * Any good whose count exceeds nums minus sendgoods_num stops the check at once with a toast;
	 * otherwise at least one non-zero count is needed. Example: nums 10, sent 4, typed 7 fails
	 * because 7 > 6.
	 */
	private boolean checkInput(DistributeDetailBean pickDetail) {
		boolean result = false;
		int count = 0;
		for (int i = 0; i < pickDetail.getGoodslist().size(); i++) {
			DistributeGoodBean good = pickDetail.getGoodslist().get(i);
			int amount = Integer.valueOf(good.getNums());
			int typeNum = Integer.valueOf(good.getTypeNum());
			int picdedNum = Integer.valueOf(good.getSendgoods_num());
			if (typeNum != 0)
				count++;
			if (typeNum > amount - picdedNum) {
				ToastUtil.showToast(context, "输入数量不能大于总数",
						2000);
				return result;
			}
		}
		if (count == 0) {
			ToastUtil.showToast(context, "请输入数量",
					2000);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Posts the goods JSON under goodsarr; position is only handed on to the listener.
	 */
	private void submit(final int position, final String goodsArray) {
		showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_SUBORDER,
				Constants.SECOND_PARAM_UPDATE_DISTRIBUTE_DETAIL);
		StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
				submitListener(position), createMyReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid",
						new LoginManager(context).getUserId());
				map.put("token",
						new LoginManager(context).getToken());
				map.put("goodsarr", goodsArray);
				// The id is the order's, the same one used to load the list; which goods are meant
				// is carried only by the ids inside goodsarr.
				map.put("id", distribute.getId());
				return map;
			}

		};

		queue.add(request);
	}

	private Response.Listener<String> submitListener(final int position) {

		return new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				dismissProgressDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context,
							"发生未知错误",
							2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						ToastUtil.showToast(context,
								"提交成功",
								2000);
						// Reloading redraws every row and resets each typeNum to its new open
						// amount.
						getDistributeList(distribute.getId());
					} else {
						ToastUtil.showToast(context,
								json.optString("msg"),
								2000);
					}
				}
			}
		};

	}
}
