/*
 * Shows the pick-up detail of one breakfast order and lets the user confirm how many portions of
 * each good are collected now. The order arrives as a PickUpBean extra; getPickList posts its id
 * and receives a list of PickUpDetailBean groups. The raw list JSON is cached per order id in
 * PickUpData so it can be redrawn from the cache. showContent builds one card per group and
 * showSetMeal builds one row per good. Each row's input writes the wanted count into the good's
 * typeNum. A confirm click validates those counts, turns them into a goodsarr JSON and posts it,
 * then reloads the list on success.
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
import com.renlarex.steward.bean.PickUpBean;
import com.renlarex.steward.bean.PickUpDetailBean;
import com.renlarex.steward.bean.PickUpGoodBean;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.PickUpData;
import com.renlarex.steward.utils.ToastUtil;
import com.renlarex.steward.views.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 早点详情
 */
public class BreakfastDetailActivity extends BaseActivity implements PullRefreshListView.PullRefreshListener, View.OnClickListener {
    /**
     * Order passed in under the "order" extra; its id is the request key, the cache key and the id
     * sent on submit.
     */
    private PickUpBean pickUp;
    private LinearLayout llMain;
    private PickUpData pickUpData;
    private LayoutInflater inflater;

    /**
     * Detail groups currently on screen; the confirm button tag is an index into this list, so it
     * is refilled in place and never replaced.
     */
    private List<PickUpDetailBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakfast_pickup_detail);
        llMain = (LinearLayout) findViewById(R.id.ll_set_meal_content);
        // If the extra is absent nothing is requested, which also keeps pickUp non-null in every
        // later method that reads it.
        pickUp = (PickUpBean) getIntent().getSerializableExtra("order");
        inflater = LayoutInflater.from(this);
        pickUpData = new PickUpData(context);
        if (pickUp != null) {
            getPickList(pickUp.getId());
        }
    }

    private void getPickList(final String id) {
        showProgressDialog();
        // REQUEST_SERVER is a format string taking two path parts, here the sub-order module and
        // the pick-up detail action.
        String mUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_PICK_UP_DETAIL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mUrl, getPickListListener(), createMyReqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("houserid", new LoginManager(context).getUserId());
                map.put("token", new LoginManager(context).getToken());
                map.put("id", id);
                return map;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * This runs when each request is built, not when it fails, so any cached list for this order
     * is drawn at once before the network answers. After that, the base listener is returned.
     */
    @Override
    public Response.ErrorListener createMyReqErrorListener() {
        // Cache written by the success handler below; null means this order was never loaded or
        // its cache was removed once a group had nothing left.
        String content = pickUpData.getPickUpDataFromId(pickUp.getId());
        if (content != null) {
            Gson gson = new Gson();
            List<PickUpDetailBean> retList = gson.fromJson(content, new TypeToken<List<PickUpDetailBean>>() {
            }.getType());
            if (retList != null && retList.size() > 0) {
                list.clear();
                list.addAll(retList);
                showContent();
            }
        }
        return super.createMyReqErrorListener();
    }

    private Response.Listener<String> getPickListListener() {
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
                    // Status 0 means success; the "list" string is cached before parsing so the
                    // cache and the screen hold the same data.
                    if (json.optInt("status") == 0) {
                        pickUpData.savePickUpData(pickUp.getId(), json.optString("list"));
                        Gson gson = new Gson();
                        List<PickUpDetailBean> retList = gson.fromJson(json.optString("list"), new TypeToken<List<PickUpDetailBean>>() {
                        }.getType());
                        // An empty or missing list leaves the old cards on screen rather than
                        // clearing them.
                        if (retList != null && retList.size() > 0) {
                            list.clear();
                            list.addAll(retList);
                            showContent();
                        }
                    } else {
                        ToastUtil.showToast(context, json.optString("msg"), 2000);
                    }
                }
            }
        };
    }

    @SuppressWarnings("deprecation")
    private void showContent() {
        llMain.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View orderDetailView = inflater.inflate(R.layout.item_breakfast_order_detail, null);
            TextView mTv_shop_name = (TextView) orderDetailView.findViewById(R.id.tv_shop_name);
            TextView mTv_date = (TextView) orderDetailView.findViewById(R.id.tv_date);
            TextView mTv_set_meal_profile = (TextView) orderDetailView.findViewById(R.id.tv_set_meal_profile);
            LinearLayout mLl_set_meal = (LinearLayout) orderDetailView.findViewById(R.id.ll_set_meal);
            Button mBtn_get_confirm = (Button) orderDetailView.findViewById(R.id.btn_get_confirm);


            mTv_shop_name.setText(pickUp.getShopsname());
            mTv_date.setText(list.get(i).getExpect_date() + "(" + list.get(i).getExpect_time() + ")");
            mTv_set_meal_profile.setText("共" + list.get(i).getNums() + "份，已取" + list.get(i).getGetgoods_num() + "份，剩余" + list.get(i).getLeftover_nums() + "份");

            // The tag stores the list position so handleConfirmClick can find the matching group.
            mBtn_get_confirm.setTag(i);
            mBtn_get_confirm.setOnClickListener(this);


            // A group with no portions left gets a disabled gray button, and the cached list for
            // the whole order is deleted.
            if (list.get(i).getLeftover_nums().equals("0")) {
                pickUpData.deletePickUpDataFromId(pickUp.getId());
                mBtn_get_confirm.setEnabled(false);
                mBtn_get_confirm.setBackgroundResource(R.drawable.btn_fillet_gray);
            }

            showSetMeal(mLl_set_meal, list.get(i));
            llMain.addView(orderDetailView);

            TextView tvLine = new TextView(this);
            // A 20-pixel-high blank view separates consecutive cards.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 20);
            llMain.addView(tvLine, params);
        }
    }

    /**
     * Fills one card with a row per good; each row's EditText is bound to that good's bean, so
     * edits reach checkInput and getJson through the shared list.
     */
    private void showSetMeal(LinearLayout mLl_set_meal, PickUpDetailBean pickDetail) {
        mLl_set_meal.removeAllViews();
        if (pickDetail.getGoodslist() != null && pickDetail.getGoodslist().size() > 0) {
            for (int i = 0; i < pickDetail.getGoodslist().size(); i++) {
                View setMealView = inflater.inflate(R.layout.item_breakfast_pick_detail, null);
                TextView mCb_set_meal_name = (TextView) setMealView.findViewById(R.id.cb_set_meal_name);
                final TextView mTv_total_money = (TextView) setMealView.findViewById(R.id.tv_total_money);
                TextView mTv_total_amount = (TextView) setMealView.findViewById(R.id.tv_total_amount);
                final EditText mEt_count = (EditText) setMealView.findViewById(R.id.et_count);


                final PickUpGoodBean good = pickDetail.getGoodslist().get(i);
                // Counts arrive as strings and are parsed here; nums is the total ordered,
                // getgoods_num is how many were already picked.
                final int amount = Integer.valueOf(good.getNums());
                final int remainder = Integer.valueOf(good.getLeftover_nums());
                final int picdedNum = Integer.valueOf(good.getGetgoods_num());

                // typeNum defaults to the full remaining count, e.g. nums 5 and 2 picked gives 3,
                // so confirming without editing picks everything left.
                good.setTypeNum(String.valueOf(amount - picdedNum));
                // A fully picked good shows its total in a disabled, light-colored field, and its
                // typeNum stays 0 because nothing remains.
                if (remainder == 0) {
                    mCb_set_meal_name.setTextColor(getResources().getColor(R.color.text_color_light));
                    mEt_count.setEnabled(false);
                    mEt_count.setText(String.valueOf(amount));
                    mEt_count.setTextColor(getResources().getColor(R.color.text_color_light));
                    mTv_total_money.setTextColor(getResources().getColor(R.color.text_color_light));
                } else {
                    mCb_set_meal_name.setTextColor(getResources().getColor(R.color.text_color_medium));
                    mEt_count.setEnabled(true);
                    int num = amount - picdedNum;
                    mEt_count.setText(String.valueOf(num));
                }


                mEt_count.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Blank text counts as 0, so a cleared field picks none of this good.
                        if (!s.toString().trim().equals("")) {
                            good.setTypeNum(s.toString().trim());
                        } else {
                            good.setTypeNum("0");
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });


                mCb_set_meal_name.setText(good.getName());
                Double totalPrice = Double.valueOf(good.getPrice());
                // The price field holds the line total, so the unit price is total over count,
                // e.g. 12 for 3 portions shows "4.00".
                Double unitPrice = totalPrice / amount;
                mTv_total_money.setText(String.format("%.2f", unitPrice));
                mTv_total_amount.setText("（" + pickDetail.getGoodslist().get(i).getNums() + "份）");
                mLl_set_meal.addView(setMealView);
            }
        }
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_confirm:  //点击了确定
                handleConfirmClick(v);
                break;
            default:
                break;
        }
    }

    private void handleConfirmClick(View v) {
        // The tag set in showContent is the group's index in list.
        int index = (int) v.getTag();
        PickUpDetailBean pickDetail = list.get(index);
        if (checkInput(pickDetail)) {
            String goodsArray = getJson(pickDetail.getGoodslist());
            if (goodsArray != null) {
                submit(index, goodsArray);
            } else {
                ToastUtil.showToast(context, "未知错误", 2000);
            }
        }
    }

    /**
     * Builds {"goodsarr":[{"id":..,"num":..}]} from goods with a nonzero typeNum. Null is returned
     * when no entry was added.
     */
    private String getJson(List<PickUpGoodBean> goodslist) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < goodslist.size(); i++) {
            if (!goodslist.get(i).getTypeNum().equals("0")) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", goodslist.get(i).getId());
                    int picdedNum = Integer.valueOf(goodslist.get(i).getGetgoods_num());
                    int typeNum = Integer.valueOf(goodslist.get(i).getTypeNum());
                    // num is the new cumulative picked count, not the amount picked now, e.g. 1
                    // already picked plus 2 now gives "3".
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
        }
        return null;
    }

    /**
     * Passes only if at least one good has a nonzero count and no count exceeds that good's
     * remaining portions.
     */
    private boolean checkInput(PickUpDetailBean pickDetail) {
        boolean result = false;
        int count = 0;
        for (int i = 0; i < pickDetail.getGoodslist().size(); i++) {
            PickUpGoodBean good = pickDetail.getGoodslist().get(i);
            int amount = Integer.valueOf(good.getNums());
            int typeNum = Integer.valueOf(good.getTypeNum());
            int picdedNum = Integer.valueOf(good.getGetgoods_num());
            if (typeNum != 0) {
                count++;
            }
            // Rejects at the first good that is over its limit, e.g. 5 ordered, 2 picked and 4
            // typed fails because 4 > 3.
            if (typeNum > (amount - picdedNum)) {
                ToastUtil.showToast(context, "输入数量不能大于剩余数量", 2000);
                return result;
            }
        }
        // All counts zero means nothing to submit, so the user is asked to enter a quantity.
        if (count == 0) {
            ToastUtil.showToast(context, "请输入数量", 2000);
        } else {
            result = true;
        }
        return result;
    }


    private void submit(final int position, final String goodsArray) {
        showProgressDialog();
        String mUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_SUBORDER, Constants.SECOND_PARAM_UPDATE_PICK_UP_DETAIL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mUrl, submitListener(position), createMyReqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("houserid", new LoginManager(context).getUserId());
                map.put("token", new LoginManager(context).getToken());
                map.put("goodsarr", goodsArray);
                // The id sent is the order's id, while goodsarr carries the goods' own ids.
                map.put("id", pickUp.getId());
                return map;
            }
        };
        queue.add(stringRequest);
    }

    private Response.Listener<String> submitListener(final int position) {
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
                        // Reloading fetches fresh counts from the server and rebuilds all cards,
                        // which also resets the inputs.
                        getPickList(pickUp.getId());
                    } else {
                        ToastUtil.showToast(context, json.optString("msg"), 2000);
                    }
                }
            }
        };
    }
}
