/*
 * Stores the logged-in user's id, token, name and logo, plus a first-use flag, in the private
 * login_info SharedPreferences file. Every instance reads the same file, so the tasks can create a
 * new one per call. Writes use commit, which blocks until the data is stored.
 */
package com.renlarex.steward.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlarex.steward.bean.UserBean;

/**
 * 登录信息 (SharedPreferences). 未登录时 getUserId() 返回 null.
 */
public class LoginManager {
	private static final String PREFS_NAME = "login_info";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_NAME = "name";
	private static final String KEY_LOGO = "logo";
	private static final String KEY_FIRST_USE = "first_use";

	private SharedPreferences sp;

	public LoginManager(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		// Null until saveUserInfo runs and again after delete; the tasks put it into requests
		// as-is.
		return sp.getString(KEY_USER_ID, null);
	}

	public String getToken() {
		return sp.getString(KEY_TOKEN, null);
	}

	public String getUserName() {
		return sp.getString(KEY_NAME, null);
	}

	public String getLogo() {
		return sp.getString(KEY_LOGO, null);
	}

	/** 第一次使用, 调用 saveFirstUse(false) 之前为 true */
	public boolean isFirstUse() {
		return sp.getBoolean(KEY_FIRST_USE, true);
	}

	public void saveFirstUse(boolean firstUse) {
		sp.edit().putBoolean(KEY_FIRST_USE, firstUse).commit();
	}

	public void saveUserInfo(UserBean user) {
		// Putting a null string removes that key in SharedPreferences, so a null field from
		// UserBean makes its getter return null again.
		sp.edit().putString(KEY_USER_ID, user.getId())
				.putString(KEY_TOKEN, user.getToken())
				.putString(KEY_NAME, user.getName())
				.putString(KEY_LOGO, user.getLogo())
				.commit();
	}

	/** 退出登录: 清除登录信息, 保留第一次使用标记 */
	public void delete() {
		sp.edit().remove(KEY_USER_ID).remove(KEY_TOKEN).remove(KEY_NAME)
				.remove(KEY_LOGO).commit();
	}
}
