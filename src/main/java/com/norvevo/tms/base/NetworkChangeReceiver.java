/*
 * Posts a NetStatus event on the default EventBus for every broadcast. It checks the live
 * connection through AppUtils.isNetworkConnected rather than reading the intent.
 */
package com.norvevo.tms.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvevo.tms.base.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播接收器：有连接时发送 ONLINE，断开时发送 OFFLINE（各界面经 EventBus 接收）
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(AppUtils.isNetworkConnected(context) ? NetStatus.ONLINE : NetStatus.OFFLINE);
    }
}
