/*
 * Routes an entity request outcome by code: zero goes to the failure callback, any other value to
 * the query callback with the same message, and a null listener drops it.
 */
package com.baidu.trace;

/**
 * 实体请求结果
 *
 *
 */
public final class EntityResult {

    /**
     * 把实体请求结果交给监听器
     *
     * @param code 0为失败，否则为请求标识
     */
    public static void deliver(int code, String message, OnEntityListener listener) {
        if (listener == null) {
            return;
        }
        if (code == 0) {
            listener.onRequestFailedCallback(message);
        } else {
            listener.onQueryEntityListCallback(message);
        }
    }
}
