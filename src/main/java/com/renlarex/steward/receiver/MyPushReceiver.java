/*
 * Receives broadcasts that carry an integer "action" extra and branches on it. Payload broadcasts
 * are parsed as JSON and routed by "infortype" either to an in-app broadcast, when the matching
 * fragment reports it is running, or to a system notification. A client id broadcast is posted to
 * the server on a background thread, and feedback broadcasts are only logged. Every notification
 * helper calls initNotify first, which rebuilds mBuilder with a tap target chosen by login state,
 * then overrides its title, text, sound and ticker and posts it.
 */
package com.renlarex.steward.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renlarex.steward.LoginActivity;
import com.renlarex.steward.MainActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.fragment.HomeFragment;
import com.renlarex.steward.fragment.MessageFragment;
import com.renlarex.steward.utils.Constants;
import com.renlarex.steward.utils.LoginManager;
import com.renlarex.steward.utils.RequestUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {
	/**
	 * Fetched again on every onReceive and used by the notification helpers, so they must run only
	 * after onReceive has set it.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * Replaced by each initNotify call, so a helper always starts from a freshly built builder
	 * rather than the previous notification's settings.
	 */
	private NotificationCompat.Builder mBuilder;
	/**
	 * Kept in a field so the client id thread can reach the context after onReceive has returned.
	 */
	private Context MyContext;
	/**
	 * All three notification kinds post under this one id, so a newer notification replaces
	 * whichever is currently shown.
	 */
	private static final int NOTIFY_ID = 0x0000;

	/**
	 * Static so it outlives the receiver instance. It is set only by an infortype 1 payload that
	 * has a "title" key, otherwise it keeps an earlier value, and setMessageNotification uses it
	 * as content text.
	 */
	public static String title;
	@Override
	public void onReceive(Context context, Intent intent) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		MyContext = context;
		switch (bundle.getInt("action")) {
		// payload message
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				String data = new String(payload);
				JSONObject json = null;
				// A parse failure leaves json null, so none of the infortype branches match and
				// only the log line runs.
				try {
					json = new JSONObject(data);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// optInt yields 0 for a missing or non-numeric key, so such payloads match no
				// branch. Types 2 and 3 both go to HomeFragment's action and differ only in the
				// "type" extra.
				if (json !=null && json.optInt("infortype") == 2) {
					if(HomeFragment.isRunning){
						Intent intent1 = new Intent();
						intent1.putExtra("type", 2);
						intent1.setAction(HomeFragment.NEW_ORDER_ACTION);
						context.sendBroadcast(intent1);
					}else setNewOrderNotification(context, data);
				}else if (json !=null && json.optInt("infortype") == 3) {
					if(HomeFragment.isRunning){
						Intent intent1 = new Intent();
						intent1.putExtra("type", 3);
						intent1.setAction(HomeFragment.NEW_ORDER_ACTION);
						context.sendBroadcast(intent1);
					}else setCanceledOrderNotification(context, data);
				}else if(json !=null && json.optInt("infortype") == 1){
					// If "title" is absent, getString throws and title keeps whatever the previous
					// message left in it.
					try {
						title = json.getString("title");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(MessageFragment.isRunning){
						Intent intent1 = new Intent();
						intent1.putExtra("type", 1);
						intent1.setAction(MessageFragment.NEW_MESSAGE_ACTION);
						context.sendBroadcast(intent1);
					}
					else setMessageNotification(context, data);
				}

				Log.d("GetuiSdkDemo", "Got Payload:" + data);
			}else{
				Intent myIntent;
				// A non-null user id is taken as being logged in, and the same test picks the
				// target in initNotify.
				if (new LoginManager(context).getUserId() != null) {
					myIntent = new Intent(context, MainActivity.class);
				} else {
					myIntent = new Intent(context, LoginActivity.class);
				}
				myIntent.putExtra("to", "message");
				// Needed because the receiver's context is not an activity, so it cannot start one
				// without a new task.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);
			}
			break;

		// client id assigned: register it with the server
		case 10002:
			String cid = bundle.getString("clientid");
			System.out.println("cid"+cid);
			
			// Keeps the network post off the thread onReceive runs on. onReceive returns without
			// waiting, and failures are only printed.
			Thread  cidThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// An empty client id is not sent.
					if (cid.length() > 0) {
						LoginManager lm = new LoginManager(MyContext);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("token", lm.getToken()));
						// String.valueOf turns a null user id into the text "null" rather than
						// leaving the parameter out.
						params.add(new BasicNameValuePair("houserid", String.valueOf(lm.getUserId())));
						params.add(new BasicNameValuePair("clientid", cid));
						String url = String.format(
								Constants.REQUEST_SERVER,
								Constants.FIRST_PARAM_USER,
								Constants.SECOND_PARAM_GET_CID);
						try {
							RequestUtil.postWithFile(url, params);

						}catch (SocketTimeoutException e1) {
							e1.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});
			cidThread.start();
			break;

		// third-party feedback
		case 10006:
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String result = bundle.getString("result");
			// These feedback values are read only for logging and drive nothing else.
			long timestamp = bundle.getLong("timestamp");

			Log.d("GetuiSdkDemo", "appid = " + appid);
			Log.d("GetuiSdkDemo", "taskid = " + taskid);
			Log.d("GetuiSdkDemo", "actionid = " + actionid);
			Log.d("GetuiSdkDemo", "result = " + result);
			Log.d("GetuiSdkDemo", "timestamp = " + timestamp);
			break;

		default:
			break;
		}
	}

	/**
	 * The tap target is MainActivity when a user id is stored and LoginActivity otherwise, always
	 * with "to"="home". Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
	 * PendingIntent, updating its extras. Only vibration comes from defaults, and the title and
	 * ticker set here are overwritten by every caller.
	 */
	private void initNotify(Context context) {
		Intent notifyIntent;
		if (new LoginManager(context).getUserId() != null) {
			try {
				if(title!=null)
				{
					notifyIntent = new Intent(context, MainActivity.class);
				}
				else notifyIntent = new Intent(context, MainActivity.class);
			} catch (Exception e) {
				notifyIntent = new Intent(context, MainActivity.class);
			}
		} else {
			notifyIntent = new Intent(context, LoginActivity.class);
		}
		notifyIntent.putExtra("to", "home");
		PendingIntent pi = PendingIntent.getActivity(context, 0,notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("测试标题").setContentIntent(pi)
				.setTicker("测试通知来啦").setWhen(System.currentTimeMillis())
				.setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.ic_launcher);

	}

	/**
	 * 来新订单啦
	 */
	private void setNewOrderNotification(Context context, String msg) {

		initNotify(context);
		// The sound comes from a raw resource addressed by an android.resource URI built from the
		// package name.
		mBuilder.setContentTitle("来新订单了").setContentText("来新订单了")
				.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/"+R.raw.beep))
				.setTicker("新订单消息").setAutoCancel(true);

		Notification notify = mBuilder.getNotification();
		mNotificationManager.notify(NOTIFY_ID, notify);
	}

	/**
	 * 订单取消啦
	 */
	private void setCanceledOrderNotification(Context context, String msg) {
		initNotify(context);
		mBuilder.setContentTitle("撤销订单").setContentText("撤销订单")
				.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/"+R.raw.customr_cancel))
				.setTicker("撤销订单").setAutoCancel(true);
		Notification notify = mBuilder.getNotification();
		mNotificationManager.notify(NOTIFY_ID, notify);
	}

	/**
	 * 来消息啦
	 */
	private void setMessageNotification(Context context, String msg) {
		initNotify(context);
		// The content text is the static title, so it shows the latest title captured from an
		// infortype 1 payload.
		mBuilder.setContentTitle("社区e管家").setContentText(title)
				.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/"+R.raw.beep))
				.setTicker("来消息了").setAutoCancel(true);
		Notification notify = mBuilder.getNotification();
		mNotificationManager.notify(NOTIFY_ID, notify);
	}
}
