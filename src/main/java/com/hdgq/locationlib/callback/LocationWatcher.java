/*
 * Receives raw locator events: counter reset, each new fix, timeout.
 */
package com.hdgq.locationlib.callback;

import com.amap.api.location.AMapLocation;

/**
 * 定位事件监听
 */
public interface LocationWatcher {
    void reset();

    void onLocation(AMapLocation location);

    void onTimeout();
}
