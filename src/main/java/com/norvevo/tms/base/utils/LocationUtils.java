/*
 * Answers only whether a provider is switched on, not whether the app holds location permission or
 * has a fix.
 */
package com.norvevo.tms.base.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    /** GPS 或网络定位任一开启即为可用 */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
