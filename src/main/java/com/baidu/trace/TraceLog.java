/*
 * Writes error messages and geofence results to the Android log under one shared tag, at error and
 * info level, so both show up when filtering by that tag.
 */
package com.baidu.trace;

import android.util.Log;

/**
 * 日志及地理围栏请求结果
 *
 *
 */
public final class TraceLog {

    private static final String TAG = "trace";

    /**
     * 错误日志
     */
    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * 地理围栏请求结果（RequestDispatcher不保留地理围栏监听器，结果只记入日志）
     *
     * @param code 0为失败，否则为请求标识
     */
    public static void geoFenceResult(int code, String message) {
        Log.i(TAG, "geofence " + code + ": " + message);
    }
}
