/*
 * Gson parsing that turns a JsonParseException, including malformed JSON, into a null result
 * instead of an exception.
 */
package com.renlarex.steward.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {

	/** 解析失败返回 null */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
