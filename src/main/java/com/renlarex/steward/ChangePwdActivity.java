/*
 * Changes the user's password. btnSubmit checks that both trimmed fields have at least six
 * characters, then posts them with the stored user id and token. The listener closes the screen
 * when the server reports status 0, or shows the server's message otherwise.
 */
package com.renlarex.steward;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
 * 修改密码
 */

public class ChangePwdActivity extends BaseActivity{
	private EditText et_old;
	private EditText et_new;
	private void bindViews(){
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("修改密码");
		et_old = (EditText) findViewById(R.id.et_old);
		et_new = (EditText) findViewById(R.id.et_new);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		bindViews();
	}
	public void btnSubmit(View v){
		// Trimmed length under six fails, which already covers an empty field; the old password is
		// checked first, so its error shows even if both fields are short.
		if(et_old.getText().toString().trim().equals("") || et_old.getText().toString().trim().length()<6){
			ToastUtil.showToast(context, "请输入六位以上的密码", 2000);
		}else if(et_new.getText().toString().trim().equals("") || et_new.getText().toString().trim().length()<6){
			ToastUtil.showToast(context, "请输入六位以上的密码", 2000);
		}else{
			showProgressDialog();
			String requestUrl = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_USER, Constants.SECOND_PARAM_CHANGE_PWD);
			StringRequest request = new StringRequest(Request.Method.POST, requestUrl,changePwdListener(), createMyReqErrorListener()) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("houserid", String.valueOf(new LoginManager(context).getUserId()));
					map.put("token", String.valueOf(new LoginManager(context).getToken()));
					// "pass" carries the old password and "repass" the new one.
					map.put("pass", et_old.getText().toString().trim());
					map.put("repass", et_new.getText().toString().trim());
					return map;
				}
			};
			queue.add(request);
		}
	}
	private Response.Listener<String> changePwdListener() {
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
				if(json != null){
					// The screen closes only on success; any other status keeps the entered text
					// so the user can retry.
					if(json.optInt("status")==0){//修改密码成功
						ToastUtil.showToast(context, "修改成功", 2000);
						finish();
					}else{
						ToastUtil.showToast(context, json.optString("msg"), 2000);
					}
				}
			}
		};
	}
}
