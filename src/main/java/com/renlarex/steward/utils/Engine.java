/*
 * Reads the app's versionCode via VersionUtil.getPackageInfo, returning 0 when no package info is
 * available.
 */
package com.renlarex.steward.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Engine {

	/** 当前应用的 versionCode */
	public static int getVersionCode(Context context) {
		PackageInfo info = VersionUtil.getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}
}
