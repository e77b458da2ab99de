package com.renlarex.steward.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

/**
 * 把 Volley 的错误转换成给用户看的提示.
 */
public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return "连接超时";
		} else if (error instanceof ServerError || error instanceof AuthFailureError
				|| error instanceof ParseError) {
			return "服务器出错";
		}
		// NoConnectionError, NetworkError 及其他
		return "网络不给力";
	}
}
