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
public final class a {

    /**
     * 当前socket，b.a(b)在连接前写入
     */
    static volatile Socket a;

    private static volatile DataInputStream e_2;
    private static volatile DataOutputStream f_2;

    /**
     * 同步连接，回调在返回前已执行
     */
    static void a(b callback) {
        b.a(callback);
    }

    /**
     * 连接后打开输入输出流
     *
     * @return 成功返回true
     */
    static synchronized boolean c() {
        try {
            e_2 = new DataInputStream(a.getInputStream());
            f_2 = new DataOutputStream(a.getOutputStream());
            return a.isConnected();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 输入流，未连接时为null
     */
    static DataInputStream b() {
        return e_2;
    }

    /**
     * 发送一个报文，失败时向handler发4（连接断开）
     */
    static synchronized void a(byte[] data, Handler handler) {
        try {
            f_2.write(data);
            f_2.flush();
        } catch (Exception e) {
            if (handler != null) {
                handler.obtainMessage(4).sendToTarget();
            }
        }
    }

    /**
     * 关闭输入输出流和socket
     */
    public static synchronized void d() {
        try {
            if (a != null) {
                a.close();
            }
        } catch (IOException e) {
        }
        a = null;
        e_2 = null;
        f_2 = null;
    }
}
