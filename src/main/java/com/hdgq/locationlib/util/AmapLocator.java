/*
 * Wraps one AMap location client in static state. init builds the client and options, and
 * requestLocation stores the caller's callback in LocationDispatcher and starts a fix.
 * ClientLocationListener caches each fix in lastLocation, forwards it to the watcher, then stops
 * the client. Before starting, the check with code 5 either proceeds at once or asks for
 * permission and resumes in permissionCallback. When a timeout is set, a main-looper Handler later
 * reports a timeout if no fix was ever cached, and stops the client.
 */
package com.hdgq.locationlib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hdgq.locationlib.callback.LocationCallback;
import com.hdgq.locationlib.callback.LocationDispatcher;
import com.hdgq.locationlib.callback.LocationWatcher;

/**
 * 定位器
 */
public class AmapLocator {
    public static ClientLocationListener locationListener = new ClientLocationListener();
    public static AMapLocationClient locationClient = null;
    public static AMapLocationClientOption locationOption = null;

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Holds the latest non-null fix and is never cleared here, so once set, timeouts are no longer
     * reported.
     */
    public static AMapLocation lastLocation = null;
    private static boolean initialized = false;

    // 监听回调
    private static LocationWatcher listener;

    // 处理定位超时
    private static int timeoutWhat = 1;
    /**
     * Handles the delayed timeoutWhat message that deliverLocation posts; it runs on the main
     * thread.
     */
    private static Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == timeoutWhat) {
                if (lastLocation == null && listener != null) {
                    listener.onTimeout();
                }
                if (locationClient.isStarted()) {
                    locationClient.stopLocation();
                }
            }
        }
    };

    private static long timeoutMillis;

    private static boolean singleShot; // 为true时不返回缓存的定位

    private static void deliverLocation() {
        // 如果是单次定位，或者当前未曾有有效定位，则先重置监听器中定位次数计数器
        if (singleShot || lastLocation == null) {
            if (listener != null) {
                listener.reset();
            }
        }
        // 连续定位时，如果当前已经有缓存的定位，则直接返回缓存的定位
        if (!singleShot) {
            if (lastLocation != null && listener != null) {
                listener.onLocation(lastLocation);
            }
        }

        locationClient.startLocation();
        // The value -1 means no timeout, and requestLocation always passes -1, so that path posts
        // none.
        if (timeoutMillis != -1) {
            timeoutHandler.sendEmptyMessageDelayed(timeoutWhat, timeoutMillis);
        }
    }

    private static void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stopLocation();
        }
    }

    public static void init(Context context, LocationWatcher locationWatcher) {
        // appContext is later cast to Activity for the permission check, so init must receive an
        // Activity.
        appContext = context;
        listener = locationWatcher;
        //初始化定位
        locationClient = new AMapLocationClient(context.getApplicationContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //声明AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();

        // The client is told to refuse mock locations.
        locationOption.setMockEnable(false);
        // 设置定位场景为签到
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        // 设置定位参数
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            // 先停止再重新启动定位，使设置生效
            locationClient.stopLocation();
            locationClient.startLocation();
        }

        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Options are applied again because the mode was changed after the first setLocationOption
        // call.
        locationClient.setLocationOption(locationOption);

        initialized = true;
    }

    /**
     * 请求定位更新 定位后的结果通过callback返回
     *
     * @param singleLocation 是否只要新的定位
     * @param locationCallback 定位结果回调
     */
    public static void requestLocation(boolean singleLocation, LocationCallback locationCallback) {
        // Until init has run, every request fails with error 888888.
        if (!initialized) {
            locationCallback.onError("888888", "定位失败，请先初始化SDK");
            return;
        }
        // The dispatcher holds a single callback, so each new request replaces the previous
        // caller's callback.
        LocationDispatcher.setCallback(locationCallback);
        startLocation(-1, singleLocation);
    }

    private static void startLocation(long millis, boolean single) {
        timeoutMillis = millis;
        singleShot = single;

        // The same code 5 is matched in permissionCallback to resume the request.
        if (PermissionHelper.hasPermission((Activity) appContext, 5)) {
            deliverLocation();
        } else {
            PermissionHelper.requestPermission((Activity) appContext, 5, permissionCallback);
        }
    }

    private static PermissionHelper.PermissionResultCallback permissionCallback = new PermissionHelper.PermissionResultCallback() {
        @Override
        public void onResult(int requestCode, String permission) {
            // Delivery follows any result of request 5; the permission argument is not inspected.
            if (requestCode == 5) {
                deliverLocation();
            }
        }
    };

    /**
     * 定位的监听器，接收定位回调事件
     */
    private static class ClientLocationListener implements AMapLocationListener {
        public ClientLocationListener() {
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Null fixes are ignored and leave the client running.
            if (null == location) {
                return;
            }
            lastLocation = location;
            if (null != listener) {
                listener.onLocation(lastLocation);
            }
            // Stopping after each fix makes every start yield one fresh fix.
            stopLocation();
        }
    }

}
