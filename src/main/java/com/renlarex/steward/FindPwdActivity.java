/*
 * Resets a password by phone in two steps: one request asks the server to send a verification code
 * to the entered number, and a second sends the phone, the code and the new password. Both posts
 * use the inherited queue and error listener, and each listener parses the JSON reply and treats
 * status 0 as success. A successful code send starts a Timer whose task posts the seconds left to
 * handler once a second. The handler shows the count on the button and, at zero, cancels the timer
 * and re-enables the button.
 */
package com.renlarex.steward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_password;
	private EditText et_captcha;
	private Button btn_captcha;
	private Timer timer;
	/**
	 * what value that marks countdown messages sent from the timer task to handler.
	 */
	public final static int GET_TIME = 987;

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread and may
	 * touch the button, while the TimerTask runs on the Timer's own thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TIME:
				// arg1 is the seconds left: the task sends 90 one second after scheduling, then
				// one less each second, and sends 0 at the 91st second.
				int timeLength = msg.arg1;
				if (timeLength != 0) {
					btn_captcha.setText(timeLength + "秒后重试");
				} else {
					// Cancelling the timer stops further runs after the one that sent 0, and frees
					// the button for a new request.
					timer.cancel();
					btn_captcha.setEnabled(true);
					btn_captcha.setText(R.string.register_btn_get_verification);
				}
				break;
			}
		}
	};

	/**
	 * Must run after setContentView, since findViewById searches the layout set there.
	 */
	private void bindViews() {
		((TextView) findViewById(R.id.tv_title)).setText("找回密码");
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_captcha = (Button) findViewById(R.id.btn_captcha);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running stops with the screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The phone check only asks for at least 11 trimmed characters; digits and an upper length are
	 * not checked, so "123456789012" passes.
	 */
	public void btnGetCaptcha(View v) {
		if (!et_phone.getText().toString().trim().equals("")
				&& et_phone.getText().toString().trim().length() >= 11) {
			String requestUrl = String.format(Constants.REQUEST_SERVER,
					Constants.FIRST_PARAM_USER,
					Constants.SECOND_PARAM_GET_CAPTCHA);
			StringRequest request = new StringRequest(Request.Method.POST,
					requestUrl, getCaptchaListener(), createMyReqErrorListener()) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley calls getParams when it builds the body, so the phone is read from
					// the field then, not at the tap.
					Map<String, String> map = new HashMap<String, String>();
					map.put("phone", et_phone.getText().toString().trim());
					map.put("type", "2");
					return map;
				}

			};
			queue.add(request);
		} else {
			ToastUtil.showToast(context, "请输入正确的手机号", 2000);
		}
	}

	/**
	 * Checks run phone, code, then password, and the first that fails shows its toast and sends
	 * nothing. The trimmed password must be 6 to 16 characters: 5 and 17 are refused, 6 and 16
	 * pass.
	 */
	public void btnSubmit(View v) {
		if (!et_phone.getText().toString().trim().equals("")
				&& et_phone.getText().toString().trim().length() >= 11) {
			if (et_captcha.getText().toString().trim().equals("")) {
				ToastUtil.showToast(context, "请输入验证码", 2000);
			} else {
				if (!et_password.getText().toString().trim().equals("")
						&& et_password.getText().toString().trim().length() >= 6) {
					if (et_password.getText().toString().trim().length() > 16) {
						ToastUtil.showToast(context, "密码长度不能大于十六位", 2000);
					} else {
						// findPwdListener dismisses this dialog on any reply, parseable or not.
						showProgressDialog();
						String requestUrl = String.format(
								Constants.REQUEST_SERVER,
								Constants.FIRST_PARAM_USER,
								Constants.SECOND_PARAM_FIND_PWD);
						StringRequest request = new StringRequest(
								Request.Method.POST, requestUrl,
								findPwdListener(), createMyReqErrorListener()) {

							@Override
							protected Map<String, String> getParams()
									throws AuthFailureError {
								Map<String, String> map = new HashMap<String, String>();
								map.put("phone", et_phone.getText().toString()
										.trim());
								// The code goes as "recode" and the new password as "newpass",
								// trimmed like the checks above.
								map.put("recode", et_captcha.getText()
										.toString().trim());
								map.put("newpass", et_password.getText()
										.toString().trim());
								return map;
							}

						};
						queue.add(request);
					}
				} else {
					ToastUtil.showToast(context, "请输入六位以上的密码", 2000);
				}
			}
		} else {
			ToastUtil.showToast(context, "请输入正确的手机号", 2000);
		}
	}

	private Response.Listener<String> getCaptchaListener() {
		return new Response.Listener<String>() {
			public void onResponse(String response) {
				dismissProgressDialog();
				// json stays null when parsing fails, so the toast is the only result and the
				// countdown does not start.
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "发生未知错误", 2000);
				}
				if (json != null) {
					// optInt yields 0 for a missing or non-numeric status, which takes the success
					// branch.
					int status = json.optInt("status");
					if (status == 0) {
						ToastUtil.showToast(context, "发送成功", 2000);
						// A new Timer is created for each successful send. An earlier one (a second
						// tap answered too) is cancelled first, so only the latest one counts down.
						if (timer != null) {
							timer.cancel();
						}
						timer = new Timer();
						TimerTask timerTask = new TimerTask() {
							// The counter belongs to each new task, so every successful send
							// restarts the countdown at 90.
							int i = 90;

							@Override
							public void run() {
								Message msg = new Message();
								msg.what = GET_TIME;
								msg.arg1 = i--;
								handler.sendMessage(msg);
							}
						};
						// The button stays disabled until handler receives 0 and enables it again.
						timer.schedule(timerTask, 1000, 1000);
						btn_captcha.setEnabled(false);
					} else {
						String msg = json.optString("msg");
						ToastUtil.showToast(context, msg, 2000);
					}
				}
			}
		};
	}

	/**
	 * On status 0 the server's msg is shown and the screen closes; any other status shows msg and
	 * keeps the entered values.
	 */
	private Response.Listener<String> findPwdListener() {
		return new Response.Listener<String>() {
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
					int status = json.optInt("status");
					if (status == 0) {
						String msg = json.optString("msg");
						ToastUtil.showToast(context, msg, 2000);
						FindPwdActivity.this.finish();
					} else {
						String msg = json.optString("msg");
						ToastUtil.showToast(context, msg, 2000);
					}
				}
			}
		};
	}

}
