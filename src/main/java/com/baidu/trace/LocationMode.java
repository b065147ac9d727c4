/*
 * Chooses which cached providers gather consults and in what order.
 */
package com.baidu.trace;

/**
 * 定位模式：高精度（GPS，其次网络）、低功耗（网络）、仅设备（GPS）
 */
public enum LocationMode {
    High_Accuracy, Battery_Saving, Device_Sensors
}
