/*
 * Static Android helpers that share no state. Every activity launch goes through start, which adds
 * FLAG_ACTIVITY_NEW_TASK so any Context may be passed. The map-navigation helpers build a deep
 * link for each app and send it through startApp, which pins the VIEW intent to that app's
 * package.
 */
package com.norvevo.tms.base.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 应用通用工具：进程、网络、提示、版本、拨号、外部应用跳转
 */
public class AppUtils {

    /**
     * Finds this process among the running ones by pid and compares its name with the package
     * name. A secondary process has a different name and returns false, as does a pid that is not
     * found.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network (null) counts as disconnected.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 版本名，取不到时为 "" */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 打开拨号界面（tel: 地址），不直接呼出 */
    public static void dialPhone(Context context, String telUri) {
        // ACTION_DIAL needs no CALL_PHONE permission, unlike ACTION_CALL.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
    }

    /** 到应用市场打开链接里 pkgname 对应的应用 */
    public static void openMarket(Context context, Uri uri) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uri.getQueryParameter("pkgname"))));
    }

    /** 用浏览器打开 */
    public static void openUri(Context context, Uri uri) {
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A lookup with flags 0 only tests whether the package exists; NameNotFoundException means it
     * is not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 导航坐标按 gcj02（腾讯、高德只收 gcj02，三家取同一坐标）
    public static void navigateWithBaidu(Context context, double lat, double lng, String name) {
        // Baidu is told the coordinate system through coord_type. The name is URI-encoded so
        // characters such as | or & cannot break the parameter string.
        startApp(context, "com.baidu.BaiduMap", "baidumap://map/direction?destination=latlng:" + lat + "," + lng
                + "|name:" + Uri.encode(name) + "&coord_type=gcj02&mode=driving&src=" + context.getPackageName());
    }

    public static void navigateWithTencent(Context context, double lat, double lng, String name) {
        startApp(context, "com.tencent.map", "qqmap://map/routeplan?type=drive&tocoord=" + lat + "," + lng
                + "&to=" + Uri.encode(name) + "&referer=" + context.getPackageName());
    }

    public static void navigateWithAmap(Context context, double lat, double lng, String name) {
        // src, referer and sourceApplication each carry this app's package name to the map app.
        startApp(context, "com.autonavi.minimap", "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng
                + "&dname=" + Uri.encode(name) + "&dev=0&t=0&sourceApplication=" + context.getPackageName());
    }

    /**
     * Back press cannot cancel this dialog, so the caller must show it and dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    private static void startApp(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage limits the intent to that map app. If the app is absent, startActivity throws
        // ActivityNotFoundException, so callers can check isAppInstalled first.
        intent.setPackage(packageName);
        start(context, intent);
    }

    // 调用方可能传入 Application Context，需新任务栈
    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
