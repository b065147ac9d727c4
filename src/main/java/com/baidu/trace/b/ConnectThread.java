/*
 * Runs the connect loop. Each pass checks the network and then makes one blocking attempt through
 * GatewaySocket. The attempt's callback either ends the loop or sleeps before the next pass. The
 * running flag and the retry count are shared with ConnectCallback, which reads and writes them
 * directly.
 */
package com.baidu.trace.b;

import android.content.Context;
import android.os.Handler;

/**
 * 连接服务线程
 *
 *
 */
public final class ConnectThread extends Thread {

    private Context context = null;
    Handler handler;
    /**
     * Retries left. Each failure costs one retry plus a 6 s wait, so there are at most 11 attempts
     * and about 60 s of waiting.
     */
    int retriesLeft = 10;
    boolean running = true;

    public ConnectThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 停止线程
     */
    public final void stopRunning() {
        running = false;
    }

    /**
     * 重试前的处理：减少剩余重试次数并等待6秒
     */
    public final void prepareRetry() {
        // Closes the failed socket first, so the next attempt starts with a fresh one.
        GatewaySocket.close();

        retriesLeft--;

        try {
            // An interrupt ends the wait early and is swallowed, so the next attempt simply starts
            // sooner.
            Thread.sleep(6 * 1000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 连接线程
     */
    @Override
    public final void run() {

        // Loops until a callback or stopRunning() clears running. With no network it stops at once and posts 19.
        while (running) {

            if (NetworkCheck.isAvailable(context)) {// 网络可用
                // 开始连接
                GatewaySocket.connect(new ConnectCallback(ConnectThread.this));

            } else {// 网络不可用
                running = false;

                if (handler != null) {
                    handler.obtainMessage(19).sendToTarget();
                }
            }
        }
    }
}
