/*
 * An eagerly created singleton. initialize only pre-initialises the Umeng SDK with a null app key
 * and channel, and full initialisation happens elsewhere.
 */
package com.norvevo.tms.driver.common;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

/**
 * 应用启动时的第三方初始化：友盟预初始化（正式初始化在启动页）
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void initialize(Application app) {
        UMConfigure.preInit(app, null, null);
    }
}
