package com.baidu.trace.b;

import android.content.Context;
import android.os.Handler;

import com.baidu.trace.Q;

/**
 * 发送服务线程
 *
 *
 */
public final class i extends Thread {

    private Context a_3 = null;
    private Handler b = null;
    private byte[] c = null;
    private com.baidu.trace.c.i d_2 = null;

    public i(Context context, Handler handler, byte[] data,
            com.baidu.trace.c.i messageType) {
        this.a_3 = context;
        this.b = handler;
        this.c = data;
        this.d_2 = messageType;
    }

    /**
     * 发送线程
     */
    @Override
    public final void run() {

        // Sends once and then the thread ends. Null or empty data is not sent.
        if (d.a(a_3)) {// 网络可用
            if (c != null && c.length > 0) {
                if (d_2 != null) {
                    // For CONNECT and ENTER, Q is updated before the data goes out.
                    if (com.baidu.trace.c.i.CONNECT == d_2) {
                        Q.a = com.baidu.trace.c.g.a();
                    } else if (com.baidu.trace.c.i.ENTER == d_2) {
                        Q.b = com.baidu.trace.c.g.a();
                    }
                    Q.a(d_2);
                }

                // 发送网络数据
                a.a(c, b);
            }

            // Drops the payload reference once the send has been attempted.
            c = null;

        } else {// 网络不可用
            if (b != null) {
                b.obtainMessage(19).sendToTarget();
            }
        }
    }
}
