/*
 * Runs the shipment check-in flow against the freight platform. init posts the credentials to
 * "auth". On a "0" reply it stores the returned data as a token in preferences and starts the
 * locator. start and stop each check the token and the mock-location setting, get one location
 * fix, and post it to "start" or "stop". After the platform accepts, they rewrite the list of
 * running shipments kept in the same preferences. AlarmReceive reads that list through running and
 * reuses send for periodic "report" posts. init must succeed first, because check-ins fail while
 * the stored token is empty.
 */
package com.hdgq.locationlib;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.hdgq.locationlib.callback.LocationCallback;
import com.hdgq.locationlib.callback.LocationDispatcher;
import com.hdgq.locationlib.callback.LocationResultCallback;
import com.hdgq.locationlib.config.LocationConfig;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.http.converter.JsonResponseConverter;
import com.hdgq.locationlib.http.model.ServerResponse;
import com.hdgq.locationlib.util.AlarmScheduler;
import com.hdgq.locationlib.util.AmapLocator;
import com.hdgq.locationlib.util.MockLocationChecker;
import com.hdgq.locationlib.util.SharedPreferencesHelper;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位服务入口：认证、装货打卡（开始）、卸货打卡（结束）
 */
public class LocationOpenApi {
    /**
     * One preferences file holds both the "token" and "running" keys, so init, send, running and
     * updateRunning must all use this name.
     */
    private static final String SP_NAME = "hdgq_location";

    /**
     * 认证，成功后初始化定位器
     */
    public static void init(final Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, final LocationResultCallback callback) {
        // The four credentials go out as one JSON body. A non-"0" reply or a transport error
        // reaches callback.onFailure through Reply.
        JSONObject body = new JSONObject();
        body.put("appId", appId);
        body.put("appSecurity", appSecurity);
        body.put("enterpriseSenderCode", enterpriseSenderCode);
        body.put("environment", environment);
        post("auth", body, new Reply(callback) {
            @Override
            void ok(ServerResponse response) {
                // The token is whatever the platform put in data, stored as text under the key
                // that checkIn and send read back.
                SharedPreferencesHelper.put(context, SP_NAME, "token", String.valueOf(response.data));
                // 定位器初始化即开始定位，分发器的回调须先设置；初始化的定位结果只缓存不转发
                LocationDispatcher.setCallback(new LocationCallback() {
                    @Override
                    public void onLocation(AMapLocation location) {
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                    }
                });
                AmapLocator.init(context, LocationDispatcher.getInstance());
                // The caller hears of success only after the token is saved and the locator
                // started, so a start issued from this callback finds the token.
                callback.onSuccess();
            }
        });
    }

    /**
     * 装货打卡：运单开始
     */
    public static void start(Context context, ShippingNoteInfo[] shipments, LocationResultCallback callback) {
        checkIn(context, shipments, true, callback);
    }

    /**
     * 卸货打卡：运单结束
     */
    public static void stop(Context context, ShippingNoteInfo[] shipments, LocationResultCallback callback) {
        checkIn(context, shipments, false, callback);
    }

    /**
     * start and stop share this method. The checks run in order: stored token, mock-location
     * setting, then one location fix. The running list changes only after the platform accepts the
     * post, so a failed post leaves it as it was.
     */
    private static void checkIn(final Context context, final ShippingNoteInfo[] shipments, final boolean start,
                                final LocationResultCallback callback) {
        if (((String) SharedPreferencesHelper.get(context, SP_NAME, "token", "")).isEmpty()) {
            callback.onFailure("888888", "请先初始化SDK");
            return;
        }
        // The cast means callers must pass an Activity here; an Application context throws
        // ClassCastException.
        if (MockLocationChecker.isMockLocationEnabled((Activity) context)) {
            callback.onFailure("120000", "请关闭模拟位置");
            return;
        }
        AmapLocator.requestLocation(true, new LocationCallback() {
            @Override
            public void onLocation(AMapLocation location) {
                send(context, start ? "start" : "stop", shipments, location, new LocationResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The running list and the alarm are updated before the caller's onSuccess
                        // runs, so the caller already sees them in their new state.
                        updateRunning(context, shipments, start);
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 把运单和定位发给平台（start、stop、report）；定位失败时交给回调的 onFailure
     */
    public static void send(Context context, String path, ShippingNoteInfo[] shipments, AMapLocation location, final LocationResultCallback callback) {
        // A non-zero AMapLocation error code marks a failed fix. Its code, as text, and its info
        // go to onFailure, and nothing is posted.
        if (location.getErrorCode() != 0) {
            callback.onFailure(String.valueOf(location.getErrorCode()), location.getErrorInfo());
            return;
        }
        JSONObject body = new JSONObject();
        // The token is read again on each call, so alarm reports use whatever init last stored.
        body.put("token", SharedPreferencesHelper.get(context, SP_NAME, "token", ""));
        body.put("shipments", shipments);
        body.put("latitude", location.getLatitude());
        body.put("longitude", location.getLongitude());
        body.put("time", location.getTime());
        post(path, body, new Reply(callback) {
            @Override
            void ok(ServerResponse response) {
                callback.onSuccess();
            }
        });
    }

    /**
     * 进行中的运单（JSON 存在 SharedPreferences 里，供 AlarmReceive 读取）
     */
    public static List<ShippingNoteInfo> running(Context context) {
        // A missing key falls back to "[]", so callers get an empty list rather than a missing one
        // before any check-in.
        return JSON.parseArray((String) SharedPreferencesHelper.get(context, SP_NAME, "running", "[]"), ShippingNoteInfo.class);
    }

    /**
     * Rebuilds the list by dropping every stored shipment whose key matches one in the array, then
     * appends the array on start. Example: stored [A/1, B/1]. Stopping B/1 gives [A/1]. Starting
     * A/1 instead gives [B/1, A/1], so restarting a shipment replaces it rather than adding a
     * copy.
     */
    private static void updateRunning(Context context, ShippingNoteInfo[] shipments, boolean start) {
        List<ShippingNoteInfo> running = new ArrayList<>();
        for (ShippingNoteInfo old : running(context)) {
            boolean listed = false;
            for (ShippingNoteInfo shipment : shipments) {
                // The |= keeps the flag true once any given shipment matches, while the loop still
                // scans the whole array.
                listed |= key(shipment).equals(key(old));
            }
            if (!listed) {
                running.add(old);
            }
        }
        if (start) {
            for (ShippingNoteInfo shipment : shipments) {
                running.add(shipment);
            }
        }
        SharedPreferencesHelper.put(context, SP_NAME, "running", JSON.toJSONString(running));
        // 有运单进行中则定时上报，全部结束后闹钟不再续订
        if (running.isEmpty()) {
            // Clearing the flag does not cancel a pending alarm. That alarm's AlarmReceive finds
            // the list empty and returns without scheduling another.
            AlarmScheduler.alarmScheduled = false;
        } else if (!AlarmScheduler.alarmScheduled) {
            // The flag check stops a second start from calling scheduleAlarm while the flag still
            // reads as scheduled.
            AlarmScheduler.scheduleAlarm(context);
        }
    }

    /**
     * A shipment's identity for matching. For example, number S100 with serial 1 gives "S100/1".
     */
    private static String key(ShippingNoteInfo shipment) {
        return shipment.shippingNoteNumber + "/" + shipment.serialNumber;
    }

    private static void post(String path, JSONObject body, Reply reply) {
        // The path is appended directly to baseUrl, so baseUrl has to end with "/". The reply is
        // parsed by the converter before Reply.onSuccess sees it.
        OkGo.post(LocationConfig.baseUrl + path).upJson(body.toJSONString()).execute(reply);
    }

    /**
     * 平台应答：code 为 "0" 时 ok，否则把平台的 code 和 message 交给 onFailure
     */
    private abstract static class Reply extends JsonResponseConverter {
        private final LocationResultCallback callback;

        Reply(LocationResultCallback callback) {
            this.callback = callback;
        }

        abstract void ok(ServerResponse response);

        @Override
        public void onSuccess(Object result) {
            // Relies on JsonResponseConverter passing a ServerResponse.
            ServerResponse response = (ServerResponse) result;
            if ("0".equals(response.code)) {
                ok(response);
            } else {
                callback.onFailure(response.code, response.message);
            }
        }

        @Override
        public void onError(Throwable error) {
            // Transport failures use one fixed code, with the exception message appended to a
            // fixed prefix.
            callback.onFailure("130000", "网络请求失败：" + error.getMessage());
        }
    }
}
