/*
 * Plain data for one shipment. fastjson serialises it into the stored running list and into each
 * post body, and LocationOpenApi matches shipments by number plus serial.
 */
package com.hdgq.locationlib.entity;

/**
 * 运单（H5 locationService 的参数）
 */
public class ShippingNoteInfo {
    // 运单号
    public String shippingNoteNumber;
    // 分段分单号
    public String serialNumber;
    // 起点、终点的行政区划代码
    public String startCountrySubdivisionCode;
    public String endCountrySubdivisionCode;
    // 卸货时间，有值即卸货打卡
    public String unloadTime;

    public String getUnloadTime() {
        return unloadTime;
    }
}
