package com.baidu.trace.b;

import android.content.Context;
import android.os.Handler;

/**
 * 连接服务线程
 *
 *
 */
public final class f extends Thread {

    private Context a_3 = null;
    Handler b;
    /**
     * Retries left. Each failure costs one retry plus a 6 s wait, so there are at most 11 attempts
     * and about 60 s of waiting.
     */
    int d_2 = 10;
    boolean c = true;

    public f(Context context, Handler handler) {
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
     * 重试前的处理：减少剩余重试次数并等待6秒
     */
    public final void b() {
        a.d();

        d_2--;

        try {
            Thread.sleep(6 * 1000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 连接线程
     */
    @Override
    public final void run() {

        // Loops until a callback or a() clears c. With no network it stops at once and posts 19.
        while (c) {

            if (d.a(a_3)) {// 网络可用
                // 开始连接
                a.a(new b(f.this));

            } else {// 网络不可用
                c = false;

                if (b != null) {
                    b.obtainMessage(19).sendToTarget();
                }
            }
        }
    }
}
