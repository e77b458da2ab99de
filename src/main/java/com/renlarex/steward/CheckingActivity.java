/*
 * Shows the signed-in user's review status and a list of orders. onCreate reads a UserBean from
 * the launching intent, picks which panels are visible from its check_state and is_community
 * values, then posts a request for the first page of orders. The order listener appends parsed
 * items to newOrderList, which is the same list the adapter draws, and then tells the adapter to
 * redraw. The resubmit and add-circle buttons open screens for a result, and onActivityResult
 * hides the matching panel once that screen returns RESULT_OK. The exit button clears the stored
 * login and goes to LoginActivity.
 */
package com.renlarex.steward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlarex.steward.adapter.CheckingOrderAdapter;
import com.renlarex.steward.app.MyApplication;
import com.renlarex.steward.app.VolleyQueue;
import com.renlarex.steward.bean.CheckingOrderBean;
import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckingActivity extends SherlockActivity {

  private TextView tv_success_info;
  // 上次递交的状态
  private TextView tv_checking;
  /**
   * Panel shown when check_state is "1". It holds the failure text, the reason and the resubmit
   * action, and it is hidden again after a resubmit returns RESULT_OK.
   */
  private LinearLayout ll_checking_first;
  /**
   * Panel shown when is_community is "0", for adding a business circle. It is hidden after the
   * circle chooser returns RESULT_OK.
   */
  private LinearLayout ll_checking_second;
  private TextView tvFailedReason;
  private TextView tvFailed;

  private ListView listView;
  private Context context;

  public static final String CHOOSE_CIRCLE_ADD = "checking";
  private CheckingOrderAdapter adapter;

  private UserBean user;
  RequestQueue queue;
  /**
   * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
   * screen returned.
   */
  private static final int REQ_SUBMIT_INFO = 1;
  private static final int REQ_CHOOSE_CIRCLE = 2;

  /**
   * The adapter is built around this very list, so appending to it and calling
   * notifyDataSetChanged is how new orders reach the screen.
   */
  private List<CheckingOrderBean> newOrderList = new ArrayList<CheckingOrderBean>();

  private void bindViews() {
    tv_success_info = (TextView) findViewById(R.id.tv_success_info);
    tv_checking = (TextView) findViewById(R.id.tv_checking);
    ll_checking_first = (LinearLayout) findViewById(R.id.ll_checking_first);
    ll_checking_second = (LinearLayout) findViewById(R.id.ll_checking_second);
    listView = (ListView) findViewById(R.id.listView);
    tvFailedReason = (TextView) findViewById(R.id.tv_failed_reason);
    tvFailed = (TextView) findViewById(R.id.tv_checking_failed);
    // Needs context already set, which onCreate does before calling bindViews.
    adapter = new CheckingOrderAdapter(context, newOrderList);
    listView.setAdapter(adapter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.getSupportActionBar().setIcon(R.drawable.icon);
    setContentView(R.layout.activity_checking);
    MyApplication.getApp().addActivity(this);

    context = this;
    queue = VolleyQueue.getRequestQueue();
    // The UserBean arrives serialized in the "user" extra. When it is absent, every status panel
    // keeps its layout visibility and only the order request runs.
    user = (UserBean) getIntent().getSerializableExtra("user");
    bindViews();
    if (user != null) {
      // check_state "1" shows the failure panel. The reason text is replaced only when
      // check_state_content is non-null and non-empty, so an empty reason leaves the layout's own
      // text.
      if (user.getCheck_state().equals("1")) {
        ll_checking_first.setVisibility(View.VISIBLE);
        tvFailed.setVisibility(View.VISIBLE);
        if (user.getCheck_state_content() != null
            && !user.getCheck_state_content().equals("")) {
          tvFailedReason.setText(user.getCheck_state_content());
        }
      }
      if (user.getCheck_state().equals("3")) {
        tv_checking.setVisibility(View.VISIBLE);
      }
      if (user.getIs_community().equals("0")) {
        ll_checking_second.setVisibility(View.VISIBLE);
      }
    }
    // Runs whether or not a user was passed, because the request reads the id and token from
    // LoginManager rather than from the intent.
    getOrderList();
  }

  // 点击重新递交
  public void resubmit(View v) {
    Intent intent = new Intent(this, SubmitProfileActivity.class);
    startActivityForResult(intent, REQ_SUBMIT_INFO);
    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
  }

  // 添加商圈
  public void chooseCircle(View v) {
    Intent intent = new Intent(this, ChooseDistrictActivity.class);
    // check_state "2" adds "admit" as true. The "for" extra is "add" in every case here.
    if (user.getCheck_state().equals("2")) {
      intent.putExtra("admit", true);
    }
    intent.putExtra("for", "add");
    startActivityForResult(intent, REQ_CHOOSE_CIRCLE);
    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
  }

  private void getOrderList() {
    String requestUrl = String.format(Constants.REQUEST_SERVER,
        Constants.FIRST_PARAM_SEND_ORDER, Constants.SECOND_PARAM_OTHERS_ORDER);
    // Failed requests go to the shared listener from CommonUtil; only replies that arrive reach
    // getOrderListener.
    StringRequest request = new StringRequest(Method.POST, requestUrl,
        getOrderListener(), CommonUtil.createMyReqErrorListener(this)) {

      // Volley calls this when it builds the POST body, so the user id and token are read from
      // LoginManager at send time.
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        map.put("houserid",
            new LoginManager(CheckingActivity.this.context).getUserId());
        map.put("token",
            new LoginManager(CheckingActivity.this.context).getToken());
        // Only page 1 is requested; nothing here asks for later pages.
        map.put("p", "1");

        return map;
      }

    };

    queue.add(request);

  }

  private void refreshInfo() {
    String requestUrl = String.format(Constants.REQUEST_SERVER,
        Constants.FIRST_PARAM_USER, Constants.SECOND_PARAM_USER_STATUS);
    StringRequest request = new StringRequest(Method.POST, requestUrl,
        createGetStatusSuccessListener(), CommonUtil
            .createMyReqErrorListener(this)) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        map.put("houserid",
            new LoginManager(CheckingActivity.this.context).getUserId());
        map.put("token",
            new LoginManager(CheckingActivity.this.context).getToken());
        return map;
      }
    };
    queue.add(request);
  }

  private Response.Listener<String> getOrderListener() {
    return new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        JSONObject json = null;
        // If the reply is not valid JSON, json stays null, a toast is shown and the list is left
        // as it was.
        try {
          json = new JSONObject(response);
        } catch (JSONException e) {
          e.printStackTrace();
          ToastUtil.showToast(CheckingActivity.this.context, "发生未知错误", 2000);
        }
        if (json != null) {
          // optInt falls back to 0, so a reply with no usable status is handled as a success.
          if (json.optInt("status") == 0) {
            Gson gson = new Gson();
            // A missing "list" gives an empty string, which Gson turns into null; the null check
            // below keeps that case from touching the list.
            List<CheckingOrderBean> retList = gson.fromJson(
                json.optString("list"),
                new TypeToken<List<CheckingOrderBean>>() {
                }.getType());
            if (retList != null) {
              newOrderList.addAll(retList);
              adapter.notifyDataSetChanged();
            }
          } else {
            // Any nonzero status shows the server's msg text and leaves the list unchanged.
            ToastUtil.showToast(CheckingActivity.this.context,
                json.optString("msg"), 2000);
          }
        }
      }
    };
  }

  private Response.Listener<String> createGetStatusSuccessListener() {
    return new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        JSONObject json = null;
        try {
          json = new JSONObject(response);
        } catch (JSONException e) {
          e.printStackTrace();
          ToastUtil.showToast(CheckingActivity.this.context, "发生未知错误", 2000);
        }
        if (json != null) {
          if (json.optInt("status") == 0) {
            Gson gson = new Gson();
            UserBean user = gson.fromJson(json.optString("userinfo"),
                UserBean.class);
            if (user == null) {
              ToastUtil.showToast(CheckingActivity.this.context, "未知错误", 2000);
            }
          } else {
            // A nonzero status here clears the stored login, opens LoginActivity and finishes this
            // screen, the same steps as confirming exit.
            ToastUtil.showToast(CheckingActivity.this.context,
                json.optString("msg"), 2000);
            new LoginManager(CheckingActivity.this.context).delete();
            Intent intent = new Intent(CheckingActivity.this.context,
                LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
          }
        }
      }
    };
  }

  public void confirmExit(View v) {
    AlertDialog.Builder ad = new AlertDialog.Builder(context);
    ad.setTitle("退出");
    ad.setMessage("是否确认退出此账号?");
    // "是" clears the stored login, opens LoginActivity with the slide animation and closes this
    // screen; "否" only closes the dialog.
    ad.setPositiveButton("是", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int i) {
        new LoginManager(CheckingActivity.this.context).delete();
        Intent intent = new Intent(CheckingActivity.this.context,
            LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
      }
    });
    ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int i) {
      }
    });
    ad.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case REQ_SUBMIT_INFO:
      // Only RESULT_OK (the profile was sent again) swaps the failure panel for the checking
      // line; backing out keeps the panel and its resubmit button.
      if (resultCode == RESULT_OK) {
        tv_checking.setVisibility(View.VISIBLE);
        ll_checking_first.setVisibility(View.GONE);
      }
      break;
    case REQ_CHOOSE_CIRCLE:
      // Once a circle has been added, the add-circle panel is hidden; any other result code leaves
      // it shown.
      if (resultCode == RESULT_OK) {
        ll_checking_second.setVisibility(View.GONE);
      }
    default:
      break;
    }
  }
}
