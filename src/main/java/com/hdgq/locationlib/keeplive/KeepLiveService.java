/*
 * A started, unbound foreground service. onCreate builds its notification from KeepLive's static
 * ForegroundNotification and then calls the registered callback's onWorking; onDestroy calls
 * onStop. Both static fields come from KeepLive.startWork, so the service is meant to be started
 * through that method.
 */
package com.hdgq.locationlib.keeplive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.hdgq.locationlib.keeplive.config.ForegroundNotification;

/**
 * 前台服务：显示通知，运行时回调 onWorking()，停止时回调 onStop()
 */
public class KeepLiveService extends Service {
    private static final String CHANNEL_ID = "keep_live";

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundNotification notification = KeepLive.foregroundNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O. This one is named after the
            // notification title and has low importance.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, notification.getTitle(), NotificationManager.IMPORTANCE_LOW));
        }
        // Notification id 1, marked ongoing so the user cannot swipe it away while the service
        // runs.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getText())
                .setSmallIcon(notification.getIcon())
                .setOngoing(true)
                .build());
        KeepLive.keepLiveService.onWorking();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeepLive.keepLiveService.onStop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it runs only as a started service.
        return null;
    }
}
