// Stand-in for the Baidu location SDK (not served): start()/restart() take the last known fix of Android's
// LocationManager (GPS provider, else network provider; no permission or no fix = no fix) and deliver it on the
// main thread to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable deliver = this::deliver;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only one fix per start() or restart() in this stub; Baidu's client keeps locating every
     * scanSpan milliseconds when scanSpan is at least 1000, but setScanSpan is ignored here.
     */
    public void start() {
        started = true;
        restart();
    }

    public void restart() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private void deliver() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int locType = BDLocation.TypeGpsLocation;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locType = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            locType = BDLocation.TypeCriteriaException;
        }
        BDLocation location = new BDLocation(fix, locType, fix != null && option.needAddress ? lookUp(fix) : null);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            // 网络定位且 GPS 未开启：诊断 161/1，建议打开 GPS
            if (locType == BDLocation.TypeNetWorkLocation && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                listener.onLocDiagnosticMessage(BDLocation.TypeNetWorkLocation, 1, "GPS is off");
            }
            listener.onReceiveLocation(location);
        }
    }

    // 地址由 Android 的 Geocoder 反查；查不到时地址各项为 null
    private Address lookUp(Location fix) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
