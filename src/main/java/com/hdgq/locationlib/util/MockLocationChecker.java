/*
 * Reports whether the mock_location secure setting is on. This holds only on Android 5.1 and
 * below; newer versions always get false.
 */
package com.hdgq.locationlib.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

/**
 * 虚拟定位
 */
public class MockLocationChecker {

    /**
     * 是否允许模拟位置
     */
    public static boolean isMockLocationEnabled(Activity activity) {
        boolean isMockLocation = false;
        // An absent setting reads as 0, meaning off.
        isMockLocation = Settings.Secure.getInt(activity.getContentResolver(), "mock_location", 0) != 0;
        if (isMockLocation) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                isMockLocation = false;
            }
        }
        return isMockLocation;
    }
}
