/*
 * Sends one prepared packet through GatewaySocket.send on its own thread, then ends. Before
 * sending, it stamps SendRecord with the current time for CONNECT and ENTER, and it tells
 * SendRecord about every typed message. GatewaySocket posts a send failure to the handler as 4. A
 * missing network is posted here as 19.
 */
package com.baidu.trace.b;

import android.content.Context;
import android.os.Handler;

import com.baidu.trace.SendRecord;

/**
 * 发送服务线程
 *
 *
 */
public final class SendThread extends Thread {

    private Context context = null;
    private Handler handler = null;
    private byte[] data = null;
    private com.baidu.trace.c.MessageType messageType = null;

    public SendThread(Context context, Handler handler, byte[] data,
            com.baidu.trace.c.MessageType messageType) {
        this.context = context;
        this.handler = handler;
        this.data = data;
        this.messageType = messageType;
    }

    /**
     * 发送线程
     */
    @Override
    public final void run() {

        // Sends once and then the thread ends. Null or empty data is not sent.
        if (NetworkCheck.isAvailable(context)) {// 网络可用
            if (data != null && data.length > 0) {
                // A null type skips the SendRecord updates, but the data is still sent.
                if (messageType != null) {
                    // For CONNECT and ENTER, SendRecord is updated before the data goes out.
                    if (com.baidu.trace.c.MessageType.CONNECT == messageType) {
                        SendRecord.lastConnectTime = com.baidu.trace.c.CommonParams.currentTime();
                    } else if (com.baidu.trace.c.MessageType.ENTER == messageType) {
                        SendRecord.lastEnterTime = com.baidu.trace.c.CommonParams.currentTime();
                    }
                    SendRecord.onSent(messageType);
                }

                // 发送网络数据
                GatewaySocket.send(data, handler);
            }

            // Drops the payload reference once the send has been attempted.
            data = null;

        } else {// 网络不可用
            // Without a network the data is neither sent nor recorded, and the handler, if there
            // is one, gets 19.
            if (handler != null) {
                handler.obtainMessage(19).sendToTarget();
            }
        }
    }
}
