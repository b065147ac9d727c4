package com.baidu.trace;

/**
 * 开启轨迹服务监听器
 */
public interface OnStartTraceListener {

    /**
     * 开启结果，errorNo为0表示成功
     */
    void onTraceCallback(int errorNo, String message);

    /**
     * 网关推送的消息
     */
    void onTracePushCallback(byte messageType, String message);
}
