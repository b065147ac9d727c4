package com.baidu.trace.b;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 连接回调类
 *
 *
 */
public class b {
    /**
     * Connection thread whose running flag and retry count this callback updates.
     */
    final f a_3;

    b(f thread) {
        this.a_3 = thread;
    }    

    /**
     * socket连接
     *
     * @param callback 连接回调
     *
     */
    protected static void a(b callback) {
        // Connects with an 8 s timeout. Any exception is reported as a failure through
        // callback.b().
        try {
            Socket socket = new Socket();
            a.a = socket;

            SocketAddress address = new InetSocketAddress("gateway.yingyan.baidu.com",
                    8300);
            socket.connect(address, 8000);
            socket.setKeepAlive(true);

            if(a.c()) {
                callback.a();
            } else {
                callback.b();
            }

        } catch (Exception e) {
            com.baidu.trace.d.a("socket connect failed");
            callback.b();
        }
    }

    /**
     * 连接成功
     */
    public void a() {

        // Clears the running flag so that the connect loop ends after this attempt.
        a_3.c = false;

        a_3.b.obtainMessage(1).sendToTarget();
    }

    /**
     * 连接失败
     *
     */
    public void b() {

        // While retries remain, the thread waits and its loop tries again. Otherwise it stops and
        // posts 19.
        if (a_3.d_2 > 0) {
            a_3.b();
        } else {
            a_3.c = false;

            a_3.b.obtainMessage(19).sendToTarget();
        }
    }
}
