/*
 * Receives the stopTrace outcome, on the service thread or, with no live session, on the caller's
 * thread.
 */
package com.baidu.trace;

/**
 * 停止轨迹服务监听器
 */
public interface OnStopTraceListener {

    void onStopTraceSuccess();

    void onStopTraceFailed(int errorNo, String message);
}
