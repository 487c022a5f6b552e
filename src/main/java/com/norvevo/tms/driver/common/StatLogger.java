/*
 * Logs an event name under the StatLogger tag and sends the same name to Umeng as a custom event.
 */
package com.norvevo.tms.driver.common;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计埋点：写日志并上报友盟自定义事件
 */
public class StatLogger {

    public static void log(String event, Context context) {
        Log.d("StatLogger", event);
        MobclickAgent.onEvent(context, event);
    }
}
