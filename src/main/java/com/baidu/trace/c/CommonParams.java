/*
 * Supplies the common values appended to every HTTP request: a fixed OS name, a fixed SDK version,
 * the device's Android ID and the app's package name. Only getCuid and getPackageName use the
 * Context.
 */
package com.baidu.trace.c;

import android.content.Context;
import android.provider.Settings;

/**
 * 公共参数工具类
 *
 *
 */
public final class CommonParams {

    /**
     * 当前时间（毫秒）
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 操作系统类型
     */
    public static String getOs() {
        return "android";
    }

    /**
     * sdk版本
     */
    public static String getSdkVersion() {
        return "2.1";
    }

    /**
     * 设备标识，取不到时为空串
     */
    public static String getCuid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null ID becomes an empty string, which RequestDispatcher treats as not yet fetched and
        // asks for again on the next request.
        return id == null ? "" : id;
    }

    /**
     * 应用包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
