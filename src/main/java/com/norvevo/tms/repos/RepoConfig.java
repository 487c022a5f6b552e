/*
 * Keeps one Retrofit-built RepoService per process. The first getService() call while enabled
 * creates it from baseUrl, and it is then reused. Its callbacks are posted to the main looper.
 * Once setEnabled(false) has run, every call returns null.
 */
package com.norvevo.tms.repos;

import android.os.Handler;
import android.os.Looper;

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
    /**
     * Created once and cached, so changing baseUrl after the first getService() has no effect on
     * it.
     */
    private static RepoService service;

    public static void setEnabled(boolean enabled) {
        RepoConfig.enabled = enabled;
    }

    /** 未启用（非主进程）时为 null */
    public static synchronized RepoService getService() {
        if (enabled && service == null) {
            // Retrofit asks converter factories in the order they were added, so scalars turns a
            // Call<String> body into plain text and other types fall through to Gson.
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // 回调回到主线程（Retrofit 只在 Dalvik 上自行如此）
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RepoService.class);
        }
        // Disabling after creation hides the cached instance but keeps it; enabling again returns
        // that same instance.
        return enabled ? service : null;
    }
}
