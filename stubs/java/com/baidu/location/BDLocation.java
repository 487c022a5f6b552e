// Stand-in for the Baidu location SDK (not served): one fix taken from Android's LocationManager (WGS84 coordinates,
// no Baidu conversion); with no fix, latitude and longitude are Double.MIN_VALUE.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
    static final int TypeGpsLocation = 61;
    static final int TypeCriteriaException = 62;
    static final int TypeNetWorkLocation = 161;

    private final Location fix;
    private final int locType;
    private final Address address;

    BDLocation(Location fix, int locType, Address address) {
        this.fix = fix;
        this.locType = locType;
        this.address = address;
    }

    public double getLatitude() {
        return fix != null ? fix.getLatitude() : Double.MIN_VALUE;
    }

    public double getLongitude() {
        return fix != null ? fix.getLongitude() : Double.MIN_VALUE;
    }

    public float getRadius() {
        return fix != null ? fix.getAccuracy() : 0f;
    }

    public float getDirection() {
        return fix != null ? fix.getBearing() : 0f;
    }

    public float getSpeed() {
        return fix != null ? fix.getSpeed() : 0f;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * Always "wgs84" in this stub, because setCoorType is ignored; Baidu's SDK returns coordinates
     * in the type the option asked for, such as bd09ll or gcj02.
     */
    public String getCoorType() {
        return "wgs84";
    }

    public String getProvince() {
        return address != null ? address.getAdminArea() : null;
    }

    public String getCity() {
        return address != null ? address.getLocality() : null;
    }

    public String getAddrStr() {
        return address != null ? address.getAddressLine(0) : null;
    }

    // 行政区划代码、城市编码：Android 没有对应数据
    public String getAdCode() {
        return null;
    }

    public String getCityCode() {
        return null;
    }
}
