/*
 * Collects feedback text and an optional contact, checks the contact when one is given, and posts
 * both with the user's id and token. btnSubmit picks the path: empty content stops with a toast,
 * an empty contact submits without a contact field, and a non-empty contact is sent only if
 * checkContact accepts it. A status 0 reply closes the screen; any other status shows the server's
 * msg.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	
	private EditText etContent;
	private EditText etContact;
	private TextView tv_title;

	private void bindViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
		etContent = (EditText) findViewById (R.id.et_content);
		etContact = (EditText) findViewById (R.id.et_contact);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		bindViews();
	}
	
	/**
	 * Both fields are trimmed first, so input of only whitespace counts as empty.
	 */
	public void btnSubmit(View v) {
		String _content = etContent.getText().toString().trim();
		String _contact = etContact.getText().toString().trim();
		
		if(_content.equals("")) {
			ToastUtil.showToast(context, R.string.feedback_no_content, 2000);
		} else if(_contact.equals("")) {
			submitContent(false, _content, "");
		} else {
			if(checkContact(_contact)) {
				submitContent(true, _content, _contact);
			}else {
				ToastUtil.showToast(context, R.string.feedback_contact_error, 2000);
			}
			
		}
	}
	
	/**
	 * Each pattern is applied with matches(), so the whole string must fit one of them; e.g.
	 * "8613812345678" fits the phone pattern and "12345" fits qqPattern.
	 */
	private boolean checkContact(String contact) {
		boolean result = false;
		if(contact == null || contact.equals(""))
			return result;
		// An optional +86, 86 or 0086 prefix followed by 11 digits that start with one of the
		// listed three-digit heads.
		Pattern phonePattern = Pattern.compile("(\\+86|86|0086)?((13[0-9]|14[0-35-9]|15[57]|17[0-9]|18[0-9])\\d{8})");
		// A local part of letters, digits, underscore, hyphen or dot, then @, then either a
		// bracketed numeric prefix or dotted labels, ending in 2–4 letters or 1–3 digits and an
		// optional closing bracket.
		Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		// Five to twelve digits with no leading zero.
		Pattern qqPattern = Pattern.compile("[1-9][0-9]{4,11}");
		Matcher phoneMatcher = phonePattern.matcher(contact);
		Matcher emailMatcher = emailPattern.matcher(contact);
		Matcher qqMatcher = qqPattern.matcher(contact);
		boolean phoneFlag = phoneMatcher.matches();
		boolean emailFlag = emailMatcher.matches();
		boolean qqFlag = qqMatcher.matches();
		if (phoneFlag || emailFlag || qqFlag) {
			result = true;
		}
		return result;
	}
	
	private void submitContent(final boolean isContact,
			final String content, final String contact) {
		showProgressDialog();
		String requestUrl = String.format(Constants.REQUEST_SERVER,
				Constants.FIRST_PARAM_FEEDBACK,
				Constants.SECOND_PARAM_FEEDBACK);
		StringRequest request = new StringRequest(Request.Method.POST, requestUrl, submitListener(), createMyReqErrorListener()) {
			

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("houserid", new LoginManager(context).getUserId());
				// With no contact the key is left out instead of being sent empty.
				if(isContact)
					map.put("contact", contact);
				map.put("content", content);
				map.put("token", new LoginManager(context).getToken());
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
					ToastUtil.showToast(context,
							"发生未知错误",
							2000);
				}
				if (json != null) {
					if (json.optInt("status") == 0) {
						ToastUtil.showToast(context, "提交成功",
								2000);
						// The screen closes only on success; on failure the typed text stays for
						// another try.
						FeedbackActivity.this.finish();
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
