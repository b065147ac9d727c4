/*
 * Keeps the single gateway socket and its data streams in static fields. ConnectCallback stores
 * the socket, openStreams wraps it, ReceiveThread reads through getInput and SendThread writes
 * through send. close resets all three to null, so the streams have to be opened again after every
 * new connection. The synchronized methods share one class lock, so send cannot run while
 * openStreams or close is running.
 */
package com.baidu.trace.b;

import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 网关连接：进程内唯一的socket及其输入输出流
 *
 *
 */
public final class GatewaySocket {

    /**
     * 当前socket，ConnectCallback.connect(ConnectCallback)在连接前写入
     */
    static volatile Socket socket;

    private static volatile DataInputStream input;
    private static volatile DataOutputStream output;

    /**
     * 同步连接，回调在返回前已执行
     */
    static void connect(ConnectCallback callback) {
        ConnectCallback.connect(callback);
    }

    /**
     * 连接后打开输入输出流
     *
     * @return 成功返回true
     */
    static synchronized boolean openStreams() {
        try {
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            return socket.isConnected();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 输入流，未连接时为null
     */
    static DataInputStream getInput() {
        return input;
    }

    /**
     * 发送一个报文，失败时向handler发4（连接断开）
     */
    static synchronized void send(byte[] data, Handler handler) {
        try {
            // After close, output is null and the write throws. That exception is caught and
            // reported as 4, like any other send failure.
            output.write(data);
            output.flush();
        } catch (Exception e) {
            if (handler != null) {
                handler.obtainMessage(4).sendToTarget();
            }
        }
    }

    /**
     * 关闭输入输出流和socket
     */
    public static synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        socket = null;
        input = null;
        output = null;
    }
}
