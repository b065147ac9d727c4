package com.baidu.trace.b;

import android.content.Context;
import android.os.Handler;

import com.baidu.trace.O;

import java.io.DataInputStream;

/**
 * 接收服务线程
 *
 *
 */
public final class g extends Thread {
    private Context a_3 = null;
    private Handler b = null;
    private DataInputStream d_2 = null;
    private boolean c = true;

    public g(Context context,Handler handler) {
        this.a_3 = context;
        this.b = handler;
    }

    /**
     * 停止线程
     */
    public final void a() {
        c = false;
    }

    /**
     * 接收线程
     */
    @Override
    public final void run() {

        // Handles one chunk of incoming data per pass. A failed read or failed handling ends the
        // loop.
        while (c) {
            if (d.a(a_3)) {// 网络可用
                try {
                    // 接收网络数据
                    d_2 = a.b();
                    if(d_2 != null) {
                        // 处理网络数据
                        if(!O.a(d_2)) {
                            throw new Exception();
                        }
                        d_2 = null;
                    }
                } catch (Exception e) {
                    // Posts 4 only for the first failure, and only if a() has not already asked
                    // the thread to stop. A deliberate stop therefore stays silent.
                    if (c) {
                        c = false;

                        if (b != null) {
                            b.obtainMessage(4)
                                    .sendToTarget();
                        }
                    }
                    break;
                }
            } else {// 网络不可用
                c = false;

                if (b != null) {
                    b.obtainMessage(19).sendToTarget();
                }
            }
        }
    }
}
