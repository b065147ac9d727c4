/*
 * Reports the network as usable only when the connectivity service exists and its active network
 * is connected. A missing service or no active network gives false.
 */
package com.baidu.trace.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 *
 *
 */
public final class NetworkCheck {

    /**
     * 网络是否可用
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
