/*
 * Singleton watcher that forwards location events to the one static callback set through
 * setCallback. It counts fixes, passes on only the first of each pair, and reports a timeout as
 * error 110000 with a message. setCallback must be called before any event arrives.
 */
package com.hdgq.locationlib.callback;

import com.amap.api.location.AMapLocation;

/**
 * 定位事件分发器（单例）
 * <p>
 * 每两次定位结果只转发第一次
 */
public class LocationDispatcher implements LocationWatcher {
    private static LocationDispatcher instance = null;

    private static LocationCallback callback;

    // 记录定位次数
    private static int locationCount = 0;

    private LocationDispatcher() {
    }

    public static LocationDispatcher getInstance() {
        if (instance == null) {
            instance = new LocationDispatcher();
        }
        return instance;
    }

    /**
     * 设置最终的定位返回监听事件
     *
     * @param locationCallback 定位结果回调
     */
    public static void setCallback(LocationCallback locationCallback) {
        callback = locationCallback;
    }

    @Override
    public void reset() {
        locationCount = 0;
    }

    @Override
    public void onLocation(AMapLocation location) {
        locationCount++;
        // Count 1 forwards the fix, and count 2 drops it and returns to 0. Fixes 1, 3, 5 therefore
        // reach the callback until reset() zeroes the count again.
        if (locationCount < 2) {
            callback.onLocation(location);
        } else {
            locationCount = 0;
        }
    }

    @Override
    public void onTimeout() {
        callback.onError("110000", "定位超时");
    }
}
