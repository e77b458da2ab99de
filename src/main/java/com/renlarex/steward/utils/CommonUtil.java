/*
 * Shared helpers for date formatting, Volley error toasts and offline storage of order and pick-up
 * lists as Java-serialized files. The static block fixes the two offline file paths once, at class
 * load, under the app's files directory. The typed write and read pairs all funnel into
 * writeObject and readObject, which never throw: write failures are only printed, and read
 * failures return null.
 */
package com.renlarex.steward.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlarex.steward.app.MyApplication;
import com.renlarex.steward.bean.OrderBean;
import com.renlarex.steward.bean.PickUpBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtil {

	/** 离线订单 (已接单列表) 文件 */
	public static String orderOfflinePath;
	/** 离线取货任务列表文件 */
	public static String pickUpOfflinePath;

	static {
		// If the class loads before the Application exists, the paths fall back to the JVM temp
		// directory and stay there for the life of the process.
		File dir = null;
		try {
			dir = MyApplication.getApp().getFilesDir();
		} catch (Exception e) {
			// Application 尚未创建
		}
		if (dir == null) {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		orderOfflinePath = new File(dir, "offline/order.dat").getPath();
		pickUpOfflinePath = new File(dir, "offline/pickup.dat").getPath();
	}

	/** 毫秒时间戳 -> yyyy-MM-dd HH:mm */
	public static String getDateToString(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return sdf.format(new Date(time));
	}

	/** 毫秒差 -> 整分钟数 */
	public static int getDateToIntMinute(long time) {
		// Truncates toward zero: 125000 ms gives 2, and -90000 ms gives -1.
		return (int) (time / 60000);
	}

	public static void writeOrderToFile(List<OrderBean> list, String path) {
		// Copying into an ArrayList makes the serialized object an ArrayList whatever List type
		// the caller passed; the elements still have to be Serializable.
		writeObject(new ArrayList<OrderBean>(list), path);
	}

	@SuppressWarnings("unchecked")
	public static List<OrderBean> readOrderFromFile(String path) {
		// A file holding a non-List throws ClassCastException here, while a List of some other
		// element type fails only when its elements are read.
		return (List<OrderBean>) readObject(path);
	}

	public static void writePickUpToFile(List<PickUpBean> list, String path) {
		writeObject(new ArrayList<PickUpBean>(list), path);
	}

	@SuppressWarnings("unchecked")
	public static List<PickUpBean> readPickUpFromFile(String path) {
		return (List<PickUpBean>) readObject(path);
	}

	private static void writeObject(Object obj, String path) {
		ObjectOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 文件不存在或读取失败时返回 null */
	private static Object readObject(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		// Missing and zero-length files both mean no offline data, e.g. before the first write.
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static Response.ErrorListener createMyReqErrorListener(final Context context) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(context, VolleyErrorHelper.getMessage(error, context), 2000);
			}
		};
	}
}
