package com.baidu.trace;

/**
 * 网关消息的发送记录
 *
 *
 */
public final class SendRecord {

    /**
     * 最近一次发送CONNECT的时间（毫秒）
     */
    public static long lastConnectTime;

    /**
     * 最近一次发送ENTER的时间（毫秒）
     */
    public static long lastEnterTime;

    /**
     * 发出一个消息后调用；客户端不需要记录其类型
     */
    public static void onSent(com.baidu.trace.c.MessageType type) {
    }
}
