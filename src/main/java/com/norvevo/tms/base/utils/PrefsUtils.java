/*
 * Thin wrappers over the private "pref-tms" preferences file, with one key per value. Writes use
 * apply, which returns before the disk write finishes, but later reads in the same process see the
 * new value at once.
 */
package com.norvevo.tms.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 本地偏好存储：协议标记、启动标记、设备 id
 */
public class PrefsUtils {
    private static final String AGREED = "agreed";
    private static final String LAUNCHED = "launched";
    private static final String DEVICE_ID = "device_id";

    private static SharedPreferences prefs(Context context) {
        // Android caches a SharedPreferences instance per file name, so repeated calls share one
        // object.
        return context.getSharedPreferences("pref-tms", Context.MODE_PRIVATE);
    }

    /** 未保存时返回 "" */
    public static String getAgreed(Context context) {
        return prefs(context).getString(AGREED, "");
    }

    public static void saveAgreed(Context context, String agreed) {
        prefs(context).edit().putString(AGREED, agreed).apply();
    }

    public static void saveLaunchFlag(Context context, boolean launched) {
        prefs(context).edit().putBoolean(LAUNCHED, launched).apply();
    }

    public static boolean isLaunched(Context context) {
        return prefs(context).getBoolean(LAUNCHED, false);
    }

    public static boolean hasDeviceId(Context context) {
        // A stored empty string counts as having no device id.
        return !TextUtils.isEmpty(getDeviceId(context));
    }

    public static void saveDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString(DEVICE_ID, deviceId).apply();
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString(DEVICE_ID, "");
    }
}
