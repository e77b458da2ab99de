package com.renlarex.steward.utils;

public class TextUtil {

	/** null 转成 "" */
	public static String getString(String s) {
		return s == null ? "" : s;
	}
}
