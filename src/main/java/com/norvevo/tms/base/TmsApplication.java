/*
 * Sets up process-wide services for the app. attachBaseContext runs first: it starts a cold-start
 * stopwatch when called on the main thread, then initialises JLibrary and MultiDex. onCreate
 * enables RepoConfig only in the main process and initialises the toast, storage, device-info and
 * AppInitializer singletons. It then turns on unfiltered logging, starts the keep-alive foreground
 * service and records a stat entry.
 */
package com.norvevo.tms.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.bun.miitmdid.core.JLibrary;
import com.hdgq.locationlib.keeplive.KeepLive;
import com.hdgq.locationlib.keeplive.config.ForegroundNotification;
import com.hdgq.locationlib.keeplive.config.ForegroundNotificationClickListener;
import com.hdgq.locationlib.keeplive.config.KeepLiveService;
import com.norvevo.tms.base.utils.AppUtils;
import com.norvevo.tms.base.utils.DeviceInfo;
import com.norvevo.tms.driver.R;
import com.norvevo.tms.driver.common.AppInitializer;
import com.norvevo.tms.driver.common.AppStorage;
import com.norvevo.tms.driver.common.StatLogger;
import com.norvevo.tms.driver.common.Stopwatch;
import com.norvevo.tms.driver.common.ToastUtils;
import com.norvevo.tms.repos.RepoConfig;

public class TmsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (AppUtils.isMainProcess(this)) { // 主进程配置
            // In the LeakCanary analyzer process onCreate returns before any initialisation, so
            // none of the singletons or keep-alive work exist there.
            if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
                return;
            }
            RepoConfig.setEnabled(true);
        } else {
            RepoConfig.setEnabled(false);
        }

        // This and the following steps run in every other process too, including secondary
        // processes where repositories are disabled.
        ToastUtils.init(this);
        AppStorage.getInstance(this);
        DeviceInfo.getInstance(this);

        AppInitializer.getInstance().initialize(this);

        initLogInterceptor();
        initKeepAlive();
        StatLogger.log("Z-Application", getApplicationContext());
    }

    private void initKeepAlive() {
        //设置前台服务通知栏提示
        ForegroundNotification foregroundNotification = new ForegroundNotification(
                "示例司机",
                "",
                R.mipmap.ic_launcher
        );

        new ForegroundNotificationClickListener() {
            @Override
            public void foregroundNotificationClick(Context context, Intent intent) {
            }
        };

        // Starts keep-alive work in ENERGY mode with the notification above; both service
        // callbacks are empty, so nothing extra runs on start or stop.
        KeepLive.startWork(
                this,
                KeepLive.RunMode.ENERGY,
                foregroundNotification,
                new KeepLiveService() {
                    @Override
                    public void onWorking() {
                    }

                    @Override
                    public void onStop() {
                    }
                }
        );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the "cold_time" stopwatch covers the
        // initialisation done here and in onCreate.
        if (isMainThread()) {
            Stopwatch.start("cold_time");
            Log.e("application", "开始记录冷启动时间");
        }

        JLibrary.InitEntry(this);
        MultiDex.install(this);
    }

    /**
     * 配置日志库，所有日志均输出
     */
    private void initLogInterceptor() {
        com.orhanobut.logger.Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning true for every priority and tag means Logger output is never filtered.
                return true;
            }
        });
    }

    public boolean isMainThread() {
        // True only when the calling thread's looper is the main looper; a thread without a looper
        // gets null here and so false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

}
