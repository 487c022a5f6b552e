package com.hdgq.locationlib.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 权限申请；请求码 5 为定位权限
 */
public class PermissionHelper {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public interface PermissionResultCallback {
        // permission: 全部授予时为第一个权限，否则为第一个被拒的权限
        void onResult(int requestCode, String permission);
    }

    public static boolean hasPermission(Activity activity, int requestCode) {
        for (String permission : LOCATION) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, final int requestCode, final PermissionResultCallback callback) {
        XXPermissions.with(activity).permission(LOCATION).request(new com.hjq.permissions.a() {
            @Override
            public void a(List<String> granted, boolean all) {
                // 部分授予时随后还会收到 b()
                if (all) {
                    callback.onResult(requestCode, granted.get(0));
                }
            }

            @Override
            public void b(List<String> denied, boolean never) {
                callback.onResult(requestCode, denied.get(0));
            }
        });
    }
}
