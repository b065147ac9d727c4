/*
 * Holds the service id, entity name and service type given at construction; the Context argument
 * is accepted but not stored.
 */
package com.baidu.trace;

import android.content.Context;

/**
 * 轨迹服务：服务id、实体名（被追踪者）及服务类型（2为保持连接并采集位置）
 */
public class Trace {

    final long serviceId;
    final String entityName;
    final int traceType;

    public Trace(Context context, long serviceId, String entityName, int traceType) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.traceType = traceType;
    }
}
