package com.baidu.trace;

/**
 * 实体请求监听器
 */
public abstract class OnEntityListener {

    /**
     * 请求失败
     */
    public abstract void onRequestFailedCallback(String message);

    /**
     * 请求结果
     */
    public void onQueryEntityListCallback(String message) {
    }
}
