/*
 * Submits the second registration step as a multipart POST of text fields and three image files,
 * and reports the outcome through a Message rather than a return value. doInBackground collects
 * phone, password, name, address and coordinates plus the logo, front and reverse image paths,
 * then calls submit, which ReSubmitTask shares. submit always sends msg exactly once after setting
 * what, so each task needs its own Message bound to a Handler.
 */
package com.renlarex.steward.task;

import android.os.AsyncTask;
import android.os.Message;

import com.renlarex.steward.bean.RegisterBean;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.RequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注册第二步: 以 multipart/form-data 提交资料和三张图片.
 * 结果通过 msg 发回: what=200 obj=JSONObject; 11 服务器出错; 210 连接超时; 220/230 网络不给力.
 */
public class RegisterTask extends AsyncTask<Void, Void, Void> {
	private Message msg;
	private RegisterBean bean;

	public RegisterTask(Message msg, RegisterBean bean) {
		this.msg = msg;
		this.bean = bean;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String url = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_USER,
				Constants.SECOND_PARAM_REGISTER_TWO);
		Map<String, String> texts = new LinkedHashMap<String, String>();
		texts.put("phone", bean.getPhone());
		texts.put("pass", bean.getPass());
		texts.put("name", bean.getName());
		texts.put("address", bean.getAddress());
		texts.put("longitude", bean.getLongitude());
		texts.put("latitude", bean.getLatitude());
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("logo", bean.getLogoPath());
		files.put("front", bean.getFrontPath());
		files.put("reverse", bean.getReversePath());
		submit(msg, url, texts, files);
		return null;
	}

	/**
	 * 提交并把结果写进 msg 后发送 (RegisterTask 和 ReSubmitTask 共用)
	 */
	static void submit(Message msg, String url, Map<String, String> texts,
			Map<String, String> files) {
		try {
			String body = RequestUtil.postMultipart(url, texts, files);
			// postMultipart returns null for a non-2xx status, which is reported as 11, the same
			// code as an unparseable body.
			if (body == null) {
				msg.what = 11;
			} else {
				msg.what = 200;
				msg.obj = new JSONObject(body);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = 11;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg.what = 210;
		} catch (IOException e) {
			e.printStackTrace();
			msg.what = 220;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 230;
		}
		msg.sendToTarget();
	}
}
