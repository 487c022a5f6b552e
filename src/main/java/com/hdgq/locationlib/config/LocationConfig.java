package com.hdgq.locationlib.config;

/**
 * 定位服务配置
 */
public class LocationConfig {
    // 定时上报间隔（毫秒）
    public static long alarmInterval = 5 * 60 * 1000L;

    // 货运平台地址
    public static String baseUrl = System.getProperty("platform.baseUrl", "http://127.0.0.1:8082/");
}
