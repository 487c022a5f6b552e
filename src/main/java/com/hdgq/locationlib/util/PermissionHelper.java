/*
 * Checks and requests the whole LOCATION permission group through XXPermissions. Results come back
 * to the caller as the request code plus one permission name.
 */
package com.hdgq.locationlib.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 权限申请；请求码 5 为定位权限
 */
public class PermissionHelper {
    public interface PermissionResultCallback {
        // permission: 全部授予时为第一个权限，否则为第一个被拒的权限
        void onResult(int requestCode, String permission);
    }

    /**
     * Returns false at the first location permission not granted, and true only when all are
     * granted.
     */
    public static boolean hasPermission(Activity activity, int requestCode) {
        for (String permission : Permission.Group.LOCATION) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A full grant and any denial both end in onResult. A partial grant is reported only through
     * noPermission.
     */
    public static void requestPermission(Activity activity, final int requestCode, final PermissionResultCallback callback) {
        XXPermissions.with(activity).permission(Permission.Group.LOCATION).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                // 部分授予时随后还会收到 noPermission()
                if (all) {
                    callback.onResult(requestCode, granted.get(0));
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                // The never flag is not passed on, so a permanent denial looks the same to the
                // caller as a one-time one.
                callback.onResult(requestCode, denied.get(0));
            }
        });
    }
}
