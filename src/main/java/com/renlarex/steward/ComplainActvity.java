/*
 * Lets the user file a complaint about an order against either the store or the customer, or open
 * the dialer with the support number. submit checks that there is an order id, non-blank text and
 * a chosen target, then submitContent posts them with Volley. The response listener closes the
 * screen when status is 0 and otherwise shows the server's message. onCheckedChanged keeps the two
 * radio buttons mutually exclusive.
 */
package com.renlarex.steward;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要投诉：投诉对象有商家和用户
 */
public class ComplainActvity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button btnCall;
	private RadioButton rb_complain_store;
	private RadioButton rb_complain_customer;
	private EditText etContent;
	private String orderId;

	private void bindViews() {
		rb_complain_store = (RadioButton) findViewById(R.id.rb_complain_store);
		rb_complain_customer = (RadioButton) findViewById(R.id.rb_complain_customer);
		// The listener is attached before setChecked(true), so making the store the default target
		// also runs onCheckedChanged.
		rb_complain_store.setOnCheckedChangeListener(this);
		rb_complain_store.setChecked(true);
		rb_complain_customer.setOnCheckedChangeListener(this);
		
		etContent = (EditText) findViewById(R.id.et_username);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		((TextView) findViewById(R.id.tv_title)).setText("我要投诉");
		// Order id from the "id" extra; submit refuses to send without it.
		orderId = getIntent().getStringExtra("id");
		btnCall = (Button) findViewById(R.id.btn_call);
		btnCall.setOnClickListener(this);

		bindViews();
	}

	/**
	 * SIM卡是否插入手机
	 * 
	 * @return
	 */
	private boolean isSimExist() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		boolean result = true;
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			result = false;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			if (isSimExist()) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ getResources().getString(R.string.phone_number)));
				startActivity(intent);
			} else {
				ToastUtil.showToast(context, "SIM卡不存在", 1000);
			}
			break;
		default:
			break;
		}
	}
	
	public void submit(View v) {
		if (orderId == null || orderId.equals("")) {
			ToastUtil.showToast(context, "获取订单号失败，请重试！", 1000);
			return;
		}
		// Trimmed first, so text made only of whitespace counts as empty.
		if (etContent.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "投诉内容不能为空！", 1000);
			return;
		}
		if (!rb_complain_store.isChecked() && !rb_complain_customer.isChecked()) {
			ToastUtil.showToast(context, "请选择要投诉的对象！", 1000);
			return;
		}
		submitContent();
	}
	
	private void submitContent() {
		showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_COMPLAIN, Constants.SECOND_PARAM_COMPLAIN);
		StringRequest request = new StringRequest(Request.Method.POST, requestUrl, submitListener(), createMyReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				map.put("token", new LoginManager(context).getToken());
				map.put("disnum", orderId);
				map.put("content", etContent.getText().toString().trim());
				// complain_type is "2" for a complaint against the store and "1" for one against
				// the customer.
				if (rb_complain_store.isChecked()) {
					map.put("complain_type", "2");
				} else {
					map.put("complain_type", "1");
				}
				return map;
			}
		};
		queue.add(request);
	}
	
	private Response.Listener<String> submitListener() {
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
				if (null != json) {
					if (0 == json.optInt("status")) {
						ToastUtil.showToast(context, "投诉成功", 2000);
						finish();
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button that has just been checked clears the other one; unchecking a button
		// changes nothing.
		if (buttonView.getId() == R.id.rb_complain_store && isChecked) {
			rb_complain_customer.setChecked(false);
		} else if (buttonView.getId() == R.id.rb_complain_customer && isChecked) {
			rb_complain_store.setChecked(false);
		}
	}
}
