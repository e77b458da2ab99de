package com.renlarex.steward.utils;

import android.content.Context;

public class TelephoneUtil {
	private static final String PREFS_NAME = "device_state";
	private static final String KEY_VERSION_CODE = "version_code";

	/** 保存已上报设备信息的版本号 */
	public static void saveState(Context context, int versionCode) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(KEY_VERSION_CODE, versionCode).commit();
	}
}
