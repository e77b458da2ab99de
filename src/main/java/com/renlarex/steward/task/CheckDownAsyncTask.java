/*
 * Reports the installed version code and device model to version/checkdown on a background thread
 * and hands the parsed DeviceInfoResponse to a listener on the main thread. doInBackground reads
 * houserid and token from LoginManager, posts the form with RequestUtil.postWithFile and parses
 * the body with Gson. Any exception, whether from the network, a non-2xx status or bad JSON,
 * collapses to a null result. The listener should be set before execute so that onPostExecute
 * finds it.
 */
package com.renlarex.steward.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.renlarex.steward.bean.DeviceInfoResponse;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.RequestUtil;
import com.renlarex.steward.utils.VersionUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报版本号和机型 (version/checkdown), 在主线程回调 onCheckDown; 失败时回调 null.
 */
public class CheckDownAsyncTask extends AsyncTask<Void, Void, DeviceInfoResponse> {

	public interface OnCheckDownListener {
		void onCheckDown(DeviceInfoResponse response);
	}

	private Context context;
	private OnCheckDownListener listener;

	public CheckDownAsyncTask(Context context) {
		this.context = context;
	}

	public void setOnCheckDownListener(OnCheckDownListener listener) {
		this.listener = listener;
	}

	@Override
	protected DeviceInfoResponse doInBackground(Void... params) {
		try {
			LoginManager lm = new LoginManager(context);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// When no user is logged in these values are null, and RequestUtil sends them as empty
			// values, e.g. houserid=.
			list.add(new BasicNameValuePair("houserid", lm.getUserId()));
			list.add(new BasicNameValuePair("token", lm.getToken()));
			list.add(new BasicNameValuePair("code",
					String.valueOf(VersionUtil.getVersionCode(context))));
			list.add(new BasicNameValuePair("model", Build.MODEL));
			String url = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_VERSION,
					Constants.SECOND_PARAM_CHECK_DOWN);
			String body = RequestUtil.postWithFile(url, list);
			return new Gson().fromJson(body, DeviceInfoResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(DeviceInfoResponse result) {
		if (listener != null) {
			listener.onCheckDown(result);
		}
	}
}
