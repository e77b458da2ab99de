/*
 * Application subclass that sets up process-wide services when the app starts and keeps a list of
 * open activities that can be finished together. onCreate stores the instance for static access,
 * then installs the crash handler, creates the Volley queue and configures the Universal Image
 * Loader singleton, so these are ready before any activity runs.
 */
package com.renlarex.steward.app;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renlarex.steward.utils.CrashHandler;

import java.util.ArrayList;

//全局的Application
//引用上下文：getApplicationContext();
public class MyApplication extends Application {

	/**
	 * Assigned in onCreate, so getApp returns the running application once the framework has
	 * created it.
	 */
	private static MyApplication myApplication;

	public ArrayList<Activity> activityList;

	@Override
	public void onCreate() {
		myApplication = this;
		super.onCreate();
		// init CrashHandler
		CrashHandler crashHandler = CrashHandler.getInstance();
		// The application context is passed so the handler does not hold on to any single
		// activity.
		crashHandler.init(getApplicationContext());

		// Volley队列,为了Volley图片缓存使用，同单例模式类似，通过一个static变量保持对象一致
		VolleyQueue.init(this);
		// 加载图片默认配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		// Image loads run below normal thread priority, newest request first (LIFO), with disk
		// cache file names built from MD5 hashes.
		ImageLoader.getInstance().init(config);
	}

	public static MyApplication getApp() {
		if (null == myApplication)
			myApplication = new MyApplication();
		return myApplication;
	}

	/**
	 * Creates the list on first use, so clearActivity and closeOthers expect at least one earlier
	 * addActivity call.
	 */
	public void addActivity(Activity acitivity) {
		if (null == activityList)
			activityList = new ArrayList<Activity>();
		activityList.add(acitivity);
	}

	public void clearActivity() {
		activityList.clear();
	}

	/**
	 * Finishes every tracked activity that is not already finishing, then empties the list so
	 * finished activities are no longer referenced.
	 */
	public void closeOthers() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		clearActivity();
	}
}
