/*
 * Receives the final location result, or an error code and message.
 */
package com.hdgq.locationlib.callback;

import com.amap.api.location.AMapLocation;

/**
 * SDK 定位监听接口
 */
public interface LocationCallback {
    void onLocation(AMapLocation location);

    void onError(String errorCode, String errorMsg);
}
