/*
 * Reads the gateway stream in a loop and passes each read to PacketCodec.readAndDispatch until
 * that fails, the network drops or stopRunning is called. It fetches the stream from GatewaySocket
 * on every pass, so it picks up a new connection's stream. Read failures are posted to the handler
 * as 4 and a lost network as 19.
 */
package com.baidu.trace.b;

import android.content.Context;
import android.os.Handler;

import com.baidu.trace.PacketCodec;

import java.io.DataInputStream;

/**
 * 接收服务线程
 *
 *
 */
public final class ReceiveThread extends Thread {
    private Context context = null;
    private Handler handler = null;
    private DataInputStream input = null;
    private boolean running = true;

    public ReceiveThread(Context context,Handler handler) {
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
     * 接收线程
     */
    @Override
    public final void run() {

        // Handles one chunk of incoming data per pass. A failed read or failed handling ends the
        // loop.
        while (running) {
            if (NetworkCheck.isAvailable(context)) {// 网络可用
                try {
                    // 接收网络数据
                    input = GatewaySocket.getInput();
                    // While there is no stream yet, a pass does nothing and the loop keeps
                    // spinning until a connection supplies one.
                    if(input != null) {
                        // 处理网络数据
                        if(!PacketCodec.readAndDispatch(input)) {
                            throw new Exception();
                        }
                        input = null;
                    }
                } catch (Exception e) {
                    // Posts 4 only for the first failure, and only if stopRunning() has not already asked
                    // the thread to stop. A deliberate stop therefore stays silent.
                    if (running) {
                        running = false;

                        if (handler != null) {
                            handler.obtainMessage(4)
                                    .sendToTarget();
                        }
                    }
                    // The break ends the loop even when running was already false, so nothing more
                    // is read after a failure.
                    break;
                }
            } else {// 网络不可用
                // A lost network ends the loop at once and posts 19 rather than 4.
                running = false;

                if (handler != null) {
                    handler.obtainMessage(19).sendToTarget();
                }
            }
        }
    }
}
