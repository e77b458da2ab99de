/*
 * Resubmits registration data after a failed review. It builds the same multipart text and file
 * maps as RegisterTask but identifies the user by houserid and token from LoginManager instead of
 * phone and password. The upload, the mapping of outcomes to msg.what and the sending of msg all
 * happen in RegisterTask.submit. The caller therefore reads the result from its Handler, not from
 * onPostExecute.
 */
package com.renlarex.steward.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.renlarex.steward.bean.RegisterBean;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 审核失败后重新提交资料 (multipart/form-data), 结果码同 RegisterTask.
 */
public class ReSubmitTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private Message msg;
	private RegisterBean bean;

	public ReSubmitTask(Context context, Message msg, RegisterBean bean) {
		this.context = context;
		this.msg = msg;
		this.bean = bean;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String url = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_USER,
				Constants.SECOND_PARAM_RESUBMIT);
		LoginManager lm = new LoginManager(context);
		Map<String, String> texts = new LinkedHashMap<String, String>();
		texts.put("houserid", lm.getUserId());
		texts.put("token", lm.getToken());
		texts.put("name", bean.getName());
		texts.put("address", bean.getAddress());
		texts.put("longitude", bean.getLongitude());
		texts.put("latitude", bean.getLatitude());
		// LinkedHashMap keeps the file parts in insertion order: logo, front, reverse.
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("logo", bean.getLogoPath());
		files.put("front", bean.getFrontPath());
		files.put("reverse", bean.getReversePath());
		RegisterTask.submit(msg, url, texts, files);
		return null;
	}
}
