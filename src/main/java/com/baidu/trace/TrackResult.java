/*
 * Writes a track request's result code and message to the Android log at info level under the same
 * tag.
 */
package com.baidu.trace;

import android.util.Log;

/**
 * 轨迹请求结果
 *
 *
 */
public final class TrackResult {

    /**
     * 轨迹请求结果（RequestDispatcher不保留轨迹监听器，结果只记入日志）
     *
     * @param code 0为失败，否则为请求标识
     */
    public static void deliver(int code, String message) {
        Log.i("trace", "track " + code + ": " + message);
    }
}
