/*
 * Callback the foreground service calls from onCreate (onWorking) and from onDestroy (onStop).
 */
package com.hdgq.locationlib.keeplive.config;

/**
 * 保活服务回调：onWorking() 运行，onStop() 停止
 */
public interface KeepLiveService {
    void onWorking();

    void onStop();
}
