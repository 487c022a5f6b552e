/*
 * A mutable result of a WeChat call, holding its service type, error code and an optional payload.
 * The sender sets the fields before posting the event.
 */
package com.norvevo.tms.base.wx;

/**
 * 微信回调结果，由 wxapi 页面经 EventBus 发给主界面
 */
public class WxEvent {

    public enum WxServiceType {
        PAY, SHARE, LOGIN
    }

    private WxServiceType serviceType;
    /**
     * Holds the error code of the WeChat response as the sender copied it.
     */
    private int errCode;
    private Object data;

    public WxServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(WxServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
