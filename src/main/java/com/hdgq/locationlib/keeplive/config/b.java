package com.hdgq.locationlib.keeplive.config;

/**
 * 保活服务回调：a() 运行，b() 停止
 */
public interface b {
    void a();

    void b();
}
