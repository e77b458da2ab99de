/*
 * Downloads an APK whose URL arrives in the "path" extra, showing progress in an ongoing
 * notification and then a success or failure notification. Each state change is also sent to the
 * app as a DOWNLOAD_PROGRESS_ACTION broadcast. onReceive calls goAsync so the broadcast stays
 * pending past return, and a worker thread passes the handler to RequestUtil.downloadApk. The
 * handler receives progress messages and the final result, and calls pendingResult.finish on both
 * end outcomes. A broadcast without "path" only clears this app's notifications.
 */
package com.renlarex.steward.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.renlarex.steward.R;
import com.renlarex.steward.utils.RequestUtil;

import java.io.File;

/**
 * 描述: 下载升级.
 * 
 */
public class UpdateReceiver extends BroadcastReceiver {
	/**
	 * Notification id for the finished or failed result. It shares its value with DOWNLOAD_OK, but
	 * the two are used in unrelated places.
	 */
	private static final int DOWNLOAD_NOTICE_ID = 0x00001;
	private static final int DOWNLOAD_OK = 0x00001;
	private static final int DOWNLOAD_ERROR = 0x00002;
	/**
	 * Serves both as a handler message subtype and as the notification id of the progress
	 * notification.
	 */
	public static final int DOWNLOAD_PROGRESS = 0x00003;
	/**
	 * Every message the handler acts on must have this value in what, with the subtype in arg1.
	 */
	public static final int DOWNLOAD = 0x0006f;

	Context context;
	private NotificationManager mNotificationManager;
	private Notification downLoading;

	public static final String DOWNLOAD_PROGRESS_ACTION = "com.renlarex.esteward.action.DOWNLOAD_PROGRESS_ACTION";// 下载状态改变
	private String appName;
	RemoteViews mRemoteViews;
	NotificationCompat.Builder mBuilder;
	/**
	 * Highest progress seen so far, starting at 0. Smaller or equal reports are dropped.
	 */
	public int totalProgress;
	private PendingResult pendingResult;

	@SuppressWarnings("static-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String serviceString = android.content.Context.NOTIFICATION_SERVICE;
		String downloadUrl = intent.getStringExtra("path");
		appName = intent.getStringExtra("name");
		mNotificationManager = (NotificationManager) context
				.getSystemService(serviceString);

		if (downloadUrl != null) {
			// Keeps the broadcast alive while the worker thread downloads. It must be finished
			// exactly once, which the handler does on success or error.
			pendingResult = goAsync();
			downloadFile(downloadUrl);
		} else {
			mNotificationManager.cancelAll();
		}
	}

	/**
	 * 下载
	 */
	private void downloadFile(final String downloadUrl) {
		downLoading = initDownLoadingNotify(appName
				+ context.getString(R.string.downloading), appName,
				context.getString(R.string.downloading));
		// Clears any earlier result notification before the progress one is shown.
		mNotificationManager.cancelAll();
		mNotificationManager.notify(DOWNLOAD_PROGRESS, downLoading);

		new Thread() {
			public void run() {
				File shangdou = RequestUtil.downloadApk(downloadUrl, handler);
				Message msg = handler.obtainMessage();
				msg.what = DOWNLOAD;
				if (shangdou != null) {
					msg.arg1 = DOWNLOAD_OK;
					msg.obj = shangdou;
				} else {
					msg.arg1 = DOWNLOAD_ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Built when the receiver is constructed, so it delivers messages on that thread's looper.
	 * Progress reports must carry an Integer in obj.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == DOWNLOAD) {
				int type = msg.arg1;

				switch (type) {
				case DOWNLOAD_OK:
					File file = (File) msg.obj;
					Notification installNotification = createInStallApkNotification(appName
							+ context.getString(R.string.download_suceess),
							appName + "下载完成", "点击安装", file);
					// The result uses a different id than the progress notification, so the
					// progress one has to be cancelled explicitly.
					mNotificationManager.cancel(DOWNLOAD_PROGRESS);
					mNotificationManager.notify(DOWNLOAD_NOTICE_ID,
							installNotification);
					Intent downloadIntent = new Intent();
					// A File is Serializable, so listeners can read the downloaded file from the
					// "file" extra.
					downloadIntent.putExtra("file", file);
					downloadIntent
							.setAction(UpdateReceiver.DOWNLOAD_PROGRESS_ACTION);
					context.sendBroadcast(downloadIntent);
					pendingResult.finish();
					break;
				case DOWNLOAD_ERROR:
					Notification errNowNotification = createNotification(
							appName + context.getString(R.string.download_fail),
							"", "");
					mNotificationManager.notify(DOWNLOAD_NOTICE_ID,
							errNowNotification);
					mNotificationManager.cancel(DOWNLOAD_PROGRESS);
					Intent downloadIntent2 = new Intent();
					downloadIntent2
							.setAction(UpdateReceiver.DOWNLOAD_PROGRESS_ACTION);
					context.sendBroadcast(downloadIntent2);
					pendingResult.finish();
					break;
				case DOWNLOAD_PROGRESS:
					int progress = ((Integer) msg.obj).intValue();

					// For example, reports of 5, 5 and 7 give two updates, at 5 and 7. This limits
					// broadcasts and notification reposts to real increases.
					if (progress > totalProgress) {
						Intent intent = new Intent();
						intent.putExtra("progress", progress);
						intent.setAction(UpdateReceiver.DOWNLOAD_PROGRESS_ACTION);
						context.sendBroadcast(intent);
						totalProgress = progress;
						setProgress(progress);
					}
					break;

				default:
					break;
				}

			}
		}
	};

	/**
	 * create system notification
	 */
	@SuppressWarnings("deprecation")
	public Notification createNotification(String tickerText, String title,
			String content) {
		int icon = android.R.drawable.stat_sys_download;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification when tapped, and only-alert-once keeps reposts
		// under the same id silent.
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE;
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.contentIntent = pendingIntent;
		notification.setLatestEventInfo(context, title, content,
				pendingIntent);
		return notification;
	}

	private Notification initDownLoadingNotify(String tickerText, String title,
			String content) {
		mRemoteViews = new RemoteViews(context.getPackageName(),
				R.layout.item_update_download);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title).setTicker(tickerText)
				.setWhen(System.currentTimeMillis()).setOngoing(true)
				.setContent(mRemoteViews)
				.setSmallIcon(android.R.drawable.stat_sys_download);
		return mBuilder.getNotification();
	}

	/**
	 * 设置下载的进度
	 */
	private void setProgress(int progress) {
		if (mRemoteViews != null) {
			// The bar maximum is 100, so progress is expected as a percentage. Reposting under
			// DOWNLOAD_PROGRESS updates the notification in place.
			mRemoteViews.setProgressBar(R.id.progress_downloading, 100,
					progress, false);
			downLoading.contentView = mRemoteViews;
			mNotificationManager.notify(DOWNLOAD_PROGRESS, downLoading);
		}
	}

	/**
	 * 安装应用
	 */
	@SuppressWarnings("deprecation")
	public Notification createInStallApkNotification(String tickerText,
			String title, String content, File file) {
		int icon = android.R.drawable.stat_sys_download;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE
				| Notification.FLAG_ONGOING_EVENT;
		Intent intent = new Intent();
		// A VIEW intent on the file URI with the APK MIME type hands the downloaded package to the
		// system installer when the notification is tapped.
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.contentIntent = pendingIntent;
		notification.setLatestEventInfo(context, title, content,
				pendingIntent);
		return notification;
	}
}
