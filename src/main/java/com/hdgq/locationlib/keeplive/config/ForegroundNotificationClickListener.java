/*
 * Callback for a tap on the foreground notification, given a Context and an Intent.
 */
package com.hdgq.locationlib.keeplive.config;

import android.content.Context;
import android.content.Intent;

/**
 * 前台服务通知点击监听
 */
public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
