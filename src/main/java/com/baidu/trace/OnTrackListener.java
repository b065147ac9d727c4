package com.baidu.trace;

/**
 * 轨迹请求监听器
 */
public abstract class OnTrackListener {
}
