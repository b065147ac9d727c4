/*
 * Messages reach the app through this stub's timer, which polls an HTTP URL every 2 s. The real
 * SDK gets them over its own push connection instead.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the JPush push service (cn.jpush.android.api.JPushInterface).
 * Once init'ed, while push is not stopped and an alias is set, it polls the push cloud stand-in
 * every 2 s at http://api.jpush.cn/push/fetch?alias=... and sends each offer to the app as the
 * service's MESSAGE_RECEIVED broadcast (category and package = the app's package).
 */
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String FETCH_URL = "http://api.jpush.cn/push/fetch?alias=";
	private static final long PERIOD = 2000;
	private static final int TIMEOUT = 5000;

	private static Context context;
	private static Timer timer;
	private static volatile boolean stopped;
	private static volatile String alias;

	public static synchronized void init(Context ctx) {
		context = ctx.getApplicationContext();
		if (timer == null) {
			timer = new Timer("jpush-poll", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					poll();
				}
			}, PERIOD, PERIOD);
		}
	}

	public static void resumePush(Context ctx) {
		stopped = false;
	}

	public static void stopPush(Context ctx) {
		// Only sets a flag that poll checks. The real stopPush stops the JPush push service
		// completely.
		stopped = true;
	}

	/** An empty or null alias clears it. */
	public static void setAlias(Context ctx, String newAlias) {
		alias = newAlias == null || newAlias.length() == 0 ? null : newAlias;
	}

	// 统计用的生命周期回调：推送云替身无需统计
	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}

	public static void clearNotificationById(Context ctx, int notificationId) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
			nm.cancel(notificationId);
	}

	private static void poll() {
		String a = alias;
		Context ctx = context;
		if (stopped || a == null || ctx == null)
			return;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(FETCH_URL + URLEncoder.encode(a, "UTF-8")).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			} finally {
				conn.disconnect();
			}
			JSONObject offer = new JSONObject(out.toString("UTF-8"));
			if (!offer.has("msg_id"))
				return;
			Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
			intent.addCategory(ctx.getPackageName());
			intent.setPackage(ctx.getPackageName());
			// Only EXTRA_EXTRA is filled. The real MESSAGE_RECEIVED broadcast also carries the
			// message body and msg_id (EXTRA_MESSAGE, EXTRA_MSG_ID).
			intent.putExtra(EXTRA_EXTRA, offer.optString("extra"));
			ctx.sendBroadcast(intent);
		} catch (Exception e) {
			// 连接失败：下次轮询再试
		}
	}
}
