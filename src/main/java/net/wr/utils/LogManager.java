/*
 * Logs error-level messages under one fixed tag, and only when BuildConfig.DEBUG is true, so
 * release builds print nothing.
 */
package net.wr.utils;

import android.util.Log;

import net.wr.huoguitondriver.BuildConfig;

/**
 * 日志输出，只在调试版输出
 */
public class LogManager {
	private static final String TAG = "huoguitondriver";

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, msg);
		}
	}
}
