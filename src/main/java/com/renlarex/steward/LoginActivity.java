package com.renlarex.steward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone;
	private EditText et_password;

	private void bindViews() {
		((TextView) findViewById(R.id.tv_title)).setText("登录");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_find_pwd).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		bindViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.tv_find_pwd:
			startActivity(new Intent(this, FindPwdActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	/**
	 * 手机号和密码的检查与注册时相同
	 */
	private void login() {
		if (et_phone.getText().toString().trim().equals("")
				|| et_phone.getText().toString().trim().length() < 11) {
			ToastUtil.showToast(context, "请输入正确的手机号", 2000);
			return;
		}
		if (et_password.getText().toString().trim().equals("")
				|| et_password.getText().toString().trim().length() < 6) {
			ToastUtil.showToast(context, "请输入六位以上的密码", 2000);
			return;
		}
		if (et_password.getText().toString().trim().length() > 16) {
			ToastUtil.showToast(context, "密码长度不能大于十六位", 2000);
			return;
		}
		showProgressDialog();
		String loginUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_USER, Constants.SECOND_PARAM_LOGIN);
		StringRequest loginRequest = new StringRequest(Request.Method.POST,
				loginUrl, loginListener(), createMyReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", et_phone.getText().toString().trim());
				map.put("pass", et_password.getText().toString().trim());
				return map;
			}
		};
		queue.add(loginRequest);
	}

	private Response.Listener<String> loginListener() {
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
						UserBean user = new Gson().fromJson(
								json.optString("userinfo"), UserBean.class);
						if (user != null) {
							enter(user);
						} else {
							ToastUtil.showToast(context, "服务器错误", 2000);
						}
					} else {
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}

	/**
	 * 与启动页相同: 审核通过("2")进入主界面并启动推送, 否则进入审核页
	 */
	private void enter(UserBean user) {
		// 审核页也要用保存的 id 和 token 请求
		new LoginManager(context).saveUserInfo(user);
		if ("2".equals(user.getCheck_state())) {
			Intent mainIntent = new Intent(context, MainActivity.class);
			startActivity(mainIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			PushManager.getInstance().initialize(getApplicationContext());
		} else {
			PushManager.getInstance().stopService(getApplicationContext());
			Intent checkingIntent = new Intent(context, CheckingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			checkingIntent.putExtras(bundle);
			startActivity(checkingIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		finish();
	}
}
