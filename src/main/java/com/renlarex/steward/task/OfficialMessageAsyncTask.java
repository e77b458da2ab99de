/*
 * Fetches the official message list from message/list in the background and hands the parsed
 * MessageBean to a listener on the main thread. The request carries only houserid and token from
 * LoginManager. The body is parsed with Gson and accepted only when status is 0. Listeners
 * therefore see either a successful bean or null, which covers network failure, bad JSON, an empty
 * body and a non-zero status.
 */
package com.renlarex.steward.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.renlarex.steward.bean.MessageBean;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.RequestUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取官方消息列表, 在主线程回调 officialMessage; 失败 (包括 status 不为 0) 时回调 null.
 */
public class OfficialMessageAsyncTask extends AsyncTask<Void, Void, MessageBean> {

	public interface OnOfficialMessageListener {
		void officialMessage(MessageBean messageBean);
	}

	private Context context;
	private boolean isRefresh;
	private OnOfficialMessageListener listener;

	public OfficialMessageAsyncTask(Context context, boolean isRefresh) {
		this.context = context;
		this.isRefresh = isRefresh;
	}

	public void setOnOfficialMessageListener(OnOfficialMessageListener listener) {
		this.listener = listener;
	}

	@Override
	protected MessageBean doInBackground(Void... params) {
		try {
			LoginManager lm = new LoginManager(context);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("houserid", lm.getUserId()));
			list.add(new BasicNameValuePair("token", lm.getToken()));
			String url = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_MESSAGE,
					Constants.SECOND_PARAM_MESSAGE_LIST);
			String body = RequestUtil.postWithFile(url, list);
			MessageBean bean = new Gson().fromJson(body, MessageBean.class);
			// Gson yields null for an empty body, and a status of 1, for example, is treated
			// exactly like a network failure.
			if (bean == null || bean.getStatus() != 0) {
				return null;
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(MessageBean result) {
		if (listener != null) {
			listener.officialMessage(result);
		}
	}
}
