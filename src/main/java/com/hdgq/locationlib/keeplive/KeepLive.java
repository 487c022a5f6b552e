/*
 * Starts the keep-alive service as a foreground service. The notification and callback are stored
 * first in static fields, because the service reads them in its onCreate; startWork has to set
 * them before the service is created.
 */
package com.hdgq.locationlib.keeplive;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.hdgq.locationlib.keeplive.config.ForegroundNotification;
import com.hdgq.locationlib.keeplive.config.KeepLiveService;

/**
 * 保活：以前台服务运行
 */
public final class KeepLive {
    public enum RunMode { ENERGY }

    static ForegroundNotification foregroundNotification;
    static KeepLiveService keepLiveService;

    public static void startWork(Application application, RunMode runMode, ForegroundNotification notification, KeepLiveService service) {
        foregroundNotification = notification;
        keepLiveService = service;
        Intent intent = new Intent(application, com.hdgq.locationlib.keeplive.KeepLiveService.class);
        // From Android O a background start has to use startForegroundService, and the service
        // must then call startForeground soon after, which its onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(intent);
        } else {
            application.startService(intent);
        }
    }
}
