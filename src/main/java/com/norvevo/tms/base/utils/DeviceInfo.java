/*
 * A lazily created singleton for the process. getInstance is synchronized, so simultaneous first
 * calls still create only one instance.
 */
package com.norvevo.tms.base.utils;

import android.content.Context;

/**
 * 设备信息单例，应用启动时创建
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        // Keeping the application context instead of the caller's means no Activity is held by the
        // singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }
}
