/*
 * Handles each alarm broadcast. It reads the running shipments saved by LocationOpenApi and stops
 * the cycle when there are none. Otherwise it schedules the next alarm, gets one location fix, and
 * posts it with all running shipments to "report". Failures from the fix or the post are only
 * logged, so one failed report does not end the cycle.
 */
package com.hdgq.locationlib.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.callback.LocationCallback;
import com.hdgq.locationlib.callback.LocationResultCallback;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.util.AlarmScheduler;
import com.hdgq.locationlib.util.AmapLocator;

import java.util.List;

/**
 * 定时上报：有进行中的运单时定位、上报，并续订下一次闹钟
 */
public class AlarmReceive extends BroadcastReceiver {
    private static final String TAG = "AlarmReceive";

    @Override
    public void onReceive(final Context context, Intent intent) {
        final List<ShippingNoteInfo> running = LocationOpenApi.running(context);
        // An empty list ends the chain because no next alarm is scheduled. This pairs with
        // LocationOpenApi clearing alarmScheduled when the last shipment stops.
        if (running.isEmpty()) {
            return;
        }
        // Rescheduling before the location request keeps the cycle going even when the fix or the
        // post fails.
        AlarmScheduler.scheduleAlarm(context);
        final LocationResultCallback result = new LocationResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.w(TAG, "上报失败 " + errorCode + " " + errorMsg);
            }
        };
        AmapLocator.requestLocation(true, new LocationCallback() {
            @Override
            public void onLocation(AMapLocation location) {
                // The list read when the alarm fired is sent, so a stop made in between still
                // appears in this report.
                LocationOpenApi.send(context, "report", running.toArray(new ShippingNoteInfo[0]), location, result);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                result.onFailure(errorCode, errorMsg);
            }
        });
    }
}
