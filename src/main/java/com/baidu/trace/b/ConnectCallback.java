/*
 * Opens the gateway socket for a ConnectThread and turns the outcome into changes to that thread's
 * state. Success stops the thread's loop and posts 1. Failure either waits for a retry or, when
 * none remain, stops the loop and posts 19. connect stores the new socket in GatewaySocket before
 * connecting, so GatewaySocket.openStreams and close work on that socket.
 */
package com.baidu.trace.b;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 连接回调类
 *
 *
 */
public class ConnectCallback {
    /**
     * Connection thread whose running flag and retry count this callback updates.
     */
    final ConnectThread thread;

    ConnectCallback(ConnectThread thread) {
        this.thread = thread;
    }    

    /**
     * socket连接
     *
     * @param callback 连接回调
     *
     */
    protected static void connect(ConnectCallback callback) {
        // Connects with an 8 s timeout. Any exception is reported as a failure through
        // callback.onFailed().
        try {
            Socket socket = new Socket();
            // Stored before connecting so that a later GatewaySocket.close, as in a retry, can
            // still close this socket when the connect attempt throws.
            GatewaySocket.socket = socket;

            SocketAddress address = new InetSocketAddress("gateway.yingyan.baidu.com",
                    8300);
            socket.connect(address, 8000);
            socket.setKeepAlive(true);

            // Success requires both streams to open. A false result is handled like any other
            // failure and uses up a retry.
            if(GatewaySocket.openStreams()) {
                callback.onConnected();
            } else {
                callback.onFailed();
            }

        } catch (Exception e) {
            com.baidu.trace.TraceLog.error("socket connect failed");
            callback.onFailed();
        }
    }

    /**
     * 连接成功
     */
    public void onConnected() {

        // Clears the running flag so that the connect loop ends after this attempt.
        thread.running = false;

        thread.handler.obtainMessage(1).sendToTarget();
    }

    /**
     * 连接失败
     *
     */
    public void onFailed() {

        // While retries remain, the thread waits and its loop tries again. Otherwise it stops and
        // posts 19.
        if (thread.retriesLeft > 0) {
            thread.prepareRetry();
        } else {
            thread.running = false;

            thread.handler.obtainMessage(19).sendToTarget();
        }
    }
}
