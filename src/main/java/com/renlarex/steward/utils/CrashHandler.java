/*
 * Process-wide singleton that logs every uncaught exception and then forwards it to whichever
 * default handler was installed before init, so the normal crash behaviour still happens.
 */
package com.renlarex.steward.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理: 记录日志后交给系统默认的处理器.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself on a repeated init keeps mDefaultHandler from pointing back here, which
		// would make uncaughtException recurse forever.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
