package com.baidu.trace;

import android.util.Log;

/**
 * 日志及地理围栏请求结果
 *
 *
 */
public final class d {

    private static final String a_3 = "trace";

    /**
     * 错误日志
     */
    public static void a(String message) {
        Log.e(a_3, message);
    }

    /**
     * 地理围栏请求结果（RequestDispatcher不保留地理围栏监听器，结果只记入日志）
     *
     * @param code 0为失败，否则为请求标识
     */
    public static void a(int code, String message) {
        Log.i(a_3, "geofence " + code + ": " + message);
    }
}
