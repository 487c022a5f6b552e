/*
 * Network states posted on the EventBus, which TmsBaseActivity maps to online or offline.
 */
package com.norvevo.tms.base;

/**
 * 网络连接状态
 */
public enum NetStatus {
    OFFLINE, ONLINE, TYPE_WIFI, TYPE_MOBILE, TYPE_UN_NETWORK
}
