package com.baidu.trace;

/**
 * 地理围栏请求监听器
 */
public abstract class OnGeoFenceListener {
}
