/*
 * Runs a tracking session as a state machine on a private HandlerThread. startTrace makes this
 * instance the one live client and posts START. Every later step, whether a worker-thread report,
 * a gateway REPLY, the GATHER timer or a STOP, is handled one at a time by handle on that thread,
 * which alone reads and changes state. Each send waits for its SendThread to finish, so packets
 * leave in call order. close ends the session from any state, clears current so a new start is
 * possible, and quits the looper.
 */
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.trace.b.ConnectThread;
import com.baidu.trace.b.GatewaySocket;
import com.baidu.trace.b.NetworkCheck;
import com.baidu.trace.b.ReceiveThread;
import com.baidu.trace.b.SendThread;
import com.baidu.trace.c.CommonParams;
import com.baidu.trace.c.MessageType;
import com.baidu.trace.c.RequestDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹服务客户端。
 * 在自己的线程上运行：ConnectThread连接网关，连上后ReceiveThread接收、SendThread依次发CONNECT和ENTER；网关应答ENTER后按采集周期取设备位置，
 * 按打包周期发给网关；停止时发出剩余位置和EXIT。结果交给开启、停止监听器（在该线程上回调）。
 */
public class LBSTraceClient {

    // 开启失败、网络连接失败、网络未开启、服务已开启
    private static final int START_FAILED = 10001;
    private static final int NET_FAILED = 10003;
    private static final int NET_DISABLED = 10004;
    private static final int STARTED = 10006;
    // 停止失败
    private static final int STOP_FAILED = 11001;

    // 自己的消息（1、4、19来自ConnectThread、ReceiveThread、SendThread）
    private static final int START = 100;
    /**
     * Kept apart from 1, 4 and 19 because every message goes through the same handler.
     */
    private static final int REPLY = 101;
    private static final int GATHER = 102;
    private static final int STOP = 103;

    /**
     * 持有网关连接的客户端：进程内只有一条连接（GatewaySocket），PacketCodec把网关的应答交给它
     */
    static volatile LBSTraceClient current;

    private final Context context;
    /**
     * Seconds; converted to milliseconds when GATHER is scheduled and when the pack time is
     * checked.
     */
    private int gatherInterval = 5;
    private int packInterval = 30;
    private LocationMode locationMode = LocationMode.High_Accuracy;

    // 以下只在服务线程上使用
    private Handler handler;
    private Trace trace;
    private OnStartTraceListener startListener;
    private OnStopTraceListener stopListener;
    private ConnectThread connectThread;
    private ReceiveThread receiveThread;
    // 0 未开启，1 连接中，2 已开启，3 停止中
    private int state;
    /**
     * Gathered "lat,lng,seconds" entries not yet sent; cleared whenever pack sends them and in
     * close.
     */
    private final List<String> points = new ArrayList<String>();
    /**
     * Time of the last pack in milliseconds; GATHER packs once packInterval has passed since then.
     */
    private long packTime;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    /**
     * 设置采集周期和打包上传周期（秒）
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * 查询请求的协议：0 http，1 https
     */
    public void setProtocolType(int protocolType) {
        // Static, so it applies to every client.
        RequestDispatcher.protocolType = protocolType;
    }

    public void startTrace(Trace trace, OnStartTraceListener listener) {
        // Locking on the class keeps two concurrent starts from both seeing current as null.
        synchronized (LBSTraceClient.class) {
            if (current != null) {
                // A start while any session is live only reports STARTED to the new listener and
                // leaves the running session alone.
                listener.onTraceCallback(STARTED, "服务已开启");
                return;
            }
            this.trace = trace;
            this.startListener = listener;
            // Each session gets its own looper thread, which close quits.
            HandlerThread thread = new HandlerThread("trace");
            thread.start();
            handler = new Handler(thread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    handle(msg);
                    return true;
                }
            });
            current = this;
        }
        // Connecting happens on the new thread, so startTrace returns before any callback.
        handler.sendEmptyMessage(START);
    }

    public void stopTrace(Trace trace, OnStopTraceListener listener) {
        LBSTraceClient client = current;
        if (client == null) {
            listener.onStopTraceFailed(STOP_FAILED, "服务未开启");
            return;
        }
        // Stop goes to the live session, whichever instance started it. The listener travels in
        // msg.obj and is stored only when STOP is handled.
        client.handler.obtainMessage(STOP, listener).sendToTarget();
    }

    /**
     * 网关的应答，来自接收线程
     */
    void reply(MessageType type, int status, String message) {
        // Type and status travel as arg1 and arg2, so the reply is handled on the service thread
        // in order with the other messages.
        handler.obtainMessage(REPLY, type.ordinal(), status, message).sendToTarget();
    }

    private void handle(Message msg) {
        switch (msg.what) {
        case START:
            connect();
            break;
        case 1:// 已连接
            if (state == 1) {
                receiveThread = new ReceiveThread(context, handler);
                receiveThread.start();
                // The receiver is started before CONNECT goes out, so the gateway's answer has a
                // reader.
                send(MessageType.CONNECT, "service_id", String.valueOf(trace.serviceId),
                        "os", CommonParams.getOs(), "sdk_version", CommonParams.getSdkVersion(),
                        "cuid", CommonParams.getCuid(context), "pcn", CommonParams.getPackageName(context));
            }
            break;
        case 4:// 连接断开：已开启的重新连接
            // While running, a drop keeps the GATHER timer queued. Points pile up during the
            // reconnect because pack needs state 2, and answer does not restart the timer.
            if (state == 2) {
                startListener.onTraceCallback(NET_FAILED, "网络连接断开，重新连接");
                receiveThread.stopRunning();
                GatewaySocket.close();
                connect();
            } else if (state == 1) {
                fail(NET_FAILED, "网络连接失败");
            } else if (state == 3) {
                close();
                stopListener.onStopTraceFailed(STOP_FAILED, "网络连接断开");
            }
            break;
        case 19:// 网络不可用或连接失败
            // In states 1 and 2 this ends the session; the error code separates a disabled network
            // from a failed connection.
            if (state == 1 || state == 2) {
                if (NetworkCheck.isAvailable(context)) {
                    fail(NET_FAILED, "网络连接失败");
                } else {
                    fail(NET_DISABLED, "网络未开启");
                }
            } else if (state == 3) {
                close();
                stopListener.onStopTraceFailed(STOP_FAILED, "网络连接失败");
            }
            break;
        case REPLY:
            // Rebuilds the type from the ordinal packed by reply.
            answer(MessageType.values()[msg.arg1], msg.arg2, (String) msg.obj);
            break;
        case GATHER:
            gather();
            // Points are gathered in every state but sent only while started. With a 5 s gather
            // and a 30 s pack interval, roughly every sixth tick sends.
            if (state == 2 && System.currentTimeMillis() - packTime >= packInterval * 1000L) {
                pack();
            }
            // Reschedules itself; only STOP and close remove it.
            handler.sendEmptyMessageDelayed(GATHER, gatherInterval * 1000L);
            break;
        case STOP:
            OnStopTraceListener listener = (OnStopTraceListener) msg.obj;
            // A live session flushes the remaining points and sends EXIT. The final result comes
            // with the EXIT reply or a connection error.
            if (state == 2) {
                stopListener = listener;
                state = 3;
                handler.removeMessages(GATHER);
                pack();
                send(MessageType.EXIT, "entity_name", trace.entityName);
            } else if (state == 1) {
                // Stopping during connect aborts the start without any callback to the start
                // listener.
                close();
                listener.onStopTraceFailed(STOP_FAILED, "服务正在开启，已取消");
            } else {
                // Also reached in state 3, so a second stop is refused while the first stop's
                // listener stays registered.
                listener.onStopTraceFailed(STOP_FAILED, "服务未开启");
            }
            break;
        }
    }

    private void answer(MessageType type, int status, String message) {
        // A reply counts only if it matches the current step; any other type or state is dropped.
        if (type == MessageType.CONNECT && state == 1) {
            if (status == 0) {
                send(MessageType.ENTER, "entity_name", trace.entityName,
                        "trace_type", String.valueOf(trace.traceType));
            } else {
                fail(START_FAILED, message);
            }
        } else if (type == MessageType.ENTER && state == 1) {
            if (status == 0) {
                // After a reconnect this runs again, so the start listener hears success once
                // more.
                state = 2;
                startListener.onTraceCallback(0, message);
                // 服务类型2才采集位置；重连后采集已在进行
                if (trace.traceType == 2 && !handler.hasMessages(GATHER)) {
                    packTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(GATHER);
                }
            } else {
                fail(START_FAILED, message);
            }
        } else if (type == MessageType.EXIT && state == 3) {
            // The session ends whatever the status; the status only picks which stop callback
            // runs.
            close();
            if (status == 0) {
                stopListener.onStopTraceSuccess();
            } else {
                stopListener.onStopTraceFailed(STOP_FAILED, message);
            }
        }
    }

    private void connect() {
        state = 1;
        connectThread = new ConnectThread(context, handler);
        connectThread.start();
    }

    /**
     * 经发送线程发出一个报文，等它发完，使报文按序到达
     *
     * @param fields 依次为键、值
     */
    private void send(MessageType type, String... fields) {
        SendThread sender = new SendThread(context, handler, PacketCodec.build(type, fields), type);
        sender.start();
        try {
            // The service thread handles no other message until this SendThread ends; an interrupt
            // cuts the wait short.
            sender.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * 取设备最近的位置：高精度先GPS后网络，低功耗只用网络，仅设备只用GPS
     */
    private void gather() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // These are cached last-known fixes, so if no new fix arrives the same one is recorded
            // on several ticks.
            if (locationMode != LocationMode.Battery_Saving) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationMode != LocationMode.Device_Sensors) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            TraceLog.error("no location permission");
        }
        if (location != null) {
            // The timestamp is the gather time in Unix seconds, not the time of the fix.
            points.add(location.getLatitude() + "," + location.getLongitude() + ","
                    + System.currentTimeMillis() / 1000);
        }
    }

    /**
     * 把采集到的位置发给网关
     */
    private void pack() {
        // Reset even when there is nothing to send, so the interval counts from every pack
        // attempt.
        packTime = System.currentTimeMillis();
        if (!points.isEmpty()) {
            send(MessageType.LOCATION, "entity_name", trace.entityName, "points", TextUtils.join(";", points));
            points.clear();
        }
    }

    private void fail(int errorNo, String message) {
        // current is cleared before the callback, so the listener can start a new session right
        // away.
        close();
        startListener.onTraceCallback(errorNo, message);
    }

    /**
     * 停止线程、关闭连接，让出网关连接
     */
    private void close() {
        state = 0;
        handler.removeMessages(GATHER);
        // connectThread is always set here, because every path into close starts from a state that
        // connect entered.
        connectThread.stopRunning();
        if (receiveThread != null) {
            receiveThread.stopRunning();
        }
        GatewaySocket.close();
        points.clear();
        // Clearing current lets startTrace accept a new session and makes PacketCodec discard
        // further replies.
        current = null;
        // quitSafely lets messages that are already due finish and drops delayed ones, such as a
        // pending GATHER.
        handler.getLooper().quitSafely();
    }
}
