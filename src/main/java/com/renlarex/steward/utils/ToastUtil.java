package com.renlarex.steward.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具. duration 以毫秒计, 3000 及以上显示长 Toast, 其余显示短 Toast.
 */
public class ToastUtil {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, toLength(duration)).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, toLength(duration)).show();
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	private static int toLength(int duration) {
		return duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}
}
