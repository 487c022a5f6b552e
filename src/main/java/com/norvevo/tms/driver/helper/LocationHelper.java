/*
 * Wraps a location client that has one registered listener and a fixed set of options. newInstance
 * builds the client, attaches the inner LocationListener and applies the options, all before any
 * start. Callers set a location callback and an optional diagnostic callback, then call
 * startLocation and stopLocation. Each fix writes the latitude and longitude fields and goes to
 * locationCallback with a success flag. Diagnostic messages call diagnosticCallback only in one
 * case.
 */
package com.norvevo.tms.driver.helper;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norvevo.tms.driver.callback.CompletionCallback;

public class LocationHelper {
    /**
     * Public, so callers can reach the client directly as well as through startLocation and
     * stopLocation.
     */
    public LocationClient locationClient;
    private LocationListener locationListener = new LocationListener();
    private CompletionCallback diagnosticCallback;
    private com.norvevo.tms.driver.callback.LocationListener locationCallback;
    /**
     * Volatile because the listener writes these fields from its callback, and other threads must
     * see the newest values.
     */
    private volatile double latitude;
    private volatile double longitude;

    /**
     * The constructor is private, so instances come only from newInstance. Each instance gets a
     * fully configured client.
     */
    private LocationHelper(Context context) {
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(locationListener);
        // Runs after the listener is registered, so the client has both its listener and its
        // options before any start.
        initLocationOption();
    }

    public static LocationHelper newInstance(Context context) {
        LocationHelper locationHelper = new LocationHelper(context);
        return locationHelper;
    }

    private void initLocationOption() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setCoorType("bd09ll");

        option.setScanSpan(0);

        option.setOpenGps(true);

        option.setLocationNotify(true);

        option.setIgnoreKillProcess(false);

        option.setIsNeedAddress(true);

        option.SetIgnoreCacheException(false);

        // 5 * 60 * 1000 = 300000 ms, which is five minutes.
        option.setWifiCacheTimeOut(5 * 60 * 1000);

        option.setEnableSimulateGps(false);

        option.setIsNeedAltitude(true);

        // The options take effect only once they are set on the client. Changing the option object
        // afterwards would not affect the client.
        locationClient.setLocOption(option);
    }

    /**
     * The callback receives every fix, with true or false for whether the coordinates were valid.
     * Passing null, or calling clearLocationCallback, silences it.
     */
    public void setLocationCallback(com.norvevo.tms.driver.callback.LocationListener callback) {
        locationCallback = callback;
    }

    /**
     * This callback must be set before a diagnostic message with code pair 161/1 arrives, because
     * that branch calls it without a null check.
     */
    public void setDiagnosticCallback(CompletionCallback callback) {
        this.diagnosticCallback = callback;
    }

    public void clearLocationCallback() {
        locationCallback = null;
    }

    /**
     * An already started client is restarted rather than started again, so each call begins a
     * fresh request.
     */
    public void startLocation() {
        if (!locationClient.isStarted()) {
            locationClient.start();
        } else {
            locationClient.restart();
        }
    }

    public void stopLocation() {
        // Guarded, so calling stop on a client that never started does nothing.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    public class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The coordinates are stored before validity is checked. A failed fix therefore also
            // overwrites the stored values.
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            Log.e("MainActivity", location.getCity() + "城市adcode=" + location.getAdCode() + "城市编码=" + location.getCityCode() + "省份=" + "    " + location.getProvince());

            int locType = location.getLocType();

            // Double.MIN_VALUE is treated as "no coordinate". Both values must differ from it for
            // the fix to count as valid.
            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {

                if (locationCallback != null) {
                    // Called with true and the full location object, so the callback can read any
                    // other field it needs.
                    locationCallback.onLocationReceived(location, true);
                }

                int radius = (int) location.getRadius();
                String coorType = location.getCoorType();
                int errorCode = location.getLocType();
            } else {

                if (locationCallback != null) {
                    // Failed fixes still reach the callback, with false, so the caller can react
                    // to the failure.
                    locationCallback.onLocationReceived(location, false);
                }

            }
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);

            Log.e("定位信息", "onLocDiagnosticMessage");

            StringBuffer stringBuffer = new StringBuffer(256);
            stringBuffer.append("诊断结果: ");
            // The branch is chosen by the pair (i, i1). Each recognised pair appends its own
            // message plus s to the buffer. Only the pair 161/1 also calls
            // diagnosticCallback.onComplete().
            if (i == 161) { // 网络定位结果
                if (i1 == 1) {
                    // onComplete runs before the text is appended.
                    diagnosticCallback.onComplete();

                    stringBuffer.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                    stringBuffer.append("\n" + s);
                } else if (i1 == 2) {
                    stringBuffer.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                    stringBuffer.append("\n" + s);
                }
            } else if (i == 67) {
                if (i1 == 3) {
                    stringBuffer.append("定位失败，请您检查您的网络状态");
                    stringBuffer.append("\n" + s);
                }
            } else if (i == 62) { // 定位失败
                if (i1 == 4) {
                    stringBuffer.append("定位失败，无法获取任何有效定位依据");
                    stringBuffer.append("\n" + s);
                } else if (i1 == 5) {
                    stringBuffer.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                    stringBuffer.append(s);
                } else if (i1 == 6) {
                    stringBuffer.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                    stringBuffer.append("\n" + s);
                } else if (i1 == 7) {
                    stringBuffer.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                    stringBuffer.append("\n" + s);
                } else if (i1 == 9) {
                    stringBuffer.append("定位失败，无法获取任何有效定位依据");
                    stringBuffer.append("\n" + s);
                }
            } else if (i == 167) {
                if (i1 == 8) {
                    stringBuffer.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                    stringBuffer.append("\n" + s);
                }
            }
        }
    }

}
