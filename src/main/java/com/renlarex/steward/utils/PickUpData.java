/*
 * Caches pick-up detail JSON in the pick_up_data SharedPreferences file, using each order id
 * directly as the key.
 */
package com.renlarex.steward.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 取货详情缓存: 订单 id -> 详情 JSON
 */
public class PickUpData {
	private static final String PREFS_NAME = "pick_up_data";

	private SharedPreferences sp;

	public PickUpData(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 没有缓存时返回 null */
	public String getPickUpDataFromId(String id) {
		return sp.getString(id, null);
	}

	public void savePickUpData(String id, String json) {
		// Saving again under the same id replaces the earlier JSON, and commit writes
		// synchronously.
		sp.edit().putString(id, json).commit();
	}

	public void deletePickUpDataFromId(String id) {
		sp.edit().remove(id).commit();
	}
}
