/*
 * Wraps two blocking form POSTs to the user endpoints. One fetches a level of the city, district
 * and street hierarchy; the other resolves the city for a longitude and latitude pair. Both build
 * a houserid and token parameter list, format the URL from Constants and call
 * RequestUtil.postWithFile on the calling thread, so callers must run off the main thread. Any
 * IOException, including a non-2xx status, becomes a fixed JSON error string, so the network path
 * never returns null.
 */
package com.renlarex.steward.service;

import android.content.Context;

import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.RequestUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商圈: 城市/区/街道列表和定位所在城市. 同步请求, 只能在子线程调用.
 * 网络出错时返回 JSON 格式的错误内容, 不返回 null.
 */
public class ShangQuanService {
	/**
	 * Returned by getCity on IOException; it carries an empty data array alongside res and msg.
	 */
	private static final String GET_CITY_ERROR = "{\"res\":\"1\",\"msg\":\"网络不给力\",\"data\":[]}";
	/**
	 * Returned by initCommunity on IOException; it has status and msg but no data field.
	 */
	private static final String INIT_COMMUNITY_ERROR = "{\"status\":1,\"msg\":\"网络不给力\"}";

	private Context context;

	public ShangQuanService(Context context) {
		this.context = context;
	}

	/**
	 * parentId: 0 取城市列表, 城市 id 取区, 区 id 取街道
	 */
	public String getCity(int houserid, int parentId, String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("houserid", String.valueOf(houserid)));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("parentid", String.valueOf(parentId)));
		String url = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_USER,
				Constants.SECOND_PARAM_GET_CITY);
		try {
			return RequestUtil.postWithFile(url, params);
		} catch (IOException e) {
			e.printStackTrace();
			return GET_CITY_ERROR;
		}
	}

	/** 按经纬度取所在城市 */
	public String initCommunity(int houserid, String token, String longitude, String latitude) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("houserid", String.valueOf(houserid)));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("latitude", latitude));
		String url = String.format(Constants.REQUEST_SERVER, Constants.FIRST_PARAM_USER,
				Constants.SECOND_PARAM_INIT_COMMUNITY);
		try {
			return RequestUtil.postWithFile(url, params);
		} catch (IOException e) {
			e.printStackTrace();
			return INIT_COMMUNITY_ERROR;
		}
	}
}
