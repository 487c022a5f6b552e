/*
 * Schedules one wakeup broadcast to AlarmReceive after LocationConfig.alarmInterval milliseconds
 * of elapsed realtime. It picks the most exact alarm call the running Android version offers. The
 * AlarmManager is fetched lazily and cached in a static field, and alarmScheduled records that a
 * schedule was made.
 */
package com.hdgq.locationlib.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.hdgq.locationlib.config.LocationConfig;
import com.hdgq.locationlib.receive.AlarmReceive;

/**
 * 闹钟调度器
 */
public class AlarmScheduler {
    private static AlarmManager alarmManager;

    /**
     * Set to true on scheduling; nothing here sets it back to false.
     */
    public static boolean alarmScheduled = false;

    private static void ensureAlarmManager(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
    }

    /**
     * 启动闹钟调度
     *
     * @param context 上下文，可以是Activity的Context
     */
    public static void scheduleAlarm(Context context) {
        alarmScheduled = true;
        ensureAlarmManager(context);
        // Elapsed realtime keeps counting through deep sleep and ignores wall clock changes,
        // matching the ELAPSED_REALTIME_WAKEUP type used below.
        long triggerAtTime = SystemClock.elapsedRealtime() + LocationConfig.alarmInterval;
        Intent alarmIntent = new Intent(context, AlarmReceive.class);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so each alarm yields a single
        // broadcast and repeating needs a new call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        // android 6 及以上
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // This variant fires even while the device is idle in Doze, where other alarms can be
            // deferred.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // android 4.4
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        }
    }
}
