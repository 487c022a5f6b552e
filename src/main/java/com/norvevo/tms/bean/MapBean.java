/*
 * A destination bean filled from navigation JSON. AppUtils' navigation methods treat lat and lng
 * as gcj02 coordinates, so the JSON must supply them in that system; name becomes the destination
 * label.
 */
package com.norvevo.tms.bean;

/**
 * 导航目的地（H5 androidOpenNavigation 传入的 JSON）
 */
public class MapBean {
    private double lat;
    private double lng;
    private String name;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
