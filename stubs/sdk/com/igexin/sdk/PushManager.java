// Stand-in for the Getui push SDK's PushManager: not the real SDK. initialize hands the app's receiver
// a client id the way the SDK's broadcast does (int "action" 10002, String "clientid"); there is no
// push service and no network.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	private static final String RECEIVER = "com.renlarex.steward.receiver.MyPushReceiver";
	private static final int ACTION_GET_CLIENTID = 10002;
	/** 本进程内固定的 client id。 */
	private static final String CLIENT_ID = UUID.randomUUID().toString().replace("-", "");
	private static final PushManager INSTANCE = new PushManager();

	private boolean stopped;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		stopped = false;
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), RECEIVER);
		intent.putExtra("action", ACTION_GET_CLIENTID);
		intent.putExtra("clientid", CLIENT_ID);
		// Each call broadcasts the same id at once; the SDK sends it after registering with its
		// service.
		context.sendBroadcast(intent);
	}

	/** 只记下已停止。 */
	public void stopService(Context context) {
		stopped = true;
	}
}
