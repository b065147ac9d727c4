/*
 * Static helpers that keep no state of their own: status bar colour by API level, the installed
 * version name, the last username in shared preferences, and waking and unlocking the screen. The
 * two username methods share one preferences file and key, so getRecentUsername returns what
 * putRecentUsername last stored, or an empty string before any store.
 */
package net.wr.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * 常用工具：状态栏颜色、版本号、最近登录的用户名、新订单时点亮屏幕
 */
public class Helper {

	/**
	 * 设置状态栏颜色，可在setContentView之前调用
	 * @param colorResId 颜色资源id
	 */
	public static void setStatusBarColor(Activity activity, int colorResId) {
		Window window = activity.getWindow();
		// Lollipop and later colour the bar directly; KitKat makes the bar translucent and draws a
		// tint view behind it; below KitKat nothing changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorResId));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The flag must be set before SystemBarTintManager is built, because its constructor
			// adds the tint view only when the window is already translucent.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(colorResId);
		}
	}

	/**
	 * 当前版本名versionName
	 */
	public static String getCurrentVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty string stands for an unknown version.
			return "";
		}
	}

	/**
	 * 最近登录过的用户名
	 */
	public static String getRecentUsername(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("recent_user", Context.MODE_PRIVATE);
		return sp.getString("username", "");
	}

	public static void putRecentUsername(Context ctx, String username) {
		SharedPreferences sp = ctx.getSharedPreferences("recent_user", Context.MODE_PRIVATE);
		// commit writes synchronously, so the name is stored by the time this returns.
		sp.edit().putString("username", username).commit();
	}

	/**
	 * 点亮屏幕并解锁，新订单弹窗前调用
	 */
	@SuppressWarnings("deprecation")
	public static void lightSreenUnLock(Context ctx) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, rather than only
		// keeping an already lit screen on.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "huoguitondriver:order");
		wakeLock.acquire(10 * 1000);// 10秒后自动释放
		KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("huoguitondriver");
		keyguardLock.disableKeyguard();
	}
}
