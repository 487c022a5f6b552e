package com.norvevo.tms.repos;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络仓库配置：只在主进程启用，首次 getService() 时按 baseUrl 创建
 */
public class RepoConfig {
    /** TMS 服务地址，-Dtms.baseUrl 可改；须在首次 getService() 前设置 */
    public static String baseUrl = System.getProperty("tms.baseUrl", "http://127.0.0.1:8081/");

    private static boolean enabled = true;
    private static RepoService service;

    public static void setEnabled(boolean enabled) {
        RepoConfig.enabled = enabled;
    }

    /** 未启用（非主进程）时为 null */
    public static synchronized RepoService getService() {
        if (enabled && service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RepoService.class);
        }
        return enabled ? service : null;
    }
}
